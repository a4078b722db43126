package com.ralvivan.speedtest.banana.SpeedTest;

import static com.ralvivan.speedtest.location.LocationHelperTest.fix;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.ralvivan.speedtest.location.LocationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SCHYDialPlateActivityTest {

    /** While the screen shows, each location fix is shown as a toast; once it is paused, none. */
    @Test
    public void showsLocationFixesWhileShown() throws Exception {
        Field instance = LocationHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        ActivityController<SCHYDialPlateActivity> screen = Robolectric.buildActivity(SCHYDialPlateActivity.class).setup();
        locations.simulateLocation(fix(30.66));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("经度：104.06\n纬度：30.66", ShadowToast.getTextOfLatestToast());

        screen.pause();
        ShadowToast.reset();
        locations.simulateLocation(fix(30.67));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        screen.stop().destroy();
    }
}
