/*
 * Carries the data of a payment made without a stored token in one message object: the event, the
 * reservation, the VTResult, the buy information and a quantity-picker flag. Every field is final
 * and set once in the constructor, so a message cannot change after it is built. Getters return
 * the first four values. toString prints all five, including the flag, which has no getter.
 */
package com.renvilia.spotlime.events;

import com.renvilia.spotlime.model.BuyInformation;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.Reservation;
import com.renvilia.spotlime.model.VTResult;

/**
 * Message carrying the data of a payment made without a stored token.
 */
public class PayWithoutTokenEventMessage {

    private final Event event;
    private final Reservation reservation;
    private final VTResult vtResult;
    private final BuyInformation buyInformation;
    private final boolean quantityPickerFlow;

    public PayWithoutTokenEventMessage(Event event, Reservation reservation, VTResult vtResult, BuyInformation buyInformation, boolean quantityPickerFlow) {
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
        return "PayWithoutTokenEventMessage [event=" + event + ", reservation=" + reservation + ", vtResult=" + vtResult + ", buyInformation=" + buyInformation + ", isQuantityPickerFlow=" + quantityPickerFlow + "]";
    }
}
