/*
 * A book-style panel (type 7, no buttons) whose only wired control is the close icon; closing it
 * marks a confirmation as completed through the listener.
 */
package com.renvilia.spotlime.dialog;

import android.content.Context;

import com.renvilia.spotlime.fragment.ConfirmationCompletionListener;

public class ConfirmationDialog extends BookDialog
{
    private final ConfirmationCompletionListener confirmationListener;

    public ConfirmationDialog(String title, String message, String message2, ConfirmationCompletionListener confirmationListener, Context context)
    {
        // The third message is null, so its view is hidden.
        super(title, message, message2, null, context);

        this.confirmationListener = confirmationListener;
    }

    @Override
    protected void onCloseClick()
    {
        super.onCloseClick();

        if (confirmationListener != null)
        {
            confirmationListener.doMarkConfirmationAsCompleted();
        }
    }
}
