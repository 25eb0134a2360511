/*
 * Immutable error report for loading a page of the event list, built through two public
 * constructors that cover the two kinds of error.
 */
package com.renvilia.spotlime.events;

import com.renvilia.spotlime.model.JsonError;

public class ListEventErrorEvent {

	private final boolean responseError;
	private final boolean networkError;
	private final boolean nullResponse;
	private final int currentPage;
	private final JsonError jsonError;

	/**
	 * Response error: sets responseError and keeps the JsonError; for example (3, err) gives true,
	 * false, false and page 3.
	 */
	public ListEventErrorEvent(int currentPage, JsonError jsonError) {
		this(true, false, false, currentPage, jsonError);
	}

	/**
	 * Transport-level failure: responseError is false and jsonError is null; for example (true,
	 * false, 2) marks a network error on page 2.
	 */
	public ListEventErrorEvent(boolean networkError, boolean nullResponse, int currentPage) {
		this(false, networkError, nullResponse, currentPage, null);
	}

	private ListEventErrorEvent(boolean responseError, boolean networkError, boolean nullResponse, int currentPage,
			JsonError jsonError) {
		this.responseError = responseError;
		this.networkError = networkError;
		this.nullResponse = nullResponse;
		this.currentPage = currentPage;
		this.jsonError = jsonError;
	}

	public boolean isResponseError() {
		return responseError;
	}

	public boolean isNetworkError() {
		return networkError;
	}

	public boolean isNullResponse() {
		return nullResponse;
	}

	@Override
	public String toString() {
		return "ListEventErrorEvent [isResponseError=" + responseError + ", isNetworkError=" + networkError
				+ ", isNullResponse=" + nullResponse + ", currentPage=" + currentPage + ", jsonError=" + jsonError + "]";
	}

}
