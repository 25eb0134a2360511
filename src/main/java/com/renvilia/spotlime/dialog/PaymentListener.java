/*
 * Two payment callbacks used by PaymentDialog: OK leads to doPayWithToken, KO to
 * doPayWithoutToken, which also receives a VTResult.
 */
package com.renvilia.spotlime.dialog;

import com.renvilia.spotlime.model.BuyInformation;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.Reservation;
import com.renvilia.spotlime.model.VTResult;

public interface PaymentListener
{
    void doPayWithoutToken(Event event, Reservation reservation, VTResult vtResult, BuyInformation buyInformation);

    void doPayWithToken(Event event, Reservation reservation, BuyInformation buyInformation);
}
