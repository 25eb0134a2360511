/*
 * Declares one callback, run by UserDataDialog when its button is pressed.
 */
package com.renvilia.spotlime.dialog;

public interface UserDataListener
{
    void doLaunchUserData();
}
