/*
 * Same payload as SocialMessageEvent, a social profile and an event id, but with no getters, so
 * only its class and toString distinguish it.
 */
package com.renvilia.spotlime.events;

import com.renvilia.spotlime.model.EventSocialProfile;

public class SocialMessageSnapshotEvent {

	private final EventSocialProfile eventSocialProfile;
	private final long eventId;

	public SocialMessageSnapshotEvent(EventSocialProfile eventSocialProfile, long eventId) {
		this.eventSocialProfile = eventSocialProfile;
		this.eventId = eventId;
	}

	@Override
	public String toString() {
		return "SocialMessageEvent [eventSocialProfile=" + eventSocialProfile + ", eventId=" + eventId + "]";
	}
}
