package com.renvilia.spotlime.dialog;

import android.app.Activity;

/**
 * Two-button dialog that finishes its Activity on OK.
 */
public class ActivityCloseDialog extends TwoButtonDialog2
{
    private Activity activity;

    @Override
    protected void onOkClick()
    {
        super.onOkClick();

        if (activity != null)
        {
            activity.finish();
        }
    }

    @Override
    protected void onCloseClick()
    {
        super.onCloseClick();

        onKoClick();
    }

    /**
     * The Activity hosts the window and is the one finished on OK; the texts are null.
     */
    protected ActivityCloseDialog(Activity activity)
    {
        super(null, null, null, null, activity);
        this.activity = activity;
    }
}
