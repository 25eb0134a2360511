/*
 * Immutable pairing of an EventSocialProfile with the id of the event it belongs to; the id is a
 * long, and both values are read back through the getters.
 */
package com.renvilia.spotlime.events;

import com.renvilia.spotlime.model.EventSocialProfile;

public class SocialMessageEvent {

	private final EventSocialProfile eventSocialProfile;
	private final long eventId;

	public SocialMessageEvent(EventSocialProfile eventSocialProfile, long eventId) {
		this.eventSocialProfile = eventSocialProfile;
		this.eventId = eventId;
	}

	public EventSocialProfile getEventSocialProfile() {
		return eventSocialProfile;
	}

	public long getEventId() {
		return eventId;
	}

	@Override
	public String toString() {
		return "SocialMessageEvent [eventSocialProfile=" + eventSocialProfile + ", eventId=" + eventId + "]";
	}
}
