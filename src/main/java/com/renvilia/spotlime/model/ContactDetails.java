/*
 * Holds the contact id, phone number and verification time of the user's mobile. Gson reads and
 * writes each of these fields through its Expose annotations.
 */
package com.renvilia.spotlime.model;

import com.google.gson.annotations.Expose;

/**
 * The user's mobile contact. mobileVerified holds the ISO 8601 time of the verification; empty or
 * null means not verified.
 */
public class ContactDetails {

	@Expose(serialize = true, deserialize = true)
	private long contactId;

	@Expose(serialize = true, deserialize = true)
	private String mobilePhone;

	@Expose(serialize = true, deserialize = true)
	private String mobileVerified;

	public ContactDetails(String mobilePhone) {
		// A new number gets contact id 0 and no verification time, so it reads as not verified.
		this(0L, mobilePhone, null);
	}

	public ContactDetails(long contactId, String mobilePhone) {
		this(contactId, mobilePhone, null);
	}

	/**
	 * Both shorter constructors end here, leaving mobileVerified null.
	 */
	public ContactDetails(long contactId, String mobilePhone, String mobileVerified) {
		this.contactId = contactId;
		this.mobilePhone = mobilePhone;
		this.mobileVerified = mobileVerified;
	}

	public long getContactId() {
		return contactId;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public String getMobileVerified() {
		return mobileVerified;
	}

	public void setMobileVerified(String mobileVerified) {
		this.mobileVerified = mobileVerified;
	}
}
