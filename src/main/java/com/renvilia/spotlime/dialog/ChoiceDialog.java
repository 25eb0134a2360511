/*
 * A one-button question dialog (panel type 4) that hands OK presses to an optional
 * OnChoiceListener once the window is already dismissed.
 */
package com.renvilia.spotlime.dialog;

import android.content.Context;

public class ChoiceDialog extends QuestionDialog
{
    private OnChoiceListener listener;

    public ChoiceDialog(String title, String message, String okButtonLabel, Context context)
    {
        super(title, message, okButtonLabel, context);
    }

    /**
     * May be set or replaced any time before the click; null means OK only dismisses.
     */
    public void setListener(OnChoiceListener onChoiceListener)
    {
        listener = onChoiceListener;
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

    public interface OnChoiceListener
    {
        void onClick();
    }
}
