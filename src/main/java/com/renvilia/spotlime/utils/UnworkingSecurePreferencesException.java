/*
 * Checked exception with the four usual constructors (none, message, cause, or both), adding no
 * state of its own.
 */
package com.renvilia.spotlime.utils;

public class UnworkingSecurePreferencesException extends Exception {

    /**
     * Explicit serialVersionUID, so the serialized form does not depend on a computed value.
     */
    private static final long serialVersionUID = 7526412891612776147L;

    public UnworkingSecurePreferencesException() {
    }

    public UnworkingSecurePreferencesException(String detailMessage) {
        super(detailMessage);
    }

    public UnworkingSecurePreferencesException(Throwable throwable) {
        super(throwable);
    }

    public UnworkingSecurePreferencesException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
