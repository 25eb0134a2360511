/*
 * A MessageDialog that finishes the given Activity when its close icon is used.
 */
package com.renvilia.spotlime.dialog;

import android.app.Activity;

public class FinishActivityDialog extends MessageDialog
{
    private Activity activity = null;

    public FinishActivityDialog(String title, String message, Activity activity)
    {
        super(title, message, activity);

        this.activity = activity;
    }

    @Override
    protected void onCloseClick()
    {
        super.onCloseClick();

        // Runs after the window is dismissed; activity must be non-null here.
        activity.finish();
    }
}
