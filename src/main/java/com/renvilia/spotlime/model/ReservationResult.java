/*
 * Wraps one reservationResult string that is read from and written to JSON. The no-arg constructor
 * leaves it null until Gson sets it.
 */
package com.renvilia.spotlime.model;

import com.google.gson.annotations.Expose;
import com.renvilia.spotlime.parsing.MandatoryField;

public class ReservationResult {

	@Expose(serialize = true, deserialize = true) @MandatoryField
	private final String reservationResult;

	public ReservationResult() {
		this(null);
	}

	public ReservationResult(String reservationResult) {
		this.reservationResult = reservationResult;
	}

	public String getReservationResult() {
		return reservationResult;
	}

	@Override
	public String toString() {
		return "ReservationResult [reservationResult=" + reservationResult + "]";
	}
}
