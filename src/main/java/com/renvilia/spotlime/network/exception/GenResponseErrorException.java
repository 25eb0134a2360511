/*
 * ResponseErrorException subtype that HttpRequestSender throws when a 2xx response body parses to
 * a JsonError.
 */
package com.renvilia.spotlime.network.exception;

import com.renvilia.spotlime.model.JsonError;

public class GenResponseErrorException extends ResponseErrorException {

	public GenResponseErrorException(JsonError error) {
		super(error);
	}

}
