/*
 * Fixes panel type 4: texts, a close icon and one OK button, which the listener-based subclasses
 * hook.
 */
package com.renvilia.spotlime.dialog;

import android.content.Context;

public class QuestionDialog extends BaseDialog
{
    public QuestionDialog(String title, String messageString, String okButtonLabel, Context context)
    {
        // Short form passes null for the second and third messages, which hides them.
        this(title, messageString, null, null, okButtonLabel, context);
    }

    public QuestionDialog(String title, String messageString, String message2String, String message3String, String okButtonLabelString, Context context)
    {
        super(context, title, messageString, message2String, message3String, okButtonLabelString, null, 4);
    }
}
