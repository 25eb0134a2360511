/*
 * Holds the user record exchanged with the server through Gson: the token, the status that decides
 * whether the user is logged in, the profile names, the spotcoin balance, and the nested social
 * and contact details. Gson reads and writes most fields, but it only writes password.
 */
package com.renvilia.spotlime.model;

import com.google.gson.annotations.Expose;

/**
 * The user as the server sends it under "user". The field names are the ones the exclusion
 * strategies list. An anonymous user has a status containing "ANON".
 */
public class User {

	@Expose(serialize = true, deserialize = true)
	private long userId;

	@Expose(serialize = true, deserialize = true)
	private String tokenId;

	@Expose(serialize = true, deserialize = true)
	private String status;

	@Expose(serialize = true, deserialize = true)
	private String email;

	/**
	 * With deserialize = false, a password in a response is not read, so a parsed User has a null
	 * password. There is no getter, so a value set by setPassword leaves the object only through
	 * serialization.
	 */
	@Expose(serialize = true, deserialize = false)
	private String password;

	@Expose(serialize = true, deserialize = true)
	private String firstName;

	@Expose(serialize = true, deserialize = true)
	private String lastName;

	@Expose(serialize = true, deserialize = true)
	private boolean noPromotionalNotifications;

	@Expose(serialize = true, deserialize = true)
	private long spotcoinsAccrued;

	@Expose(serialize = true, deserialize = true)
	private SocialDetails socialDetails;

	@Expose(serialize = true, deserialize = true)
	private ContactDetails contactDetails;

	public long getUserId() {
		return userId;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * A user with a known status that is not anonymous.
	 */
	public boolean isLogged() {
		// A null status counts as not logged in, and the check is a substring match. A status such
		// as "ANON_USER" is anonymous, while any status without ANON in it counts as logged in.
		return status != null && !status.contains("ANON");
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public long getSpotcoinsAccrued() {
		return spotcoinsAccrued;
	}

	public SocialDetails getSocialDetails() {
		return socialDetails;
	}

	public void setSocialDetails(SocialDetails socialDetails) {
		this.socialDetails = socialDetails;
	}

	public ContactDetails getContactDetails() {
		return contactDetails;
	}
}
