/*
 * A message dialog with no title that reports a Facebook profile was not found and notifies an
 * optional listener when it is closed.
 */
package com.renvilia.spotlime.dialog;

import android.content.Context;

import com.renvilia.R;

public class FacebookProfileNotFoundDialog extends MessageDialog2
{
    public interface FacebookDialogListener
    {
        void onDialogClose();
    }

    /**
     * Set after construction through setListener. While it is null, closing runs only the
     * inherited handling.
     */
    private FacebookDialogListener listener;

    public FacebookProfileNotFoundDialog(Context context)
    {
        super("", context.getString(R.string.following_facebook_profile_not_found_dialog_message), context);
    }

    @Override
    public void onCloseClick()
    {
        super.onCloseClick();

        if (listener != null) {
            listener.onDialogClose();
        }
    }

    public void setListener(FacebookDialogListener listener) {
        this.listener = listener;
    }
}
