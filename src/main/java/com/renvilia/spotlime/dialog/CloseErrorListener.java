/*
 * Declares one no-argument callback; SettingsErrorDialog invokes it on KO or close.
 */
package com.renvilia.spotlime.dialog;

public interface CloseErrorListener
{
    void doOnCloseErrorDialog();
}
