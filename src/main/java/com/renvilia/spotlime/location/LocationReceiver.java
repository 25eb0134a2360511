/*
 * Callback through which location providers hand each new fix onward.
 */
package com.renvilia.spotlime.location;

import android.location.Location;

public interface LocationReceiver
{
	void onLocationChanged(Location location);
}
