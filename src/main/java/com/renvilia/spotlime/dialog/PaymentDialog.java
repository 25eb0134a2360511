/*
 * A two-button dialog (panel type 3) that captures an event, a reservation, a VTResult and
 * purchase information at construction and hands them to a PaymentListener when a button is
 * pressed. OK calls doPayWithToken without the VTResult; KO calls doPayWithoutToken with it. The
 * close icon only dismisses, so neither payment path runs, and a null listener makes both buttons
 * dismiss-only.
 */
package com.renvilia.spotlime.dialog;

import android.app.Activity;

import com.renvilia.spotlime.model.BuyInformation;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.Reservation;
import com.renvilia.spotlime.model.VTResult;

public class PaymentDialog extends TwoButtonDialog2
{
    private final PaymentListener paymentListener;
    private final Activity activity;

    private final Event event;
    private final Reservation reservation;
    /**
     * Forwarded only on the KO path.
     */
    private final VTResult vtResult;
    private final BuyInformation buyInformation;

    public PaymentDialog(String title,
        String messageString,
        String yesButtonLabelString,
        String noButtonLabelString,
        PaymentListener paymentListener,
        Event event,
        Reservation reservation,
        VTResult vtResult,
        BuyInformation buyInformation,
        Activity activity)
    {
        // The yes and no labels become the OK and KO button texts; null falls back to the platform
        // OK and Cancel strings.
        super(title, messageString, yesButtonLabelString, noButtonLabelString, activity);

        this.activity = activity;
        this.paymentListener = paymentListener;
        this.event = event;
        this.reservation = reservation;
        this.vtResult = vtResult;
        this.buyInformation = buyInformation;
    }

    @Override
    protected void onOkClick()
    {
        super.onOkClick();

        if (paymentListener != null)
        {
            paymentListener.doPayWithToken(event, reservation, buyInformation);
        }
    }

    @Override
    protected void onKoClick()
    {
        super.onKoClick();

        if (paymentListener != null)
        {
            paymentListener.doPayWithoutToken(event, reservation, vtResult, buyInformation);
        }
    }

    @Override
    protected void onCloseClick()
    {
        super.onCloseClick();
    }
}
