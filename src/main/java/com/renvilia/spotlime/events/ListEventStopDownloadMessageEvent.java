/*
 * Marks the end of an event list download; like the start message, its timestamp is visible only
 * through toString.
 */
package com.renvilia.spotlime.events;

public class ListEventStopDownloadMessageEvent {

	private final String timestamp;

	public ListEventStopDownloadMessageEvent(String timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String toString() {
		return "ListEventStopDownloadMessageEvent{" +
				"timestamp='" + timestamp + '\'' +
				'}';
	}
}
