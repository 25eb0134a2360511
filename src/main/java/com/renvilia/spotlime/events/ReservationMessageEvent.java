/*
 * Immutable success message for a reservation, pairing the Event with the Reservation made for it;
 * the quantityPickerFlow flag has no getter and appears only in toString.
 */
package com.renvilia.spotlime.events;

import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.Reservation;

public class ReservationMessageEvent {

	private final Event event;
	private final Reservation reservation;
	private final boolean quantityPickerFlow;

	/**
	 * Stores the references as passed, without null checks.
	 */
	public ReservationMessageEvent(Event event, Reservation reservation, boolean quantityPickerFlow) {
		this.event = event;
		this.reservation = reservation;
		this.quantityPickerFlow = quantityPickerFlow;
	}

	public Event getEvent() {
		return event;
	}

	public Reservation getReservation() {
		return reservation;
	}

	@Override
	public String toString() {
		return "ReservationMessageEvent [event=" + event + ", reservation=" + reservation + ", isQuantityPickerFlow="
				+ quantityPickerFlow + "]";
	}
}
