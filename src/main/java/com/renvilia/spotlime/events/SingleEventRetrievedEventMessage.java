/*
 * Carries one retrieved Event to its receivers through getEvent; the reference is stored as
 * passed, with no null check.
 */
package com.renvilia.spotlime.events;

import com.renvilia.spotlime.model.Event;

public class SingleEventRetrievedEventMessage {

    private final Event event;

    public SingleEventRetrievedEventMessage(Event event) {
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }

    @Override
    public String toString() {
        return "SingleEventRetrievedEventMessage [event=" + event + "]";
    }
}
