/*
 * A dialog uses this callback to ask its host to open the device location settings.
 */
package com.renvilia.spotlime.dialog;

public interface LocationSettingsLauncher
{
    void doLaunchLocationSettings();
}
