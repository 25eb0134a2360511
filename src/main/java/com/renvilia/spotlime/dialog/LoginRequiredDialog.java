/*
 * A question dialog whose confirm button runs the inherited handling and then asks the login
 * listener to launch login.
 */
package com.renvilia.spotlime.dialog;

import android.content.Context;

public class LoginRequiredDialog extends QuestionDialog
{
    private final LoginListener loginListener;

    public LoginRequiredDialog(String title, String message, String okText, Context context, LoginListener loginListener)
    {
        super(title, message, okText, context);

        this.loginListener = loginListener;
    }

    @Override
    protected void onOkClick()
    {
        // Same order as the optional variant: base handling first, then the listener if one was
        // given. With a null listener, nothing else happens.
        super.onOkClick();

        if (loginListener != null) {
            loginListener.launchLogin();
        }
    }
}
