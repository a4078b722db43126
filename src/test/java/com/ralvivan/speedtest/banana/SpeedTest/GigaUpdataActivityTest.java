package com.ralvivan.speedtest.banana.SpeedTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.ftp.ApkDownloadThread;
import com.ralvivan.speedtest.ftp.ApkUpdateManagerTest;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.speedtest.util.SpeedTestConfig;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.Handheld;
import standin.UpdateServer;

/**
 * The update screen against the update server stand-in: a newer app found, downloaded and handed to the
 * installer; on a module handheld, nothing newer for the app and the module firmware already current.
 */
@RunWith(RobolectricTestRunner.class)
public class GigaUpdataActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UpdateServer server;
    private ActivityController<GigaUpdataActivity> controller;
    private GigaUpdataActivity screen;

    @Before
    public void start() throws Exception {
        ApkUpdateManagerTest.freshFileProvider();
        Handheld.boot("ST-4");
        server = new UpdateServer(folder.getRoot());
        System.setProperty("addr.update.example", "127.0.0.1");
        System.setProperty("addr.http://update.example:8080", "http://127.0.0.1:" + server.start(0));
    }

    @After
    public void stop() {
        controller.destroy();
        System.clearProperty("addr.update.example");
        System.clearProperty("addr.http://update.example:8080");
        server.stop();
    }

    private void open() {
        controller = Robolectric.buildActivity(GigaUpdataActivity.class).setup();
        screen = controller.get();
    }

    /** Lets the UI thread take the workers' reports until the condition holds. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int waited = 0; !condition.getAsBoolean(); waited += 20) {
            assertTrue("timed out", waited < 20000);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private String log() {
        return ((TextView) screen.findViewById(R.id.speed_wifiupdate_state)).getText().toString();
    }

    @Test
    public void aNewerAppIsDownloadedAndInstalled() throws Exception {
        SpeedTestConfig.deviceSpeedType = SpeedTestOpenApi.checkDeviceSpeedType();
        byte[] apk = new byte[30000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 3);
        }
        Files.write(new File(folder.getRoot(), "app.apk").toPath(), apk);
        Files.write(new File(folder.getRoot(), "release.properties").toPath(),
                "dslapk.Giga327.version=1.06.09.01\ndslapk.Giga327.files=app.apk\n".getBytes());
        open();

        screen.findViewById(R.id.speed_wifiupdate_button).performClick();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "版本更新说明".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        until(() -> (install[0] = shadowOf(screen).getNextStartedActivity()) != null);

        assertTrue(log().contains("测速apk下载完成"));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("com.ralvivan.speedtest.banana.provider", install[0].getData().getAuthority());
        assertArrayEquals(apk, Files.readAllBytes(new File(ApkDownloadThread.getApkCacheDir(screen, "Bigspeedtest.apk")).toPath()));
    }

    @Test
    public void onAModuleHandheldTheFirmwareIsCheckedToo() throws Exception {
        SpeedTestConfig.deviceSpeedType = SpeedTestOpenApi.DeviceSpeedType.GEQ;
        Files.write(new File(folder.getRoot(), "senterspeed").toPath(), "speed program 1.3\n".getBytes());
        Files.write(new File(folder.getRoot(), "release.properties").toPath(),
                ("dslapk.Giga327.version=1.06.08.41\ndslapk.Giga327.files=senterspeed\n"
                        + "dslejz.Giga327.version=1.3\ndslejz.Giga327.files=senterspeed\n").getBytes());
        open();
        Prefs.putPrefString(screen, "speetSoftVer", "Ver1.3");

        screen.findViewById(R.id.speed_wifiupdate_button).performClick();
        until(() -> log().contains("升级检测完成"));
        assertTrue(log().contains("测速apk未检测到升级"));
        assertTrue(log().contains("二进制文件下载成功"));
        assertTrue(log().endsWith("升级检测完成，apk无须升级，模块程序无须升级"));
        assertEquals(2, server.asks.size());
    }
}
