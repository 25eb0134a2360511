/*
 * Contract shared by LocationManagerProvider and PlayServicesLocationProvider: start updates, stop
 * them, read a fix.
 */
package com.renvilia.spotlime.location;

import android.location.Location;

public interface LocationProvider
{
	void start();
	void stop();

	Location getLocation();
}
