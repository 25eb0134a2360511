/*
 * Confirmation dialog for deleting a reservation. The confirm action runs the base handling, sends
 * an analytics event and then asks the listener to start the delete task.
 */
package com.renvilia.spotlime.dialog;

import android.app.Activity;
import android.content.Context;

import com.renvilia.SpotlimeApp;

public class ReservationDeleteDialog extends QuestionDialog {

    private final DeleteReservationListener listener;

    public ReservationDeleteDialog(String p_title,
                                   String p_message,
                                   String p_positiveButtonLabel,
                                   Context p_context,
                                   DeleteReservationListener p_listener) {
        super(p_title, p_message, p_positiveButtonLabel, p_context);
        listener = p_listener;
    }

    @Override
    protected void onOkClick() {
        super.onOkClick();
        // The dialog's context must be an Activity whose application is SpotlimeApp; any other
        // context makes these casts throw a ClassCastException before the listener is reached.
        Activity activity = (Activity) this.getContext();
        // analytics event for the cancelled reservation
        ((SpotlimeApp) activity.getApplication()).getGlobalTracker()
                .send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("evento").setAction("").setLabel("Prenotazione cancellata").build());
        if (listener != null) {
            listener.doLaunchDeleteReservationTask();
        }
    }
}
