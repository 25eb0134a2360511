/*
 * Shows an info dialog with a title and three labels, and notifies an optional completion listener
 * when it is closed. The constructor passes the texts straight to InfoDialog, and the override
 * runs the base close handling before the callback.
 */
package com.renvilia.spotlime.dialog;

import android.content.Context;

import com.renvilia.spotlime.fragment.ConfirmationCompletionListener;

public class ConfirmationDialog2 extends InfoDialog {

    /**
     * May be null, in which case closing the dialog does nothing beyond the base handling.
     */
    private final ConfirmationCompletionListener completionListener;

    public ConfirmationDialog2(String p_title,
                               String p_label_1,
                               String p_label_2,
                               String p_label_3,
                               ConfirmationCompletionListener p_completionListener,
                               Context p_context) {
        super(p_title, p_label_1, p_label_2, p_label_3, p_context);
        completionListener = p_completionListener;
    }

    @Override
    protected void onCloseClick() {
        super.onCloseClick();
        if (completionListener != null) {
            completionListener.doMarkConfirmationAsCompleted();
        }
    }
}
