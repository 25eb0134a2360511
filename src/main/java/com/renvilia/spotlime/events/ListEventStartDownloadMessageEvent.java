/*
 * Marks the start of an event list download; the timestamp string is stored as given and appears
 * only in toString.
 */
package com.renvilia.spotlime.events;

public class ListEventStartDownloadMessageEvent {

	private final String timestamp;

	public ListEventStartDownloadMessageEvent(String timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String toString() {
		return "ListEventStartDownloadMessageEvent{" +
				"timestamp='" + timestamp + '\'' +
				'}';
	}
}
