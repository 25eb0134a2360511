/*
 * A MessageDialog with a fixed title that finishes the hosting Activity when its KO action runs;
 * the close icon is routed to that same action.
 */
package com.renvilia.spotlime.dialog;

import android.app.Activity;

public class ErrorActivityDialog extends MessageDialog
{
    private final Activity activity;

    /**
     * Package-private, so only code in this package can create it.
     */
    ErrorActivityDialog(String msgText, Activity activity)
    {
        super("Errore", msgText, activity);

        this.activity = activity;
    }

    @Override
    protected void onKoClick()
    {
        super.onKoClick();

        if (activity != null)
        {
            activity.finish();
        }
    }

    @Override
    protected void onCloseClick()
    {
        super.onCloseClick();

        onKoClick();
    }
}
