/*
 * Extends Profile with a user's date of birth, sex and four display flags. All six fields are
 * mutable and @Expose in both directions, so Gson both reads and writes them. dateOfBirth and sex
 * are filled only by Gson, because no constructor here assigns them.
 */
package com.renvilia.spotlime.model;

import com.google.gson.annotations.Expose;

import java.util.Date;

/**
 * Represents the social details section of a user
 * 
 */
public class SocialDetails extends Profile {
	
	@Expose(serialize = true, deserialize = true)
	private Date dateOfBirth;
	
	@Expose(serialize = true, deserialize = true)
	private String sex;
	
	@Expose(serialize = true, deserialize = true)
	private boolean displayNickname;
	
	@Expose(serialize = true, deserialize = true)
	private boolean displayPicture;
	
	@Expose(serialize = true, deserialize = true)
	private boolean displayProfileInfo;
	
	@Expose(serialize = true, deserialize = true)
	private boolean displayReservations;
	
	/**
	 * The flags are set to false explicitly, which matches Java's default; the Profile part comes
	 * from Profile's own no-argument constructor.
	 */
	public SocialDetails() {
		
		displayNickname = false;
		displayPicture = false;
		displayProfileInfo = false;
		displayReservations = false;
	}

	
	/**
	 * Passes the name and picture to Profile with zero or null for its other four arguments, then
	 * stores the four flags.
	 */
	public SocialDetails(String name, boolean displayNickname, boolean displayPicture, boolean displayProfileInfo, boolean displayReservations, ProfilePic profilePic) {
		
		super(0, null, name, profilePic, 0, 0);
		this.displayNickname = displayNickname;
		this.displayPicture = displayPicture;
		this.displayProfileInfo = displayProfileInfo;
		this.displayReservations = displayReservations;
		
		
	}
	
	public Date getDateOfBirth() {
		return dateOfBirth;
	}

	public String getSex() {
		return sex;
	}
	
	
	public boolean isDisplayNickname() {
		return displayNickname;
	}

	public boolean isDisplayPicture() {
		return displayPicture;
	}


	public boolean isDisplayProfileInfo() {
		return displayProfileInfo;
	}


	public boolean isDisplayReservations() {
		return displayReservations;
	}


	/**
	 * Prints the four flags and then the Profile's own toString in brackets; dateOfBirth and sex
	 * are not included.
	 */
	@Override
	public String toString() {
		String profileString = super.toString(); 
		return "SocialDetails [displayNickname=" + displayNickname + ", displayPicture=" + displayPicture
				+ ", displayProfileInfo=" + displayProfileInfo  + ", displayReservations="
				+ displayReservations + ", ["+profileString+"]";
	}
	
	
	
	
	
}
