/*
 * Abstract Android Service that owns a location source for its lifetime. onCreate picks the Play
 * services provider when PlayServicesUtils reports it available, otherwise the LocationManager
 * one, and starts it; onDestroy stops and discards it. Fixes reach this service's
 * onLocationChanged, which ignores them here, and any code can read the latest fix through the
 * static getLastLocation.
 */
package com.renvilia.spotlime.location;

import android.app.Service;
import android.location.Location;

import com.renvilia.spotlime.manager.PlayServicesUtils;

public abstract class LocationService
  extends Service
  implements
    LocationReceiver
{
  /**
   * Static so getLastLocation can reach it without a service instance; it is non-null only between
   * onCreate and onDestroy.
   */
  private static LocationProvider locationProvider = null;

  private void createPlayServicesProvider ()
  {
    LocationService.locationProvider = new PlayServicesLocationProvider(this, this);
  }

  private void createLegacyProvider ()
  {
    LocationService.locationProvider = new LocationManagerProvider(this, this);
  }
  
  @Override
  public void onLocationChanged(Location location)
  {
  }
  
  private void selectLocationProvider ()
  {
    if (PlayServicesUtils.isPlayServicesAvailable (this))
    {
      createPlayServicesProvider ();
    }
    else
    {
      createLegacyProvider ();
    }
  }
  
  private void startLocationUpdates ()
  {
    if (LocationService.locationProvider != null)
    {
      LocationService.locationProvider.start();
    }
  }
  
  private void stopLocationUpdates ()
  {
    if (LocationService.locationProvider != null)
    {
      LocationService.locationProvider.stop();
    }
    // Cleared so getLastLocation returns null once the service is destroyed.
    LocationService.locationProvider = null;
  }
  
  private static Location currentLocation ()
  {
    Location currentLocation = null;
    if (LocationService.locationProvider != null)
    {
      currentLocation = LocationService.locationProvider.getLocation();
    }
    return currentLocation;
  }
  
  @Override
  public void onCreate ()
  {
    super.onCreate ();
    selectLocationProvider ();
    startLocationUpdates ();
  }
  
  @Override
  public void onDestroy ()
  {
    stopLocationUpdates ();
    super.onDestroy ();
  }
  
  public static Location getLastLocation ()
  {
    return currentLocation ();
  }
}
