/*
 * Immutable snapshot of what the drawer shows for a logged-in user: labels, a town-visibility
 * flag, preformatted counts, a picture URL and a name. All values are set in the constructor and
 * only read afterwards, and the counts arrive already turned into strings, so no number formatting
 * happens here.
 */
package com.renvilia.spotlime.events;

public class DrawerInfoLoggedUserEventMessage {

	private final String scopriLabel;
	private final boolean shouldShowTown;
	private final String numberOfReservationsString;
	private final String numberOfSpotcoinsString;
	private final String extraLabel;
	private final String profilePictureUrl;
	private final String fullName;

	/**
	 * Argument order is scopriLabel, shouldShowTown, the two counts, extraLabel, fullName,
	 * profilePictureUrl; since most of them are Strings, swapped arguments still compile, so
	 * callers must follow this order exactly.
	 */
	public DrawerInfoLoggedUserEventMessage(String scopriLabel, boolean shouldShowTown,
	                                        String numberOfReservationsString, String numberOfSpotcoinsString,
	                                        String extraLabel, String fullName, String profilePictureUrl) {
		this.scopriLabel = scopriLabel;
		this.shouldShowTown = shouldShowTown;
		this.numberOfReservationsString = numberOfReservationsString;
		this.extraLabel = extraLabel;
		this.numberOfSpotcoinsString = numberOfSpotcoinsString;
		this.profilePictureUrl = profilePictureUrl;
		this.fullName = fullName;
	}

	public String getNumberOfReservationsString() {
		return numberOfReservationsString;
	}

	public String getNumberOfSpotcoinsString() {
		return numberOfSpotcoinsString;
	}

	public String getExtraLabel() {
		return extraLabel;
	}

	public String getProfilePictureUrl() {
		return profilePictureUrl;
	}

	public String getFullName() {
		return fullName;
	}

	public String getScopriLabel() {
		return scopriLabel;
	}

	public boolean shouldShowTown() {
		return shouldShowTown;
	}

	@Override
	public String toString() {
		return "DrawerInfoLoggedUserEventMessage [scopriLabel=" + scopriLabel + ", shouldShowTown=" + shouldShowTown
				+ ", numberOfReservationsString=" + numberOfReservationsString + ", numberOfSpotcoinsString="
				+ numberOfSpotcoinsString + ", profilePictureUrl=" + profilePictureUrl + ", fullName=" + fullName + "]";
	}

}
