/*
 * Describes a failed request with three independent flags and the parsed server error. The
 * constructor stores them as given, so nothing here ensures that exactly one flag is set or that
 * error is present only with serverError.
 */
package com.renvilia.spotlime.events;

import com.renvilia.spotlime.model.JsonError;

/**
 * A failed request: a server error (with its error), no network, or no response.
 */
public class NetworkErrorEvent {

	private final boolean serverError;
	private final boolean offline;
	private final boolean timeout;
	private final JsonError error;

	public NetworkErrorEvent(boolean serverError, boolean offline, boolean timeout, JsonError error) {
		this.serverError = serverError;
		this.offline = offline;
		this.timeout = timeout;
		this.error = error;
	}

	public boolean hasServerError() {
		return serverError;
	}

	public boolean isOffline() {
		return offline;
	}

	public boolean isTimeout() {
		return timeout;
	}

	public JsonError getError() {
		return error;
	}

	@Override
	public String toString() {
		return "NetworkErrorEvent [serverError=" + serverError + ", offline=" + offline + ", timeout=" + timeout + ", error=" + error + "]";
	}
}
