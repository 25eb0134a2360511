/*
 * Location source backed by the Google Play services fused location API. start builds a
 * GoogleApiClient for LocationServices, with this object as its connection callbacks, and begins
 * an asynchronous connect. Once onConnected runs, it requests fused updates every 2 minutes, and
 * each fix is forwarded from onLocationChanged to the LocationReceiver given in the constructor.
 * stop disconnects and drops the client, and getLocation returns the fused last location only
 * while the client is connected.
 */
package com.renvilia.spotlime.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Location provider backed by Google Play services
 */
public class PlayServicesLocationProvider
	implements
		com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
		com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener,
		com.google.android.gms.location.LocationListener,
		LocationProvider
{
	private com.google.android.gms.common.api.GoogleApiClient apiClient = null;

	private LocationRequest locationRequest = null;

	private final Context context;

	public final LocationReceiver listener;

	public PlayServicesLocationProvider(LocationReceiver listener, Context context)
	{
		this.context = context;
		this.listener = listener;
		this.locationRequest = LocationRequest.create();
		locationRequest.setPriority(102);
		locationRequest.setInterval(2 * 60 * 1000L); // each 2 minutes
		locationRequest.setFastestInterval(60 * 1000L); // 1 minute
	}

	private void connect()
	{
		// The casts only select the interface type; this one object acts as both the connection
		// listener and the failure listener.
		apiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(context)
		.addApi(LocationServices.API)
		.addConnectionCallbacks((com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks) this)
		.addOnConnectionFailedListener((com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener) this)
		.build();
		// connect returns at once and onConnected or onConnectionFailed runs later, so getLocation
		// can still return null right after start.
		apiClient.connect();
	}

	private void disconnect()
	{
		if (apiClient != null)
		{
			apiClient.disconnect();
		}
		// Dropping the reference makes getLocation return null after stop and lets the next start
		// build a fresh client.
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
		// Returns null before start, until connected, and after stop.
		return (apiClient != null && apiClient.isConnected()) ? LocationServices.FusedLocationApi.getLastLocation(apiClient) : null;
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
	    locationRequest = LocationRequest.create();
	    locationRequest.setPriority(100);
	    locationRequest.setInterval(2 * 60 * 1000L); // each 2 minutes
		// Only reached after a successful connection; fixes then arrive through onLocationChanged
		// below.
		LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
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
	public void onLocationChanged(Location location)
	{
		if (this.listener != null)
		{
			this.listener.onLocationChanged(location);
		}
	}
}
