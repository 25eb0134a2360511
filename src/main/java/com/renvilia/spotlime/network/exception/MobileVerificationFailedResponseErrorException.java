package com.renvilia.spotlime.network.exception;

public class MobileVerificationFailedResponseErrorException extends ResponseErrorException {

	
	/**
	 * The constructor is protected, so only this package or a subclass can create one.
	 */
	protected MobileVerificationFailedResponseErrorException() {
		super(null);
	}

}
