/*
 * One callback, invoked by ReserveEventDialog on OK, receiving the event, purchase information,
 * location, a PaymentListener and the Activity.
 */
package com.renvilia.spotlime.dialog;

import android.app.Activity;
import android.location.Location;

import com.renvilia.spotlime.model.BuyInformation;
import com.renvilia.spotlime.model.Event;

public interface ReserveListener
{
    void doReserveEvent(Event event,
        BuyInformation buyInformation,
        Location locationNullable,
        PaymentListener paymentListener,
        Activity activity);
}
