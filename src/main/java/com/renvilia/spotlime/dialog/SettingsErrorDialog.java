/*
 * A two-button error dialog (panel type 3): OK opens the device's system settings screen, while KO
 * and the close icon both notify a CloseErrorListener.
 */
package com.renvilia.spotlime.dialog;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

public class SettingsErrorDialog extends TwoButtonDialog2
{
    private final Activity activity;
    private final CloseErrorListener listener;

    public SettingsErrorDialog(String title, String message, String okText, String koText, CloseErrorListener closeErrorListener, Activity activity)
    {
        super(title, message, okText, koText, activity);

        this.activity = activity;
        listener = closeErrorListener;
    }

    @Override
    protected void onOkClick()
    {
        super.onOkClick();

        if (activity != null)
        {
            // Lancia la Activity che visualizza la configurazione del dispositivo.
            Intent callMyActivity = new Intent(Settings.ACTION_SETTINGS);

            // Opens settings over the current Activity without finishing it; the listener is not
            // notified on this path.
            activity.startActivity(callMyActivity);
        }
    }

    @Override
    protected void onKoClick()
    {
        super.onKoClick();

        if (listener != null)
        {
            listener.doOnCloseErrorDialog();
        }
    }

    @Override
    protected void onCloseClick()
    {
        super.onCloseClick();

        // Sends the close icon down the KO path, so both exits notify the listener once.
        onKoClick();
    }
}
