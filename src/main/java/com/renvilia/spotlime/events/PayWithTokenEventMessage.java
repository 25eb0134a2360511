/*
 * Immutable bundle for a payment made with a token, grouping the Event, its Reservation, the
 * VTResult, the BuyInformation and whether the quantity-picker flow was used.
 */
package com.renvilia.spotlime.events;

import com.renvilia.spotlime.model.BuyInformation;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.Reservation;
import com.renvilia.spotlime.model.VTResult;

public class PayWithTokenEventMessage {

	private final Event event;
	private final Reservation reservation;
	private final VTResult vtResult;
	private final BuyInformation buyInformation;
	/**
	 * Has no getter, so receivers can see this flag only through toString, unlike the four objects
	 * above.
	 */
	private final boolean quantityPickerFlow;

	/**
	 * No argument is checked for null, and the objects are kept by reference, so later changes to
	 * them show through this message.
	 */
	public PayWithTokenEventMessage(Event event, Reservation reservation, VTResult vtResult,
			BuyInformation buyInformation, boolean quantityPickerFlow) {
		this.event = event;
		this.reservation = reservation;
		this.vtResult = vtResult;
		this.buyInformation = buyInformation;
		this.quantityPickerFlow = quantityPickerFlow;
	}

	public Event getEvent() {
		return event;
	}

	public Reservation getReservation() {
		return reservation;
	}

	public VTResult getVtResult() {
		return vtResult;
	}

	public BuyInformation getBuyInformation() {
		return buyInformation;
	}

	@Override
	public String toString() {
		return "PayWithTokenEventMessage [event=" + event + ", reservation=" + reservation + ", vtResult=" + vtResult
				+ ", buyInformation=" + buyInformation + ", isQuantityPickerFlow=" + quantityPickerFlow + "]";
	}

}
