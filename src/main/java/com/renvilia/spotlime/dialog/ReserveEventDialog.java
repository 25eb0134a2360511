/*
 * A two-button dialog (panel type 3) that, on OK, asks a ReserveListener to reserve the captured
 * event, forwarding purchase information, the location, a PaymentListener and the Activity. KO and
 * the close icon only dismiss the window, and a null ReserveListener makes OK dismiss-only as
 * well.
 */
package com.renvilia.spotlime.dialog;

import android.app.Activity;
import android.location.Location;

import com.renvilia.spotlime.model.BuyInformation;
import com.renvilia.spotlime.model.Event;

public class ReserveEventDialog extends TwoButtonDialog2
{
    private final Activity activity;

    private final PaymentListener paymentListener;

    private final Event event;
    private final BuyInformation buyInformation;
    private final ReserveListener reserveListener;
    private final Location location;

    public ReserveEventDialog(String title,
        String messageString,
        String yesButtonLabel,
        String noButtonLabel,
        Event event,
        BuyInformation buyInformation,
        Location location,
        PaymentListener paymentListener,
        ReserveListener reserveListener,
            Activity activity)
    {
        super(title, messageString, yesButtonLabel, noButtonLabel, activity);

        this.activity = activity;

        this.paymentListener = paymentListener;
        this.event = event;
        this.buyInformation = buyInformation;
        this.reserveListener = reserveListener;
        this.location = location;
    }

    @Override
    protected void onOkClick()
    {
        super.onOkClick();

        if (reserveListener != null)
        {
            // location is passed on without a null check, and the listener receives the same
            // PaymentListener given to this dialog.
            reserveListener.doReserveEvent(event, buyInformation, location, paymentListener, activity);
        }
    }

    @Override
    protected void onKoClick()
    {
        super.onKoClick();
    }
}
