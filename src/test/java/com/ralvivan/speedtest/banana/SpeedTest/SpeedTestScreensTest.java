package com.ralvivan.speedtest.banana.SpeedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.ralvivan.speedtest.banana.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

import standin.Handheld;

/**
 * The module speed-test screens on a handheld whose module licence refuses (the licence stays in force:
 * app.auth.AuthModuleManager finds no licensed Q module), so each says so and closes before it drives the module.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestScreensTest {

    private static Activity start(Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("who", 0)).setup().get();
    }

    @Test
    public void withoutALicensedModuleTheSpeedTestScreensSaySoAndClose() throws Exception {
        Handheld.boot("ST-P009");
        Activity blueBall = start(BlueBallSpeedTestActivity.class);
        assertTrue(blueBall.isFinishing());
        assertEquals("该设备未安装千兆速率模块", ShadowToast.getTextOfLatestToast());

        Activity dialPlate = start(DialPlateActivity.class);
        assertTrue(dialPlate.isFinishing());
        // the dial gauge was already loaded from the app's assets
        assertEquals("file:///android_asset/gauge.html",
                shadowOf((WebView) dialPlate.findViewById(R.id.webView)).getLastLoadedUrl());
        try (InputStream gauge = RuntimeEnvironment.getApplication().getAssets().open("gauge.html")) {
            assertTrue(new String(gauge.readAllBytes(), "UTF-8").contains("function setOptionValue(value)"));
        }
    }
}
