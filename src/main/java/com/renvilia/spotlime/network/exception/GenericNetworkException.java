/*
 * Checked exception that HttpRequestSender throws for 4xx and 5xx statuses, SSL handshake failures
 * and other I/O errors, with an optional message.
 */
package com.renvilia.spotlime.network.exception;

public class GenericNetworkException extends Exception {

    public GenericNetworkException() {
        super();
    }

    public GenericNetworkException(String detailMessage) {
		super(detailMessage);
	}

}
