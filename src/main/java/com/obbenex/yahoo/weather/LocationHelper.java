package com.obbenex.yahoo.weather;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Implements a Location Listener for determining current location latitude and
 * longitude
 */
public final class LocationHelper {

    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Updates come only from the network provider.
     */
    private String provider = LocationManager.NETWORK_PROVIDER;
    /**
     * Held weakly, so a collected callback stops receiving locations.
     */
    private WeakReference<LocationCallback> callback;

    /**
     * Callback for letting code know when a location has been found and its latitude and longitude
     */
    public interface LocationCallback {
        public void onLocationFound(Location location);
    }


    public LocationHelper() {
    }

    public final void setCallback(LocationCallback callback1) {
        callback = new WeakReference<LocationCallback>(callback1);
    }

    /*
     * Requests location updates from the network provider
     */
    public final void startLocationUpdates(Context context) {

        // Obtain and register a LocationListener to obtain the current location
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Define a listener
        locationListener = new LocationListener() {
            private Location lastLocation;

            @Override
            public final void onLocationChanged(Location location) {
                // Compare the new location against the last known one and
                // save it as lastLocation if deemed reliable and accurate enough
                lastLocation = locationManager.getLastKnownLocation(provider);

                boolean locationIsReliable = NearestClosestLocation(location, lastLocation);

                if (locationIsReliable) {
                    lastLocation = location;
                }

                Log.e("LocationHelper", location.getLatitude() + " " + location.getLongitude());

                // The callback receives every update, whatever the reliability check decided.
                if (callback != null && callback.get() != null)
                    callback.get().onLocationFound(location);

            }

            @Override
            public final void onProviderDisabled(String provider) {
                Log.e("LocationHelper", provider);
            }

            @Override
            public final void onProviderEnabled(String provider) {
                Log.e("LocationHelper", provider);
            }

            @Override
            public final void onStatusChanged(String provider, int status, Bundle extras) {
                Log.e("LocationHelper", provider);
            }
        };

        try {
            // A minTime and minDistance of 0 deliver updates as often as the provider sends them.
            // Failures such as a missing location permission are only logged, and no callback
            // follows.
            locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
        } catch (Exception e) {
            Log.e("LocationHelper", e.getMessage());
        }
    }

    /*
     * A convenience method for stopping location updates
     */
    public final void stopLocationUpdates() {
        // Does nothing if startLocationUpdates was never called.
        if (locationManager != null && locationListener != null)
            locationManager.removeUpdates(locationListener);
    }

    /*
     * Determines whether one Location reading is better than the current
     * Location fix
     *
     * @param location The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare
     * the new one
     */
    private boolean NearestClosestLocation(Location location,
                                           Location currentBestLocation) {
        // 1000 * 60 * 60 = 3,600,000 ms.
        final int ONE_HOUR = 1000 * 60 * 60;

        boolean isBetter = false;

        if (currentBestLocation == null) {
            // A new location is always better than no location
            isBetter = true;
        } else {
            // Check whether the new location fix is newer or older
            final long timeDelta = location.getTime() - currentBestLocation.getTime();
            final boolean isSignificantlyNewer = timeDelta > ONE_HOUR;
            final boolean isSignificantlyOlder = timeDelta < -ONE_HOUR;
            final boolean isNewer = timeDelta > 0;

            if (isSignificantlyNewer) {
                // If it's been more than an hour since the current location,
                // use the new location because the user has likely moved.
                isBetter = true;
            } else if (isSignificantlyOlder) {
                // If the new location is more than an hour older, it must be worse
                isBetter = false;
            } else {
                // Check whether the new location fix is more or less accurate
                final int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                final boolean isLessAccurate = accuracyDelta > 0;
                final boolean isMoreAccurate = accuracyDelta < 0;
                // Worse by more than 200 meters.
                final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                final boolean isFromSameProvider;
                // Two null providers count as the same provider. A null on only one side counts as
                // different.
                if (location.getProvider() == null) {
                    isFromSameProvider = currentBestLocation.getProvider() == null;
                } else {
                    isFromSameProvider = location.getProvider().equals(currentBestLocation.getProvider());
                }

                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    isBetter = true;
                } else if (isNewer && !isLessAccurate) {
                    isBetter = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    isBetter = true;
                }

            }
        }

        return isBetter;
    }

} // class LocationHelper end
