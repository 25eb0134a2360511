package com.renvilia.spotlime.network.exception;

/**
 * A response error with no public constructor. Only this package or a subclass can create one.
 */
public class GenInvalidLocalityResponseErrorException extends ResponseErrorException {

	protected GenInvalidLocalityResponseErrorException() {
		super(null);
	}

}
