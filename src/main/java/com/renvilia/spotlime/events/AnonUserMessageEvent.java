/*
 * Immutable message pairing a success flag with a token id; both are fixed in the constructor and
 * never checked for null.
 */
package com.renvilia.spotlime.events;

public class AnonUserMessageEvent {

	private final boolean success;
	private final String tokenId;

	public AnonUserMessageEvent(boolean success, String tokenId) {
		this.success = success;
		this.tokenId = tokenId;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getTokenId() {
		return tokenId;
	}

	@Override
	public String toString() {
		return "AnonUserMessageEvent [isSuccess=" + success + ", tokenId=" + tokenId + "]";
	}
}
