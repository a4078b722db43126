package app.comm.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.comm.FrameListener;
import app.transport.DdFrame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The handheld as TCP client of the Wi-Fi AP box (203.0.113.1:15566, pointed at a peer on this machine). */
@RunWith(RobolectricTestRunner.class)
public class TcpTransportTest {
    private final LinkedBlockingQueue<Object[]> notices = new LinkedBlockingQueue<>();
    private final FrameListener listener = (type, length, arg, data) -> notices.add(new Object[]{type, data});

    private static ServerSocket box(int port) throws Exception {
        ServerSocket box = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        System.setProperty("addr.203.0.113.1", "127.0.0.1");
        System.setProperty("addr.203.0.113.1:15566", String.valueOf(box.getLocalPort()));
        return box;
    }

    /** Runs the main looper, where the transport's connect results arrive, until the next notice. */
    private Object[] nextNotice() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object[] notice = notices.poll(20, TimeUnit.MILLISECONDS);
            if (notice != null) {
                return notice;
            }
        }
        throw new AssertionError("no notice from the transport");
    }

    /**
     * Waits for the transport's threads to end: a failed connect thread and a stopping reader still change the
     * transport's shared state after they have reported.
     */
    private static void awaitTransportThreads() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(TcpTransport.class.getName() + "$")) {
                thread.join(5000);
            }
        }
    }

    @After
    public void clearAddress() {
        System.clearProperty("addr.203.0.113.1");
        System.clearProperty("addr.203.0.113.1:15566");
    }

    @Test
    public void connectsToTheBoxExchangesFramesAndCloses() throws Exception {
        ServerSocket box = box(0);
        TcpTransport transport = new TcpTransport(listener, 15566);
        Socket link = box.accept();
        link.setSoTimeout(20000);
        byte[] property = DdFrame.of(0xA9, "{\"param\":{\"apSsid\":\"box\"}}".getBytes());
        link.getOutputStream().write(DdFrame.corrupt(DdFrame.of(0xB3, 0, 1)));
        link.getOutputStream().write(property);
        Object[] notice = nextNotice();
        assertEquals((int) (byte) 0xA9, notice[0]);
        assertArrayEquals(property, (byte[]) notice[1]);

        byte[] heartbeat = DdFrame.of(0x0B);
        transport.write(heartbeat);
        byte[] got = new byte[heartbeat.length];
        InputStream in = link.getInputStream();
        for (int n = 0; n < got.length; ) {
            n += in.read(got, n, got.length - n);
        }
        assertArrayEquals(heartbeat, got);

        transport.close();
        assertEquals(-1, in.read());
        assertEquals(180, nextNotice()[0]); // its reader stops with the link-lost notice
        awaitTransportThreads();
        link.close();
        box.close();
    }

    @Test
    public void reportsCode180AfterThreeFailedTriesAndConnectsWhenTheBoxIsBack() throws Exception {
        ServerSocket probe = box(0);
        int port = probe.getLocalPort();
        probe.close();
        TcpTransport transport = new TcpTransport(listener, 15566);
        assertEquals(180, nextNotice()[0]);
        awaitTransportThreads();

        ServerSocket box = box(port);
        transport.connect();
        Socket link = box.accept();
        byte[] state = DdFrame.of(0xB3, 0, 1);
        link.getOutputStream().write(state);
        assertArrayEquals(state, (byte[]) nextNotice()[1]);
        transport.close();
        assertEquals(180, nextNotice()[0]);
        awaitTransportThreads();
        link.close();
        box.close();
    }

    @Test
    public void reportsCode180WhenTheBoxClosesTheLink() throws Exception {
        ServerSocket box = box(0);
        TcpTransport transport = new TcpTransport(listener, 15566);
        Socket link = box.accept();
        byte[] state = DdFrame.of(0xB3, 0, 1);
        link.getOutputStream().write(state);
        assertArrayEquals(state, (byte[]) nextNotice()[1]);
        link.close();
        assertEquals(180, nextNotice()[0]);
        assertFalse(transport.isConnected());
        awaitTransportThreads();
        box.close();
    }
}
