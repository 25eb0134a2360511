/*
 * Base checked exception for server-reported errors: it keeps the parsed JsonError for callers and
 * uses the error's toString as its message. The error must be non-null, because toString is called
 * on it before the field is assigned.
 */
package com.renvilia.spotlime.network.exception;

import com.renvilia.spotlime.model.JsonError;

public class ResponseErrorException extends Exception {
	
	private final JsonError error;

	public ResponseErrorException(JsonError error) {
		super(error.toString());
		this.error = error;
	}

	public JsonError getError() {
		return error;
	}
	
}
