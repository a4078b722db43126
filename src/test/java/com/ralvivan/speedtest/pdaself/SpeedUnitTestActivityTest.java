package com.ralvivan.speedtest.pdaself;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvivan.speedtest.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.HandheldApplication;
import standin.HttpSpeedPeer;

/**
 * The developer's speed-unit screen (Kotlin): its buttons start and stop the base class's download (8
 * connections) and upload (1 connection) against the HTTP speed stand-in; their results go to the app's log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HandheldApplication.class, instrumentedPackages = "com.ralvivan.speedtest.pdaself")
public class SpeedUnitTestActivityTest {

    private static final String[] ADDRESSES = {"http://203.0.113.10:9000", "http://192.168.15.200:8080"};
    private static HttpSpeedPeer peer;

    @BeforeClass
    public static void startPeer() throws Exception {
        peer = HttpSpeedPeers.start(ADDRESSES);
    }

    @AfterClass
    public static void stopPeer() {
        HttpSpeedPeers.stop(peer, ADDRESSES);
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int tick = 0; tick < 100 && !condition.getAsBoolean(); tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("no " + what);
        }
    }

    private static void awaitTransfers(int count) throws InterruptedException {
        await(count + " transfers", () -> peer.transfers.get() == count);
    }

    /** a running result of the unit's callback, in the app's log under the screen's tag */
    private static void awaitLogged(String state) throws InterruptedException {
        await(state + " in the log", () -> ShadowLog.getLogs().stream().anyMatch(line -> line.tag.endsWith("SpeedUnitTest")
                && line.msg.contains("errMsg->测速中, " + state + ", startTest: result->")));
    }

    @Test
    public void buttonsStartAndStopTheDownloadAndTheUpload() throws Exception {
        SpeedUnitTestActivity screen = Robolectric.buildActivity(SpeedUnitTestActivity.class).setup().get();
        screen.findViewById(R.id.btnStartDown).performClick();
        awaitTransfers(8);
        awaitLogged("state->0x0");
        screen.findViewById(R.id.btnStopDown).performClick();
        awaitTransfers(0);
        screen.findViewById(R.id.btnStartUp).performClick();
        awaitTransfers(1);
        awaitLogged("state->0x1");
        screen.findViewById(R.id.btnStopUp).performClick();
        awaitTransfers(0);
    }
}
