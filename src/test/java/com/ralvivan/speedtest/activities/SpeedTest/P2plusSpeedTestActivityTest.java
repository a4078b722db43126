package com.ralvivan.speedtest.activities.SpeedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;

import app.gather.GatherProxy;
import app.gather.GatherStub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.ConnectException;
import java.time.Duration;

import standin.Handheld;
import standin.SpeedModulePeer;
import standin.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class P2plusSpeedTestActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The screen checks for an app update first; with nothing newer it powers the module, which then links up. */
    @Test
    public void updateCheckThenTheModule() throws Exception {
        Handheld.boot("ST-4");
        GatherStub.getInstance(new GatherStub.ReportListener() {
            @Override
            public void onReport(GatherProxy.Report report) {
            }
        });
        // a fresh app process is on SpeedProcess (an earlier test in this JVM may have left another)
        SuperModuleConst.currentProcess = SuperModuleConst.ProcessEnum.SpeedProcess;
        UpdateServer updates = new UpdateServer(folder.getRoot());
        System.setProperty("addr.http://update.example:8080", "http://127.0.0.1:" + updates.start(0));
        SpeedModulePeer module = new SpeedModulePeer();
        Thread dial = new Thread(() -> {
            // the module dials until the phone listens
            for (int i = 0; i < 300; i++) {
                try {
                    module.connect("127.0.0.1", 15566);
                    return;
                } catch (ConnectException notYet) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                } catch (IOException closed) {
                    return;
                }
            }
        });
        dial.setDaemon(true);
        dial.start();
        ActivityController<P2plusSpeedTestActivity> screen = null;
        try {
            screen = Robolectric.buildActivity(P2plusSpeedTestActivity.class).setup();
            for (int i = 0; i < 300 && module.time == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            }
            assertEquals(1, updates.asks.size());
            assertEquals("Giga327", updates.asks.get(0).get("software_marker"));
            assertNotNull("the module linked up", module.time);
        } finally {
            if (screen != null) {
                screen.pause().stop().destroy();
            }
            SpeedTestOpenApi.destroySpeedManager();
            System.clearProperty("addr.http://update.example:8080");
            updates.stop();
        }
    }
}
