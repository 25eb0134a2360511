/*
 * Location source built on the platform LocationManager. start registers this object for GPS,
 * network and passive updates, each with a 3-minute minimum interval and a 50-metre minimum
 * distance, and every fix is passed on from onLocationChanged to the LocationReceiver given at
 * construction. stop unregisters it, and getLocation picks from the last known fix of every
 * provider. A null Context leaves locationManager null, which turns start and stop into no-ops and
 * makes getLocation return null.
 */
package com.renvilia.spotlime.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

public class LocationManagerProvider
	implements
		LocationListener,
		LocationProvider
{

	private LocationManager locationManager;

	public final LocationReceiver listener;

	/**
	 * Record which providers start asked for; only the request and stop methods write them.
	 */
	private boolean gpsActive;
	private boolean networkActive;
	private boolean passiveActive;

	public LocationManagerProvider(LocationReceiver listener, Context context)
	{
		if (context != null)
		{
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		else
		{
			locationManager = null;
		}
		this.listener = listener;
		this.gpsActive = false;
		this.networkActive = false;
		this.passiveActive = false;
	}

	private void stopGps()
	{
		// removeUpdates drops every registration of this listener, so the first of the three stop
		// calls already cancels updates from all providers; the other two only clear their flags.
		removeListener(this);
		gpsActive = false;
	}

	private void stopNetwork()
	{
		removeListener(this);
		networkActive = false;
	}

	private void stopPassive()
	{
		removeListener(this);
		passiveActive = false;
	}

	private void removeListener(LocationListener listener)
	{
		if (locationManager != null)
		{
			if (listener != null)
			{
				locationManager.removeUpdates(listener);
			}
		}
	}

	private void requestGps()
	{
		if (locationManager != null)
		{
			// A device without this provider is skipped without error, yet the flag below is still
			// set whenever locationManager exists.
			if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
			{
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
											3 * 60 * 1000L, // 3 mn
											50.0f, // 50 meters
											this
											);
			}
			gpsActive = true;
		}
	}

	private void requestNetwork()
	{
		if (locationManager != null)
		{
			if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
			{
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
											3 * 60 * 1000L, // 3 mn
											50.0f, // 50 meters
											this
											);
			}
			networkActive = true;
		}
	}

	private void requestPassive()
	{
		if (locationManager != null)
		{
			if (locationManager.getAllProviders().contains(LocationManager.PASSIVE_PROVIDER))
			{
				locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
											3 * 60 * 1000L, // 3 mn
											50.0f, // 50 meters
											this
											);
			}
			passiveActive = true;
		}
	}

	/**
	 * Walks the providers in list order and replaces the current pick with any fix whose timestamp
	 * is not older, so ties go to the later provider. Example: fixes timed 100, 90 and 100 keep
	 * the first over the second, then the third replaces it. Returns null when no provider has a
	 * fix.
	 */
	private Location getBestLastLocation()
	{
		Location bestLocation = null;
		if (locationManager != null)
		{
			List<String> providers = locationManager.getAllProviders();
			for (String provider : providers)
			{
				Location currentLocation = locationManager.getLastKnownLocation(provider);
				if (currentLocation != null)
				{
					if (bestLocation != null)
					{
						double currentAccuracy = currentLocation.getAccuracy();
						long currentTimestamp = currentLocation.getTime();
						double bestAccuracy = bestLocation.getAccuracy();
						long bestTimestamp = bestLocation.getTime();
						
						if (currentTimestamp >= bestTimestamp && currentAccuracy < bestAccuracy)
						{
							bestLocation = currentLocation;
						}
						else if (currentTimestamp >= bestTimestamp)
						{
							bestLocation = currentLocation;
						}
					}
					else
					{
						bestLocation = currentLocation;
					}
				}
			}
		}
		return bestLocation;
	}

	@Override
	public void start()
	{
		requestGps();
		requestNetwork();
		requestPassive();
	}

	@Override
	public void stop()
	{
		stopGps();
		stopNetwork();
		stopPassive();
	}

	@Override
	public void onLocationChanged(Location location)
	{
		if (listener != null)
		{
			listener.onLocationChanged(location);
		}
	}

	@Override
	public Location getLocation()
	{
		return getBestLastLocation();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}
}
