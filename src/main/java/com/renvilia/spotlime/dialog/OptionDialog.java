/*
 * A one-button question dialog (panel type 4) that hands OK presses to an optional
 * OnOptionListener once the window is already dismissed.
 */
package com.renvilia.spotlime.dialog;

import android.content.Context;

public class OptionDialog extends QuestionDialog
{
    private OnOptionListener listener;

    public OptionDialog(String title, String message, String okButtonLabel, Context context)
    {
        super(title, message, okButtonLabel, context);
    }

    /**
     * May be set or replaced any time before the click; null means OK only dismisses.
     */
    public void setListener(OnOptionListener onOptionLisener)
    {
        listener = onOptionLisener;
    }

    @Override
    protected void onOkClick()
    {
        super.onOkClick();

        if (listener != null)
        {
            listener.onClick();
        }
    }

    public interface OnOptionListener
    {
        void onClick();
    }
}
