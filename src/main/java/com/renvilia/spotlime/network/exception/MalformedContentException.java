/*
 * Checked exception that HttpRequestSender throws for a malformed request URL, carrying that
 * exception's message.
 */
package com.renvilia.spotlime.network.exception;

public class MalformedContentException extends Exception {

    public MalformedContentException() {
        super();
    }

    public MalformedContentException(String detailMessage) {
		super(detailMessage);
	} 
	
}
