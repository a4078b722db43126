package com.ralvivan.speedtest.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.Handheld;
import standin.UpdateServer;

/**
 * The app update against the update server stand-in: the check (nothing newer, a newer version), the
 * download with progress and the install through the FileProvider, and a download that fails.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkUpdateManagerTest {

    /** The update screen's handler: what the manager reports to it. */
    static class Screen extends Handler {
        final LinkedBlockingQueue<Message> messages = new LinkedBlockingQueue<>();

        Screen(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }

        /** The next message of this code; the ones before it are passed over. */
        Message next(int what) throws InterruptedException {
            for (Message m; (m = messages.poll(15, TimeUnit.SECONDS)) != null; ) {
                if (m.what == what) {
                    return m;
                }
            }
            throw new AssertionError("no message " + what);
        }
    }

    /**
     * FileProvider keeps the folders of its first use in a static cache, while Robolectric gives each test new
     * ones: each test starts with the cache empty, as an app's process does.
     */
    public static void freshFileProvider() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UpdateServer server;
    private String origin;
    private HandlerThread thread;
    private Screen screen;
    private Activity activity;
    private ApkUpdateManager manager;

    @Before
    public void start() throws Exception {
        freshFileProvider();
        Handheld.boot("ST-4");
        server = new UpdateServer(folder.getRoot());
        origin = "http://127.0.0.1:" + server.start(0);
        System.setProperty("addr.http://update.example:8080", origin);
        thread = new HandlerThread("screen");
        thread.start();
        screen = new Screen(thread.getLooper());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new ApkUpdateManager(activity, activity, screen);
    }

    @After
    public void stop() {
        System.clearProperty("addr.http://update.example:8080");
        server.stop();
        thread.quit();
    }

    private void release(String lines) throws Exception {
        Files.write(new File(folder.getRoot(), "release.properties").toPath(), lines.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void nothingNewerEndsTheCheck() throws Exception {
        manager.requestApkUpdate("Giga327");
        assertEquals(1, screen.next(ApkUpdateManager.MSG_APK_NO_UPDATE).arg1);
        assertEquals("dslapk", server.asks.get(0).get("region113_type"));
        assertEquals("1.06.08.41", server.asks.get(0).get("ver"));
        assertEquals(Handheld.IMEI, server.asks.get(0).get("meid"));

        release("dslapk.Giga327.version=1.06.08.41\ndslapk.Giga327.files=app.apk\n");
        Files.write(new File(folder.getRoot(), "app.apk").toPath(), new byte[10]);
        manager.requestApkUpdate("Giga327");
        assertEquals(1, screen.next(ApkUpdateManager.MSG_APK_NO_UPDATE).arg1);
    }

    @Test
    public void aNewerVersionIsDownloadedAndInstalled() throws Exception {
        byte[] apk = new byte[20000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        Files.write(new File(folder.getRoot(), "app.apk").toPath(), apk);
        release("dslapk.Giga327.version=1.06.09.01\ndslapk.Giga327.files=app.apk\ndslapk.Giga327.info=faster;fixes\n");
        manager.requestApkUpdate("Giga327");
        Bundle offer = screen.next(ApkUpdateManager.MSG_APK_UPDATE_AVAILABLE).getData();
        assertEquals(apk.length, offer.getLong("fileSize"));

        manager.showUpdateDialog(offer.getString("updateInfo"), offer.getString("downloadUrl"), offer.getLong("fileSize"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("faster\r\nfixes\r\n", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.next(ApkUpdateManager.MSG_APK_DOWNLOAD_START);
        assertTrue(screen.next(ApkUpdateManager.MSG_APK_PROGRESS).arg1 > 0);
        screen.next(ApkUpdateManager.MSG_APK_DOWNLOAD_DONE);
        String path = ApkDownloadThread.getApkCacheDir(activity, "Bigspeedtest.apk");
        assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));

        ApkDownloadThread.installApk(activity, path);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.ralvivan.speedtest.banana.provider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aFailedDownloadIsReported() throws Exception {
        new ApkDownloadThread(screen, origin + "/files/gone.apk", 100, activity).start();
        screen.next(ApkUpdateManager.MSG_APK_DOWNLOAD_FAILED);
    }

    @Test
    public void anOlderVersionOnTheServerEndsTheCheck() throws Exception {
        Files.write(new File(folder.getRoot(), "app.apk").toPath(), new byte[10]);
        release("dslapk.Giga327.version=1.06.08.40\ndslapk.Giga327.files=app.apk\n");
        manager.requestApkUpdate("Giga327");
        assertEquals(1, screen.next(ApkUpdateManager.MSG_APK_NO_UPDATE).arg1);
    }

    @Test
    public void anEmptyAnswerEndsTheCheck() throws Exception {
        manager.handleUpdateResponse(ApkUpdateManager.RESULT_OK, "");
        assertEquals(1, screen.next(ApkUpdateManager.MSG_APK_NO_UPDATE).arg1);
    }
}
