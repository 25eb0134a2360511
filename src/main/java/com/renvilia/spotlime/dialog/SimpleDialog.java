/*
 * Fixes panel type 2: title, three messages and a close icon, with no buttons.
 */
package com.renvilia.spotlime.dialog;

import android.content.Context;

public class SimpleDialog extends BaseDialog
{
    public SimpleDialog(String title, String messageString, Context context)
    {
        // Short form: the second and third messages are null and hidden.
        this(title, messageString, null, null, context);
    }

    public SimpleDialog(String title, String messageString, String message2String, String message3String, Context context)
    {
        super(context, title, messageString, message2String, message3String, null, null, 2);
    }
}
