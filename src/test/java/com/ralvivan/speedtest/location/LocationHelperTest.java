package com.ralvivan.speedtest.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    private final List<Location> fixes = new ArrayList<>();

    private final LocationCallback callback = new LocationCallback() {
        @Override
        public void onLocationUpdated(Location location) {
            fixes.add(location);
        }

        @Override
        public void onProviderStateChanged(int state) {
        }

        @Override
        public void onProviderStatus(String provider, int status, Bundle extra) {
        }
    };

    /** A network fix at that latitude, now. */
    public static Location fix(double latitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(104.06);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void networkFixesReachTheCallbackUntilStopped() throws Exception {
        Field instance = LocationHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        LocationHelper helper = LocationHelper.getInstance(activity);

        // network location off: the technician is asked to switch it on
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        helper.requestLocation(callback, true);
        assertEquals("请打开GPS设置", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // on, but no location permission: nothing is asked for
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(30.1));
        helper.requestLocation(callback);
        assertEquals(0, fixes.size());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        helper.requestLocation(callback);
        assertEquals(30.1, fixes.get(0).getLatitude(), 1e-9);

        locations.simulateLocation(fix(30.2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, fixes.size());
        assertEquals(30.2, fixes.get(1).getLatitude(), 1e-9);

        helper.stopUpdates();
        locations.simulateLocation(fix(30.3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, fixes.size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
