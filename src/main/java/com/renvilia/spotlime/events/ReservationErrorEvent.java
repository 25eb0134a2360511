/*
 * Immutable failure report for a reservation attempt on one Event, with separate flags for a
 * response error, a network error and a null response.
 */
package com.renvilia.spotlime.events;

import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.JsonError;

public class ReservationErrorEvent {

	private final Event event;
	private final boolean responseError;
	private final boolean networkError;
	private final boolean nullResponse;
	private final JsonError jsonError;
	/**
	 * Stored for the receiver's flow but, like event, exposed only through toString.
	 */
	private final boolean quantityPickerFlow;

	/**
	 * Nothing checks that exactly one flag is set or that jsonError goes with responseError; the
	 * values are stored as passed.
	 */
	public ReservationErrorEvent(Event event, boolean responseError, boolean networkError, boolean nullResponse,
			JsonError jsonError, boolean quantityPickerFlow) {
		this.event = event;
		this.responseError = responseError;
		this.networkError = networkError;
		this.nullResponse = nullResponse;
		this.jsonError = jsonError;
		this.quantityPickerFlow = quantityPickerFlow;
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

	public JsonError getJsonError() {
		return jsonError;
	}

	@Override
	public String toString() {
		return "ReservationErrorEvent [event=" + event + ", isResponseError=" + responseError + ", isNetworkError="
				+ networkError + ", isNullResponse=" + nullResponse + ", jsonError=" + jsonError + ", isQuantityPickerFlow="
				+ quantityPickerFlow + "]";
	}

}
