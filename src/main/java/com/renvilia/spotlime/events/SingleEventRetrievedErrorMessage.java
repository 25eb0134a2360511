/*
 * Reports that the event with the stored id could not be retrieved; the id is visible only through
 * toString.
 */
package com.renvilia.spotlime.events;

public class SingleEventRetrievedErrorMessage {

    private final long eventId;

    public SingleEventRetrievedErrorMessage(long eventId) {
        this.eventId = eventId;
    }

    @Override
    public String toString() {
        return "SingleEventRetrievedErrorMessage [eventId=" + eventId + "]";
    }
}
