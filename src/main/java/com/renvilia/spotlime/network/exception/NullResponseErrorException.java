/*
 * Checked exception that HttpRequestSender throws when a 2xx body is empty or the literal text
 * null.
 */
package com.renvilia.spotlime.network.exception;

public class NullResponseErrorException extends Exception {

	public NullResponseErrorException(String detailMessage) {
		super(detailMessage);
	}
	
}
