package com.renvilia.spotlime.events;

/**
 * The state of the stored localities after a successful download. Success here means the user has
 * to pick a locality.
 */
public class LocalityRetrievedEvent {

	private final boolean saved;
	private final boolean replaced;
	private final boolean multiple;
	private final boolean redirectNeeded;

	public LocalityRetrievedEvent(boolean saved, boolean replaced, boolean multiple, boolean redirectNeeded) {
		this.saved = saved;
		this.replaced = replaced;
		this.multiple = multiple;
		this.redirectNeeded = redirectNeeded;
	}

	public boolean isSuccess() {
		return redirectNeeded;
	}

	@Override
	public String toString() {
		return "LocalityRetrievedEvent [saved=" + saved + ", replaced=" + replaced + ", multiple=" + multiple + ", redirectNeeded=" + redirectNeeded + "]";
	}
}
