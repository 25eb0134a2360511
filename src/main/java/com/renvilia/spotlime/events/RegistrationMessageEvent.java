/*
 * Result of a registration attempt; the no-argument constructor stands for success, so new
 * RegistrationMessageEvent() reports isSuccess() as true.
 */
package com.renvilia.spotlime.events;

public class RegistrationMessageEvent {

	private final boolean success;

	public RegistrationMessageEvent() {
		this(true);
	}

	public RegistrationMessageEvent(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	@Override
	public String toString() {
		return "RegistrationMessageEvent{" +
				"isSuccess=" + success +
				'}';
	}
}
