package app.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.protocol.seedtest.SeedTestProtocol;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.Handheld;
import standin.SpeedModulePeer;

/**
 * The module speed test from the SDK calls, through each link to the module stand-in: the phone
 * as TCP server (SpeedProcess) and the AP box with the phone as TCP client (SpeedTestAPBox); the
 * serial link is in SerialModuleLinkTest (each power-off waits the module's countdown in real time).
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedModuleLinksTest {

    /** What the speed-test screen is told. */
    static class Screen extends SpeedTestOpenApi.UICallback {
        final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();

        public void ReportTest(int msg, String str) {
            events.add(msg + " " + str);
        }

        public void speedTestResultReport(int msg, SpeedTestOpenApi.SpeedTestResult result) {
            events.add("result " + msg + " " + (result == null ? "" : result.speedResult));
        }

        public void powerOffReport() {
            events.add("off");
        }

        public void speedModulePropertyReport(SpeedTestOpenApi.SpeedModuleProperty property) {
            events.add("module " + property.getRegion() + " " + property.getSpeedModuleMac());
        }

        /**
         * The next event that starts with prefix; the ones before it are passed over. The main
         * looper runs meanwhile (the links' handlers live on it).
         */
        String next(String prefix) throws InterruptedException {
            for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                String event = events.poll(50, TimeUnit.MILLISECONDS);
                if (event != null && event.startsWith(prefix)) {
                    Thread.sleep(100); // the manager ends its reply (timer) just after it tells the screen
                    return event;
                }
            }
            throw new AssertionError("no '" + prefix + "' event");
        }
    }

    private final Screen screen = new Screen();

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @After
    public void destroy() {
        System.clearProperty("addr.192.168.2.2:15566");
        System.clearProperty("addr.203.0.113.1");
        System.clearProperty("addr.203.0.113.1:15566");
        SpeedTestOpenApi.destroySpeedManager();
        SeedTestProtocol.protocolObj = null; // the AP box's manager leaves its handler for the process
    }

    /** Property report, net set, start, running and final results, stop. */
    static void test(SpeedModulePeer peer, Screen screen) throws Exception {
        assertEquals("module 510000 " + peer.mac, screen.next("module"));
        assertTrue(SpeedTestOpenApi.setNetWork(SpeedTestOpenApi.getParamToStaticIP(
                "192.168.10.20", "192.168.10.1", "255.255.255.0", "114.114.114.114")));
        assertEquals("114 null", screen.next("11"));
        assertEquals("255.255.255.0", peer.netConfig.get("staticMask").getAsString());
        assertEquals("192.168.10.1", peer.netConfig.get("staticGateway").getAsString());

        assertTrue(SpeedTestOpenApi.startSpeedTest(new SpeedTestOpenApi.NetSpeedTestConfigBean("{\"testtime\":2}")));
        assertTrue(screen.next("result 0 ").contains("currentSpeed"));
        assertTrue(screen.next("result 10 ").contains("downAvgSpeed")); // the end report of 四川电信's form

        SpeedTestOpenApi.stopSpeedTest();
        assertEquals("result 168 stop", screen.next("result 168"));
    }

    /** The module dials the phone's server until the phone, once it has set its address, listens. */
    public static void dial(SpeedModulePeer peer, int port) {
        new Thread(() -> {
            for (int i = 0; i < 150; i++) {
                try {
                    peer.connect("127.0.0.1", port);
                    return; // the phone closed the link
                } catch (ConnectException notYet) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        return;
                    }
                } catch (IOException closed) {
                    return;
                }
            }
        }).start();
    }

    /** The handheld's speed manager, powering its module, listens for it on a free port, which is returned. */
    private int listening() throws Exception {
        Handheld.boot("ST-4");
        int port = freePort();
        System.setProperty("addr.192.168.2.2:15566", String.valueOf(port)); // the phone's server, where the module dials
        SpeedTestOpenApi.InitSpeedManager(SuperModuleConst.ProcessEnum.SpeedProcess);
        SpeedTestOpenApi.initSpeedModule(screen);
        return port;
    }

    @Test
    public void throughTheServerPort() throws Exception {
        int port = listening();
        SpeedModulePeer peer = new SpeedModulePeer();
        dial(peer, port);
        test(peer, screen);
        assertTrue(peer.time.matches("\\d{14}"));
        assertEquals(SpeedTestOpenApi.getIMEI(), peer.meid);

        SpeedTestOpenApi.transparentTransfer(new org.json.JSONObject("{\"query\":\"agency\"}"));
        assertEquals("116 {\"query\":\"agency\"}", screen.next("116"));
        SpeedTestOpenApi.askRegionAndVer();
        assertEquals("17 无须升级", screen.next("17"));

        assertTrue(SpeedTestOpenApi.destroySpeedModule(1));
        assertEquals("off", screen.next("off"));
    }

    /** A module whose protocol is newer than the app's: the screen is told the app must be upgraded first. */
    @Test
    public void aNewerModuleAsksForAnAppUpgrade() throws Exception {
        int port = listening();
        SpeedModulePeer peer = new SpeedModulePeer();
        peer.version = 2;
        dial(peer, port);
        assertEquals("0 发现最新版本，请连接3G或wifi进行升级，不升级应用将无法使用！", screen.next("0 "));
        assertTrue(SpeedTestOpenApi.destroySpeedModule(1));
    }

    @Test
    public void throughTheApBox() throws Exception {
        Handheld.boot("ST-4");
        SpeedModulePeer box = new SpeedModulePeer();
        box.protocolClass = 5;
        box.version = 0;
        ServerSocket server = new ServerSocket(0);
        System.setProperty("addr.203.0.113.1", "127.0.0.1");
        System.setProperty("addr.203.0.113.1:15566", String.valueOf(server.getLocalPort()));
        new Thread(() -> {
            try (Socket link = server.accept()) {
                box.serve(link.getInputStream(), link.getOutputStream());
            } catch (Exception closed) {
                // the phone closed the link
            }
        }).start();
        SpeedTestOpenApi.InitSpeedManager(SuperModuleConst.ProcessEnum.SpeedTestAPBox);
        SpeedTestOpenApi.initSpeedModule(screen);
        test(box, screen);
        assertTrue(box.time.matches("\\d{14}"));

        assertTrue(SpeedTestOpenApi.destroySpeedModule(0));
        server.close();
    }

    /** Powering off a module that was never powered on returns at once (it waited forever for a power-on). */
    @Test
    public void powerOffBeforePowerOnReturns() throws Exception {
        Handheld.boot("ST-4");
        System.setProperty("addr.192.168.2.2:15566", String.valueOf(freePort()));
        SpeedTestOpenApi.InitSpeedManager(SuperModuleConst.ProcessEnum.SpeedProcess);
        FutureTask<Boolean> powerOff = new FutureTask<>(() -> SpeedTestOpenApi.destroySpeedModule(1));
        Thread caller = new Thread(powerOff);
        caller.setDaemon(true);
        caller.start();
        assertFalse(powerOff.get(10, TimeUnit.SECONDS));
    }

    /** A module whose region number is not a plain number is still reported (it crashed the frame parser). */
    @Test
    public void aRegionThatIsNotANumberIsStillReported() throws Exception {
        int port = listening();
        SpeedModulePeer peer = new SpeedModulePeer();
        peer.protocolClass = 6;
        peer.version = 0;
        peer.region = "A1";
        dial(peer, port);
        assertEquals("module A1 " + peer.mac, screen.next("module"));
        assertTrue(SpeedTestOpenApi.destroySpeedModule(1));
    }
}
