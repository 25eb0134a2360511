/*
 * A two-button dialog (panel type 3) that reports the choice to a ConfirmListener: OK calls
 * doOnConfirm and KO calls doOnNotConfirm, each after the window is dismissed.
 */
package com.renvilia.spotlime.dialog;

import android.app.Activity;

public class ConfirmChoiceDialog extends TwoButtonDialog2
{
    private final ConfirmListener listener;
    private final Activity activity;

    public ConfirmChoiceDialog(String title,
        String messageString,
        String okButtonLabel,
        String koButtonLabel,
        ConfirmListener confirmListener,
            Activity activity)
    {
        super(title,
          messageString,
          okButtonLabel,
          koButtonLabel,
            activity);

        this.listener = confirmListener;
      this.activity = activity;
    }

    @Override
    protected void onOkClick()
    {
        super.onOkClick();

        if (listener != null)
        {
            listener.doOnConfirm();
        }
    }

    @Override
    protected void onKoClick()
    {
        super.onKoClick();

        if (listener != null)
        {
            listener.doOnNotConfirm();
        }
    }

    /**
     * Closing via the icon only dismisses; neither listener method runs, so callers must not rely
     * on always getting one of them.
     */
    @Override
    protected void onCloseClick()
    {
        super.onCloseClick();
    }
}
