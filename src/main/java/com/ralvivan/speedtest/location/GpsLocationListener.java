/*
 * Adapts Android's LocationListener to LocationCallback: non-null fixes are forwarded, and
 * provider on/off and status events become the integer codes the callback expects.
 */
package com.ralvivan.speedtest.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

public class GpsLocationListener implements LocationListener {
    /**
     * Must be non-null; every event except a null location calls it.
     */
    private LocationCallback callback;

    public GpsLocationListener(LocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLocationChanged(Location location) {
        // LocationHelper passes getLastKnownLocation's result straight in, and that can be null,
        // so null fixes are dropped here.
        if (location != null) {
            callback.onLocationUpdated(location);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Disabled maps to 1 and enabled to 0.
        callback.onProviderStateChanged(1);
    }

    @Override
    public void onProviderEnabled(String provider) {
        callback.onProviderStateChanged(0);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // The raw status goes out first, then a code: OUT_OF_SERVICE gives 2,
        // TEMPORARILY_UNAVAILABLE 3 and AVAILABLE 4; any other status sends only the raw call.
        callback.onProviderStatus(provider,status,extras);
        switch (status) {
            case LocationProvider.OUT_OF_SERVICE:
                callback.onProviderStateChanged(2);
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                callback.onProviderStateChanged(3);
                break;
            case LocationProvider.AVAILABLE:
                callback.onProviderStateChanged(4);
                break;
            default:
                break;
        }
    }
}
