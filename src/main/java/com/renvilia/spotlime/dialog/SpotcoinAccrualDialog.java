/*
 * A simple dialog that, when closed, runs the inherited close handling and then calls the
 * listener's doAccrualSpotcoin.
 */
package com.renvilia.spotlime.dialog;

import android.content.Context;

public class SpotcoinAccrualDialog extends SimpleDialog {

    /**
     * May be null. In that case closing only runs the inherited handling.
     */
    private final AccrualListener listener;

    public SpotcoinAccrualDialog(String title, String message, String okText, String cancelText, AccrualListener listener, Context context) {
        super(title, message, okText, cancelText, context);
        this.listener = listener;
    }

    @Override
    protected void onCloseClick() {
        super.onCloseClick();

        buildDialog();
    }


    /**
     * Forwards to the listener and does nothing when no listener was given. The base close
     * handling has already run by the time it is called.
     */
    private void buildDialog()
    {
        if (listener != null) {
            listener.doAccrualSpotcoin();
        }
    }
}
