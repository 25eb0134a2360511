/*
 * Holds a user's internal id and Facebook id, plus a name and image URL, and derives a single id
 * from them. When both ids are present, the internal id wins. Nothing in the class assigns
 * followedSince or relationshipId.
 */
package com.renvilia.spotlime.model;

import java.util.Date;

/**
 * Represents a Social User in terms of Id's to follow/Unfollow
 * 
 */
public class SocialUser {

	private Date followedSince;
	private Long id;
	private Long relationshipId;
	private Long userId;
	private Long facebookId;
	private String name;
	private String imageUrl;

	public SocialUser(Long userId, Long facebookId) {
		this.userId = userId;
		this.facebookId = facebookId;

	}

	public SocialUser() {
		this(null, null);
	}

	/**
	 * Ids of zero or less count as absent and become null; for example, userId 0 with facebookId
	 * 42 gives userId null, facebookId 42 and id 42. The profile must have a picture, because its
	 * URL is read directly.
	 */
	public SocialUser(Profile profile) {
		this.userId = profile.getUserId() > 0 ? profile.getUserId() : null;
		this.facebookId = profile.getFacebookId() > 0 ? profile.getFacebookId() : null;
		this.name = profile.getName();
		this.imageUrl = profile.getProfilePic().getUrl();
		initializeId();
	}

	/**
	 * Sets id to userId when that is present, otherwise to facebookId, and leaves id unchanged if
	 * both are null. The two-argument constructor does not call this, so id stays null until it is
	 * called.
	 */
	public void initializeId() {

		if (userId != null) {
			this.id = userId;
		} else if (userId == null && facebookId != null) {
			this.id = facebookId;
		}

	}

	public Long getId() {
		return id;
	}

	public Long getRelationshipId() {
		return relationshipId;
	}

	public Long getUserId() {
		return userId;
	}

	public Long getFacebookId() {
		return facebookId;
	}

	public Date getFollowedSince() {
		return followedSince;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}


}
