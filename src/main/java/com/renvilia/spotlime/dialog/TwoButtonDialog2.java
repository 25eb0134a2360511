/*
 * Fixes panel type 3, the only layout wiring both an OK and a KO button; null labels fall back to
 * the platform OK and Cancel strings.
 */
package com.renvilia.spotlime.dialog;

import android.content.Context;

public class TwoButtonDialog2 extends BaseDialog
{
    public TwoButtonDialog2(String title, String messageString, String yesButtonLabel, String noButtonLabel, Context context)
    {
        // Short form: description and info are null, hiding those views.
        this(title, messageString, null, null, yesButtonLabel, noButtonLabel, context);
    }

    public TwoButtonDialog2(String title, String messageString, String description, String info, String yesButtonLabel, String noButtonLabel, Context context)
    {
        super(context, title, messageString, description, info, yesButtonLabel, noButtonLabel, 3);
    }
}
