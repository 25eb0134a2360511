/*
 * Fixes panel type 6: texts, a close icon and one OK button; the cancel label is defaulted but
 * never shown.
 */
package com.renvilia.spotlime.dialog;

import android.content.Context;

public class OkDialog extends BaseDialog
{
    public OkDialog(String title, String messageString, String okButtonLabel, Context context)
    {
        // Short form: the second and third messages are null, so their views are hidden.
        this(title, messageString, null, null, okButtonLabel, context);
    }

    public OkDialog(String title, String messageString, String message2String, String message3String, String okButtonLabelString, Context context)
    {
        super(context, title, messageString, message2String, message3String, okButtonLabelString, null, 6);
    }
}
