/*
 * Immutable failure report for a referral insertion, separating a server response error from a
 * network error and carrying the parsed JsonError.
 */
package com.renvilia.spotlime.events;

import com.renvilia.spotlime.model.JsonError;

public class InsertReferralErrorMessage {

	private final boolean responseError;
	private final boolean networkError;
	private final JsonError jsonError;

	/**
	 * No check ties the flags together: both set, neither set, or a null jsonError are all
	 * accepted as given.
	 */
	public InsertReferralErrorMessage(boolean responseError, boolean networkError, JsonError jsonError) {
		this.responseError = responseError;
		this.networkError = networkError;
		this.jsonError = jsonError;
	}

	public boolean isResponseError() {
		return responseError;
	}

	public boolean isNetworkError() {
		return networkError;
	}

	public JsonError getJsonError() {
		return jsonError;
	}

	@Override
	public String toString() {
		return "InsertReferralErrorMessage{" +
				"isResponseError=" + responseError +
				", isNetworkError=" + networkError +
				", jsonError=" + jsonError +
				'}';
	}
}
