/*
 * A single-button dialog (panel type 5) whose button asks a UserDataListener to launch user data;
 * the close icon only dismisses.
 */
package com.renvilia.spotlime.dialog;

import android.content.Context;

public class UserDataDialog extends SingleButtonDialog
{
    private final UserDataListener userDataListener;

    public UserDataDialog(String title, String message, String okButtonLabel, Context context, UserDataListener userDataListener)
    {
        // Uses the short form, so only the title and message are shown.
        super(title, message, okButtonLabel, context);

        this.userDataListener = userDataListener;
    }

    @Override
    protected void onOkClick()
    {
        super.onOkClick();

        if (userDataListener != null)
        {
            userDataListener.doLaunchUserData();
        }
    }

    @Override
    protected void onCloseClick()
    {
        super.onCloseClick();
    }
}
