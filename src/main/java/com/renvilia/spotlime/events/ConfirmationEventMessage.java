/*
 * Immutable message holding an Event and its Reservation together; neither is checked for null,
 * and toString relies on their own toString output.
 */
package com.renvilia.spotlime.events;

import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.Reservation;

public class ConfirmationEventMessage {

	private final Event event;
	private final Reservation reservation;

	public ConfirmationEventMessage(Event event, Reservation reservation) {
		this.event = event;
		this.reservation = reservation;
	}

	public Event getEvent() {
		return event;
	}

	public Reservation getReservation() {
		return reservation;
	}

	@Override
	public String toString() {
		return "ConfirmationEventMessage [event=" + event + ", reservation=" + reservation + "]";
	}

}
