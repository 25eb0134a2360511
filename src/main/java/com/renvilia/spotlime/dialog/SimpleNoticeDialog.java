/*
 * Same as SimpleDialog's two-text form: panel type 2 with title and message.
 */
package com.renvilia.spotlime.dialog;

import android.content.Context;

public class SimpleNoticeDialog extends SimpleDialog
{
    public SimpleNoticeDialog(String title, String messageString, Context context)
    {
        super(title, messageString, context);
    }
}
