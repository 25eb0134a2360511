/*
 * Holds the social summary for one event: counts of accesses and of attendees split by source and
 * by follow status, plus the attendee profiles. Gson fills the counts, the type and a profile
 * array from JSON. The array is not a column, so after a database read the profiles are found only
 * in the eagerly loaded foreign collection. The link back to the event is set only through
 * setEvent, and because of foreignAutoRefresh it is loaded in full on read.
 */
package com.renvilia.spotlime.model;

import com.google.gson.annotations.Expose;
import com.renvilia.spotlime.database.dao.CustomizedEventSocialProfileDao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = CustomizedEventSocialProfileDao.class)
public class EventSocialProfile {
	
	/**
	 * Generated on insert. Event's socialProfile field uses foreignAutoCreate, so saving a new
	 * event inserts this row and assigns the id.
	 */
	@Expose(serialize = false, deserialize = true)
	@DatabaseField(generatedId = true)
	private final long id;
	
	@Expose(serialize = false, deserialize = true)
	@DatabaseField
	private final long numberOfAccesses;
	
	@Expose(serialize = false, deserialize = true)
	@DatabaseField
	private final long numberOfFacebookAttenders;
	
	@Expose(serialize = false, deserialize = true)
	@DatabaseField
	private final long numberOfSpotlimeAttenders;
	
	@Expose(serialize = false, deserialize = true)
	@DatabaseField
	private final long numberOfFollowedAttenders;
	
	@Expose(serialize = false, deserialize = true)
	@DatabaseField
	private final long numberOfNonfollowedAttenders;
	
	@Expose(serialize = false, deserialize = false)
	@ForeignCollectionField(eager = true)
	private ForeignCollection<Profile> profilesForeignCollection;
	
	@Expose(serialize = false, deserialize = false)
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Event event;
	
	@Expose(serialize = false, deserialize = true)
	private final Profile[] profiles;
	
	@Expose(serialize = false, deserialize = true)
	@DatabaseField
	private final String type;

	/**
	 * Sets every final field to zero or null; Gson and ORMLite then write the real values into
	 * them.
	 */
	public EventSocialProfile() {
		id = 0;
		numberOfAccesses = 0;
		numberOfFacebookAttenders = 0;
		numberOfSpotlimeAttenders = 0;
		numberOfFollowedAttenders = 0;
		numberOfNonfollowedAttenders = 0;
		profiles = null;
		type = null;
	}
	
	public long getId() {
		return id;
	}
	
	public long getNumberOfAccesses() {
		return numberOfAccesses;
	}
	
	public long getNumberOfFacebookAttenders() {
		return numberOfFacebookAttenders;
	}
	
	public long getNumberOfSpotlimeAttenders() {
		return numberOfSpotlimeAttenders;
	}
	
	public long getNumberOfFollowedAttenders() {
		return numberOfFollowedAttenders;
	}
	
	public long getNumberOfNonfollowedAttenders() {
		return numberOfNonfollowedAttenders;
	}
	
	public Profile[] getProfiles() {
		return profiles;
	}
	
	public String getType() {
		return type;
	}
	
	/**
	 * Null on an object built from JSON; it is filled only when the row comes from the database.
	 */
	public ForeignCollection<Profile> getProfilesForeignCollection() {
		return profilesForeignCollection;
	}
	
	public Event getEvent() {
		return event;
	}
	
	public void setEvent(Event event) {
		this.event = event;
	}
}
