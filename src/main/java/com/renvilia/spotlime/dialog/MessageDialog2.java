/*
 * Passes title, message and context unchanged to SimpleDialog, adding nothing else.
 */
package com.renvilia.spotlime.dialog;

import android.content.Context;

public class MessageDialog2 extends SimpleDialog
{
    public MessageDialog2(String title, String message, Context context)
    {
        super(title, message, context);
    }
}
