/*
 * A dialog uses these callbacks to ask its host to open the Facebook login, the terms or the
 * privacy screen.
 */
package com.renvilia.spotlime.dialog;

public interface DialogLaunchHandler
{
    void doLaunchFbLogin();
    void doLaunchTerms();
    void doLaunchPrivacy();
}
