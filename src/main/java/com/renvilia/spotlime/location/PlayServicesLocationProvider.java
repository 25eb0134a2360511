package com.renvilia.spotlime.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.g;

/**
 * Location provider backed by Google Play services
 */
public class PlayServicesLocationProvider
	implements
		com.google.android.gms.common.api.d.b,
		com.google.android.gms.common.api.d.c,
		com.google.android.gms.location.f,
		LocationProvider
{
	private com.google.android.gms.common.api.d apiClient = null;

	private LocationRequest locationRequest = null;

	private final Context context;

	public final LocationReceiver listener;

	/**
	 * Parameter order is receiver first, then context.
	 */
	public PlayServicesLocationProvider(LocationReceiver listener, Context context)
	{
		this.context = context;
		this.listener = listener;
		// Intervals are in milliseconds: 2 * 60 * 1000 = 120000 (2 minutes) and 60 * 1000 = 60000
		// (1 minute). The priority value is used as given.
		this.locationRequest = LocationRequest.a();
		locationRequest.a(102);
		locationRequest.a(2 * 60 * 1000L); // each 2 minutes
		locationRequest.b(60 * 1000L); // 1 minute
	}

	private void connect()
	{
		apiClient = new com.google.android.gms.common.api.d.a_2(context)
		.a(g.a)
		.a((com.google.android.gms.common.api.d.b) this)
		.a((com.google.android.gms.common.api.d.c) this)
		.b();
		// Location updates are requested from onConnected, not here.
		apiClient.b();
	}

	private void disconnect()
	{
		if (apiClient != null)
		{
			apiClient.c();
		}
		apiClient = null;
	}

	@Override
	public void start()
	{
		this.connect();
	}

	@Override
	public void stop()
	{
		this.disconnect();
	}

	@Override
	public Location getLocation()
	{
		// Returns null before start and after stop.
		return (apiClient != null) ? g.b.a(apiClient) : null;
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
	    // This request replaces the one built in the constructor: it has a different priority
	    // value and no 1-minute setting.
	    locationRequest = LocationRequest.a();
	    locationRequest.a(100);
	    locationRequest.a(2 * 60 * 1000L); // each 2 minutes
		g.b.a(apiClient, locationRequest, this);
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
	}

	@Override
	public void onConnectionFailed(ConnectionResult conn)
	{
	}

	@Override
	public void a(Location location)
	{
		// Every update is forwarded unchanged to the receiver.
		if (this.listener != null)
		{
			this.listener.onLocationChanged(location);
		}
	}
}
