/*
 * ResponseErrorException subtype that keeps the server's JsonError; its protected constructor
 * limits creation to this package and to subclasses.
 */
package com.renvilia.spotlime.network.exception;

import com.renvilia.spotlime.model.JsonError;

public class MobileVerificationFailedResponseErrorException extends ResponseErrorException {

	
	protected MobileVerificationFailedResponseErrorException(JsonError error) {
		super(error);
	}

}
