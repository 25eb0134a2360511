/*
 * Message dialog that, after its base close handling, calls an optional CloseErrorListener so the
 * caller can react once the error has been dismissed.
 */
package com.renvilia.spotlime.dialog;

import android.content.Context;

public class ErrorDialog extends MessageDialog2 {

    private final CloseErrorListener errorListener;

    public ErrorDialog(String p_title, String p_message, CloseErrorListener p_errorListener, Context p_context) {
        super(p_title, p_message, p_context);
        errorListener = p_errorListener;
    }

    @Override
    protected void onCloseClick() {
        super.onCloseClick();
        if (errorListener != null) {
            errorListener.doOnCloseErrorDialog();
        }
    }
}
