/*
 * Question dialog whose confirm action, after the base handling, asks an optional
 * LocationSettingsLauncher to open location settings. DialogFactory builds it with null question
 * texts and a message chosen by its bonus flag.
 */
package com.renvilia.spotlime.dialog;

import android.content.Context;

public class GpsEnableDialog extends QuestionDialog {

    private final LocationSettingsLauncher listener;

    public GpsEnableDialog(String p_title,
                           String p_message,
                           String p_questionOne,
                           String p_questionTwo,
                           String p_positiveButtonLabel,
                           LocationSettingsLauncher p_listener,
                           Context p_context) {
        super(p_title, p_message, p_questionOne, p_questionTwo, p_positiveButtonLabel, p_context);
        listener = p_listener;
    }

    @Override
    protected void onOkClick() {
        super.onOkClick();
        if (listener != null) {
            listener.doLaunchLocationSettings();
        }
    }
}
