package b.d.v.s.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.transport.ConnectionListener;

import com.ralvivan.support.util.WifiConnector.WifiCipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.Handheld;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The ONU's telnet shell over the box's Wi-Fi or the handheld's LAN port (192.168.2.1:23 pointed at a peer here). */
@RunWith(RobolectricTestRunner.class)
public class ShellSessionTest {
    private static final long IDLE = 1000;
    private ServerSocket onu;
    private final LinkedBlockingQueue<String> commands = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final ConnectionListener listener = new ConnectionListener() {
        public void onIdle() { events.add("idle"); }
        public void onError(Exception e) { events.add("error"); }
        public void onMessage(Object message) { }
        public void onOpened() { events.add("opened"); }
        public void onSent(Object message) { }
        public void onCreated() { }
        public void onClosed() { events.add("closed"); }
    };

    /** A shell that skips telnet negotiation, answers each line, and sends its prompt a moment after the output; "exit" closes it. */
    private void serve(Socket shell) throws Exception {
        InputStream in = shell.getInputStream();
        OutputStream out = shell.getOutputStream();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            if (b == 0xFF) {
                in.read();
                in.read();
            } else if (b == '\n') {
                String command = line.toString().trim();
                line.reset();
                commands.add(command);
                if (command.equals("exit")) {
                    break;
                }
                out.write(("output of " + command + "\r\n").getBytes());
                out.flush();
                Thread.sleep(300);
                out.write("/ # ".getBytes());
                out.flush();
            } else {
                line.write(b);
            }
        }
        shell.close();
    }

    @Before
    public void setUp() throws Exception {
        onu = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        System.setProperty("addr.192.168.2.1", "127.0.0.1");
        System.setProperty("addr.192.168.2.1:23", String.valueOf(onu.getLocalPort()));
        Thread peer = new Thread(() -> {
            try {
                while (true) {
                    serve(onu.accept());
                }
            } catch (Exception closed) {
                // the test is over
            }
        });
        peer.setDaemon(true);
        peer.start();
        // the box's access point is in range and the handheld joins it
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("ST116-A1B2", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -40, 2412)));
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("\"ST116-A1B2\"");
        shadowOf(wifi).setConnectionInfo(joined);
    }

    @After
    public void tearDown() throws Exception {
        onu.close();
        System.clearProperty("addr.192.168.2.1");
        System.clearProperty("addr.192.168.2.1:23");
    }

    private WifiSession open(boolean keepAlive) throws Exception {
        WifiSession session = WifiSession.create(RuntimeEnvironment.getApplication(), WifiCipher.WIFICIPHER_WPA,
                "ST116-A1B2", "12345678", keepAlive);
        Field idle = ShellSession.class.getDeclaredField("idleTimeoutMillis");
        idle.setAccessible(true);
        idle.setLong(session, IDLE); // 20 s on the handheld
        session.addListener(listener);
        session.openStream();
        assertTrue(session.isConnected());
        session.reconnect();
        return session;
    }

    @Test
    public void runsCommandsUpToThePromptLogsOutLogsInAgainAndCloses() throws Exception {
        WifiSession session = open(false);
        assertTrue(session.isOpen());
        session.writeString("cat /proc/version");
        assertTrue(session.readUntilMarker(5000, "/ #").startsWith("output of cat /proc/version\r\n/ #"));
        assertEquals("cat /proc/version", commands.poll(20, TimeUnit.SECONDS));

        session.reset();
        session.reconnect();
        session.writeString("pon_status");
        assertTrue(session.readUntilMarker(5000, "/ #").startsWith("output of pon_status\r\n/ #"));

        session.disconnect();
        assertTrue(events.contains("closed"));
        session.reset();
    }

    @Test
    public void tellsItsListenersWhenTheShellClosesTheLink() throws Exception {
        WifiSession session = open(false);
        session.writeString("exit");
        String event;
        do {
            event = events.poll(10, TimeUnit.SECONDS);
        } while (event != null && !event.equals("error"));
        assertEquals("error", event);
        session.reset();
    }

    @Test
    public void setsTheLanPortUpForTheOnuAndRunsACommand() throws Exception {
        Handheld.boot("ST-4");
        LanSession session = new LanSession();
        session.addListener(listener);
        assertFalse(session.isConnected());
        session.openStream();
        assertTrue(session.isConnected()); // eth0 is 192.168.2.2/24, gateway and DNS the ONU
        session.reconnect();
        session.writeString("cat /proc/version");
        assertTrue(session.readUntilMarker(5000, "/ #").startsWith("output of cat /proc/version\r\n/ #"));
        session.reset();
        session.disconnect();
        assertFalse(session.isConnected());
    }

    @Test
    public void tellsItsListenersWhenTheShellHasBeenIdle() throws Exception {
        long start = System.currentTimeMillis();
        WifiSession session = open(true);
        String event;
        do {
            event = events.poll(10, TimeUnit.SECONDS);
        } while (event != null && !event.equals("idle"));
        assertEquals("idle", event);
        assertTrue(System.currentTimeMillis() - start >= IDLE);
        session.reset();
    }
}
