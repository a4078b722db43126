package com.ralvivan.speedtest.pdaself.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralvivan.speedtest.banana.SpeedTest.dialog.NetworkSettingsDialog;
import com.ralvivan.speedtest.banana.SpeedTest.format.RegionControl;
import com.ralvivan.speedtest.pdaself.result.SpeedResult;
import com.ralvivan.speedtest.pdaself.result.TestResult;
import com.ralvivan.speedtest.pdaself.task.ProgressListener;
import com.ralvivan.speedtest.pdaself.task.SpeedController;
import com.ralvivan.speedtest.util.Prefs;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.HandheldApplication;
import standin.HttpSpeedPeer;
import com.ralvivan.speedtest.pdaself.HttpSpeedPeers;

/**
 * The PDA speed test of the regions without a platform (the factory test, 999999 and others), from the settings
 * dialog's JSON to the final result and a stop, against the HTTP speed stand-in (2 MB/s per connection): the base
 * class downloads and uploads and reports each second; 陕西电信 from its dialog's own server address. Its Screen is
 * what the other region testers' tests watch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HandheldApplication.class, instrumentedPackages = "com.ralvivan.speedtest.pdaself")
public class RegionTestersTest {

    private static final String[] ADDRESSES = {"http://203.0.113.41:2011"};
    private static HttpSpeedPeer peer;

    /** What the screen gets: each state with the texts it shows. */
    public static final class Screen implements ProgressListener {
        final List<Integer> states = new ArrayList<>();
        final List<String> texts = new ArrayList<>();

        @Override
        public synchronized void onProgress(int state, TestResult result, SpeedResult detail) {
            states.add(state);
            texts.add(result.speedText + "|" + result.downloadText + "|" + result.summary + "|" + result.message
                    + "|" + result.detail);
        }

        /**
         * Waits for a state, letting the main looper deliver the running results meanwhile. The testers'
         * clock (Robolectric's: their package is instrumented) runs five times as fast as the real one.
         */
        public String await(int state, int seconds) throws InterruptedException {
            for (int tick = 0; tick < seconds * 10; tick++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                synchronized (this) {
                    int at = states.indexOf(state);
                    if (at >= 0) {
                        return texts.get(at);
                    }
                }
                Thread.sleep(100);
            }
            throw new AssertionError("no state " + state + " in " + states + " " + texts);
        }
    }

    @BeforeClass
    public static void startPeer() throws Exception {
        peer = HttpSpeedPeers.start(ADDRESSES);
    }

    @AfterClass
    public static void stopPeer() {
        HttpSpeedPeers.stop(peer, ADDRESSES);
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static float mbps(String text) {
        return Float.parseFloat(text.replaceAll("(?s).*?([0-9]+\\.[0-9]+) Mbps.*", "$1"));
    }

    /**
     * 2 connections at 2 MB/s, counted by the base with its 1.051 factor, are 34 Mbps (1024 based) a real
     * second; the testers' seconds run up to five times as fast
     */
    static void assertTwoConnections(String text) {
        float speed = mbps(text);
        assertTrue(text, speed > 2 && speed < 45);
    }

    static JSONObject settings(String... pairs) throws Exception {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            json.put(pairs[i], pairs[i + 1]);
        }
        return json;
    }

    @Test
    public void factoryTestDownloadsThenUploadsTheDialogsAddressesAndStops() throws Exception {
        SpeedController tester = new SpeedTestTask4(context());
        Screen screen = new Screen();
        tester.parseConfig(settings("url", peer.origin() + "/download", "upUrl", peer.origin() + "/upload",
                "threadnumber", "2", "threadNumberUp", "2", "testtime", "15"), screen);
        String running = screen.await(0, 15);
        assertTrue(running, Float.parseFloat(running.split("\\|")[0]) > 0);
        screen.await(2, 15);
        screen.await(1, 15);
        String done = screen.await(10, 20);
        assertTwoConnections(done.split("\\|")[1]);
        assertTwoConnections(done.split("\\|")[2]);

        Screen stopped = new Screen();
        tester.parseConfig(settings("url", peer.origin() + "/download", "upUrl", "", "threadnumber", "2",
                "threadNumberUp", "2", "testtime", "30"), stopped);
        stopped.await(0, 15);
        tester.reset();
        assertEquals("测速已主动停止", stopped.await(168, 10).split("\\|")[3]);
    }

    @Test
    public void shaanxiTelecomDownloadsFromTheServerItsDialogNames() throws Exception {
        Prefs.putPrefInt(context(), "threadnumber", 2);
        Prefs.putPrefInt(context(), "testtime", 15);
        RegionControl.loadRegionNo(context(), "610000"); // as the start screen does: its region's tester
        Screen screen = new Screen();
        RegionControl.ACTIVE_HANDLER.parseConfig(new NetworkSettingsDialog(context(), 0, null, null).buildParams(), screen);
        assertTwoConnections(screen.await(10, 20).split("\\|")[1]);
    }

    @Test
    public void factoryTestWithMoreThreadsThanThePoolStillFinishes() throws Exception {
        Screen screen = new Screen();
        new SpeedTestTask4(context()).parseConfig(settings("url", peer.origin() + "/download", "upUrl", "",
                "threadnumber", "12", "threadNumberUp", "2", "testtime", "15"), screen);
        screen.await(0, 15);
        screen.await(10, 20);
    }

    @Test
    public void factoryTestUploadsAgainWhenBothAddressesComeBack() throws Exception {
        SpeedController tester = new SpeedTestTask4(context());
        Screen downloadOnly = new Screen();
        tester.parseConfig(settings("url", peer.origin() + "/download", "upUrl", "", "threadnumber", "2",
                "threadNumberUp", "2", "testtime", "15"), downloadOnly);
        downloadOnly.await(10, 20);
        Screen both = new Screen();
        tester.parseConfig(settings("url", peer.origin() + "/download", "upUrl", peer.origin() + "/upload",
                "threadnumber", "2", "threadNumberUp", "2", "testtime", "15"), both);
        both.await(1, 30);
        both.await(10, 20);
    }
}
