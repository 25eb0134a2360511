/*
 * A single-button dialog extended with accept and decline outcomes. The confirm button reports
 * onAccept and the close control reports onDecline to one DialogActionListener, each after the
 * base handling has run.
 */
package com.renvilia.spotlime.dialog;

import android.content.Context;

public class TwoButtonDialog extends SingleButtonDialog
{
    /**
     * May be null, in which case both buttons run only the inherited behaviour.
     */
    private final DialogActionListener listener;

    public TwoButtonDialog(String title, String message, String okText, Context context, DialogActionListener listener)
    {
        super(title, message, okText, context);

        this.listener = listener;
    }

    @Override
    protected void onOkClick()
    {
        super.onOkClick();

        if (listener != null) {
            listener.onAccept();
        }
    }

    @Override
    protected void onCloseClick() {
        super.onCloseClick();

        buildDialog();
    }

    /**
     * Called only from onCloseClick, so closing the dialog counts as a decline.
     */
    private void buildDialog()
    {
        if (listener != null) {
            listener.onDecline();
        }
    }
}
