package com.renvilia.spotlime.network.exception;

public class ReservationEventAlreadyStartedResponseErrorException extends ResponseErrorException {

	
	/**
	 * The constructor is protected, so only this package or a subclass can create one.
	 */
	protected ReservationEventAlreadyStartedResponseErrorException() {
		super(null);
	}

}
