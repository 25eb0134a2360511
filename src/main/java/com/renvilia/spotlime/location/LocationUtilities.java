/*
 * Static helpers that turn a platform Location into the app's GPSPosition and ask the system
 * LocationManager whether the GPS or network provider is enabled.
 */
package com.renvilia.spotlime.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.renvilia.spotlime.model.GPSPosition;
import com.renvilia.spotlime.utils.DateTimeUtilities;

public class LocationUtilities
{
	public static GPSPosition toGpsPosition(Location location)
	{
		// A null location yields null; the timestamp is the time of conversion, not the fix's own
		// time.
		return (location == null)
				? null
			: new GPSPosition(location.getLatitude(),
		          location.getLongitude(),
		          location.getAccuracy(),
		          DateTimeUtilities.getCurrentTimestampIso8601());
	}

	/**
	 * Expects a non-null context; both enabled checks below call it directly.
	 */
	private static LocationManager getLocationManager(Context context)
	{
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static boolean isGpsEnabled(Context context)
	{
		return getLocationManager(context).isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isNetworkEnabled(Context context)
	{
		return getLocationManager(context).isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

}
