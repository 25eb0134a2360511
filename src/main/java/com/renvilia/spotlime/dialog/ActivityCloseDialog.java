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
     * Every argument is null, so BaseDialog has no Activity and builds no window.
     */
    protected ActivityCloseDialog()
    {
        super(null, null, null, null, null);
    }
}
