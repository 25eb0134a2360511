/*
 * Checked exception with no message or cause; the only constructor takes no arguments.
 */
package com.renvilia.spotlime.network.exception;

public class JsonParseMissingMandatoryFieldsException extends Exception {

	public JsonParseMissingMandatoryFieldsException() {
		super();
	}
	
}
