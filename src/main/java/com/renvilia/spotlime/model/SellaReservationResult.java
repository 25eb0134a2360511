/*
 * Immutable holder for four values: encString, merchandCode, ccTokenConcealed, and a flag saying
 * whether saving a credit card is available. VTResult carries one of these next to its own code
 * string.
 */
package com.renvilia.spotlime.model;

/**
 * Represents the result of a Sella Reservation
 * 
 */
public class SellaReservationResult {
	private final String encString;
	private final String merchandCode;
	private final String ccTokenConcealed;
	private final boolean saveCreditCardAvailable;


	public SellaReservationResult(String encString,String merchandCode,String ccTokenConcealed,boolean saveCreditCardAvailable) {
		super();
		this.encString = encString;
		this.merchandCode = merchandCode;
		this.ccTokenConcealed = ccTokenConcealed;
		this.saveCreditCardAvailable = saveCreditCardAvailable;
	}

	/**
	 * The no-argument form leaves every string null and the flag false.
	 */
	public SellaReservationResult() {
		this(null,null,null,false);
	}

	public String getEncString() {
		return encString;
	}

	public String getMerchandCode() {
		return merchandCode;
	}

	public String getCcTokenConcealed() {
		return ccTokenConcealed;
	}

	public boolean isSaveCreditCardAvailable() {
		return saveCreditCardAvailable;
	}

	@Override
	public String toString() {
		return "SellaReservationResult [encString=" + encString + ", merchandCode=" + merchandCode
				+ ", ccTokenConcealed=" + ccTokenConcealed + ", saveCreditCardAvailable="
				+ saveCreditCardAvailable + "]";
	}


}
