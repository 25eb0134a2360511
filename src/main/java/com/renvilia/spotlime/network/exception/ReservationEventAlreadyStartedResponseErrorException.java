/*
 * Exception wrapping a server JsonError as a ResponseErrorException; its protected constructor
 * restricts creation to this package and to subclasses.
 */
package com.renvilia.spotlime.network.exception;

import com.renvilia.spotlime.model.JsonError;

public class ReservationEventAlreadyStartedResponseErrorException extends ResponseErrorException {

	
	protected ReservationEventAlreadyStartedResponseErrorException(JsonError error) {
		super(error);
	}

}
