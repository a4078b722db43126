package com.ralvivan.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ralvivan.speedtest.banana.MultipleFunctionSelectActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.ServerSocket;

import standin.HandheldApplication;

/**
 * "Start the app": boots the handheld stand-in (-Dhandheld.model, default ST-P009) and the manifest's
 * Application, starts the manifest's launcher (or the screen named by -Dlaunch.activity=fully.qualified.Name)
 * and writes a screenshot to target/screenshots/NAME.png.
 *
 *   mvn -q test -Dtest=LaunchAppTest
 *   mvn -q test -Dtest=LaunchAppTest -Dlaunch.activity=com.ralvivan.speedtest.banana.TwoCodeActivity
 *   mvn -q test -Dtest=LaunchAppTest -Dlaunch.qualifiers=w411dp-h891dp-xxhdpi
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HandheldApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchAppTest {
    private static final String DEVICE_INFO = "addr.http://update.vendor.example:8080";

    @After
    public void forgetTheDeviceInfoServer() {
        System.clearProperty(DEVICE_INFO);
    }

    @Test
    public void startApp() throws Exception {
        // the vendor's device-info server is not here: its address is a closed port of this machine
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty(DEVICE_INFO, "http://127.0.0.1:" + free.getLocalPort());
        }
        RuntimeEnvironment.setQualifiers(System.getProperty("launch.qualifiers", "w360dp-h640dp-xhdpi"));

        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SpeedTestApplication);

        Intent intent;
        String named = System.getProperty("launch.activity", "");
        if (named.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertNotNull("no LAUNCHER activity in the manifest", intent);
        } else {
            intent = new Intent().setClassName(app, named);
        }
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();

        if (activity instanceof MultipleFunctionSelectActivity) {
            // the region lookup runs on the app's executor and then sets the screen's title
            TextView title = ((MultipleFunctionSelectActivity) activity).versionTipText;
            for (int i = 0; i < 100 && !title.getText().toString().equals("工厂版本PDA测速"); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("工厂版本PDA测速", title.getText().toString());
        }
        File png = new File(System.getProperty("screenshot.dir", "target/screenshots"),
                activityClass.getSimpleName() + ".png");
        Screenshots.capture(activity, png);
        System.out.println("Started " + activityClass.getName() + "; screenshot: " + png.getAbsolutePath());
        assertTrue(png.length() > 0);
    }
}
