/*
 * Carries only a success flag, which has no getter and shows up only through toString.
 */
package com.renvilia.spotlime.events;

public class InsertReferralEventMessage {

	private final boolean success;

	public InsertReferralEventMessage(boolean success) {
		this.success = success;
	}

	@Override
	public String toString() {
		return "InsertReferralEventMessage{" +
				"isSuccess=" + success +
				'}';
	}
}
