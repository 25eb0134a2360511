/*
 * The only public constructor passes true to the private one, so every instance reports
 * isImageUpdate=true.
 */
package com.renvilia.spotlime.events;

public class UpdateUserMessageEvent {

	private final boolean imageUpdate;

	public UpdateUserMessageEvent() {
		this(true);
	}

	private UpdateUserMessageEvent(boolean imageUpdate) {
		this.imageUpdate = imageUpdate;
	}

	@Override
	public String toString() {
		return "UpdateUserMessageEvent{" +
				"isImageUpdate=" + imageUpdate +
				'}';
	}
}
