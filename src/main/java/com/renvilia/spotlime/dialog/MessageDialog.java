/*
 * A message-only dialog built on BaseDialog. The short constructor leaves the second and third
 * message lines null.
 */
package com.renvilia.spotlime.dialog;

import android.content.Context;

public class MessageDialog extends BaseDialog
{
    public MessageDialog(String title, String messageString, Context context)
    {
        this(title, messageString, null, null, context);
    }

    public MessageDialog(String title, String messageString, String message2String, String message3String, Context context)
    {
        // The two null arguments and the -1 are passed unchanged for every message dialog,
        // whichever constructor is used.
        super(context, title, messageString, message2String, message3String, null, null, -1);
    }
}
