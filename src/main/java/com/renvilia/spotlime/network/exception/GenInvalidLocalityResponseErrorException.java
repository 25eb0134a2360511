/*
 * Exception that carries the server's JsonError as a ResponseErrorException; because its
 * constructor is protected, only this package or a subclass can create it.
 */
package com.renvilia.spotlime.network.exception;

import com.renvilia.spotlime.model.JsonError;

public class GenInvalidLocalityResponseErrorException extends ResponseErrorException {

	protected GenInvalidLocalityResponseErrorException(JsonError error) {
		super(error);
	}

}
