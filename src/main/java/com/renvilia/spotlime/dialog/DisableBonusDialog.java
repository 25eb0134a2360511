/*
 * A two-button dialog that, on confirmation, closes the calling fragment, records the bonus as
 * consumed for the given event and reservation, and sends an analytics event. Dismissing it
 * through the close control is handled the same way as pressing the cancel button.
 */
package com.renvilia.spotlime.dialog;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvilia.SpotlimeApp;
import com.renvilia.spotlime.fragment.FragmentCloseListener;
import com.renvilia.spotlime.manager.BonusHelper;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.Reservation;

public class DisableBonusDialog extends TwoButtonDialog2{

    /**
     * Optional. If it is null, confirming skips closing the fragment but still saves the bonus and
     * sends the analytics hit.
     */
    private final FragmentCloseListener fragmentListener;
    private final Event event;
    private final Reservation reservation;

    public DisableBonusDialog(String title, String message, String okText, String cancelText, final Event event, final Reservation reservation, FragmentCloseListener fragmentListener, Context context) {
        super(title, message, okText, cancelText, context);
        this.fragmentListener = fragmentListener;
        this.event = event;
        this.reservation = reservation;
}

    @Override
    protected void onOkClick() {
        super.onOkClick();

        if (fragmentListener != null) {
            fragmentListener.closeFragment();
        }

        // Runs after the fragment is closed, using the event and reservation passed to the
        // constructor.
        BonusHelper.saveConsumedBonus(event, reservation, getContext());

        // Assumes the dialog's context is an Activity whose application is SpotlimeApp. Any other
        // context fails these casts.
        Tracker t = ((SpotlimeApp) ((Activity) this.getContext()).getApplication()).getGlobalTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory("prenotazione")
                .setAction("")
                .setLabel("Disattiva bonus")
                .build());
    }

    @Override
    protected void onCloseClick() {
        super.onCloseClick();

        // Routes the close control to the cancel handling so that both ways of leaving behave
        // alike.
        onKoClick();
    }
}
