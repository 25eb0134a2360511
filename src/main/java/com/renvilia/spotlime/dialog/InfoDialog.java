/*
 * Fixes panel type 1: title, three messages and a close icon, with no buttons.
 */
package com.renvilia.spotlime.dialog;

import android.content.Context;

public class InfoDialog extends BaseDialog
{
    public InfoDialog(String title, String messageString, String message2String, String message3String, Context context)
    {
        super(context, title, messageString, message2String, message3String, null, null, 1);
    }
}
