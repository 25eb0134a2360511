/*
 * Holds a user's profile as exchanged in JSON and stored by ORMLite through CustomizedProfileDao.
 * The picture is a separate ProfilePic row linked by id. An optional back-link to an
 * EventSocialProfile can be set after construction. The local id and that back-link are excluded
 * from JSON in both directions, so they exist only in the stored row.
 */
package com.renvilia.spotlime.model;

import com.google.gson.annotations.Expose;
import com.renvilia.spotlime.database.dao.CustomizedProfileDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = CustomizedProfileDao.class)
public class Profile {
	/**
	 * The only mutable field. ORMLite keeps the linked object's id in this column and reloads the
	 * object when the profile is read.
	 */
	@Expose(serialize = false, deserialize = false) @DatabaseField(foreign = true, foreignAutoRefresh = true)
	private EventSocialProfile eventSocialProfile;
	/**
	 * Generated by ORMLite on insert, and separate from userId, which comes from JSON.
	 */
	@Expose(serialize = false, deserialize = false) @DatabaseField(generatedId = true)
	private final long id;
	@Expose(serialize = true, deserialize = true) @DatabaseField
	private final String name;
	@Expose(serialize = true, deserialize = true) @DatabaseField
	private final String nickname;
	@Expose(serialize = true, deserialize = true) @DatabaseField(foreign = true, foreignAutoRefresh = true)
	private final ProfilePic profilePic;
	@Expose(serialize = true, deserialize = true) @DatabaseField
	private final long userId;
	@Expose(serialize = true, deserialize = true) @DatabaseField
	private final long facebookId;

	public Profile() {
		// All zeros and nulls, so ORMLite and Gson have a blank instance to fill.
		this(0, null, null, null, 0, 0);
	}

	public Profile(long id, String name, String nickname, ProfilePic profilePic, long userId, long facebookId) {
		this.id = id;
		this.name = name;
		this.nickname = nickname;
		this.profilePic = profilePic;
		this.userId = userId;
		this.facebookId = facebookId;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNickname() {
		return nickname;
	}

	public ProfilePic getProfilePic() {
		return profilePic;
	}

	public long getUserId() {
		return userId;
	}

	public long getFacebookId() {
		return facebookId;
	}

	public EventSocialProfile getEventSocialProfile() {
		return eventSocialProfile;
	}

	public void setEventSocialProfile(EventSocialProfile eventSocialProfile) {
		this.eventSocialProfile = eventSocialProfile;
	}

	@Override
	public String toString() {
		// Prints only nickname, picture and userId, leaving name, id, facebookId and the back-link
		// out of the output.
		return "Profile [nickname=" + nickname + ", profilePic=" + profilePic + ", userId=" + userId + "]";
	}
}
