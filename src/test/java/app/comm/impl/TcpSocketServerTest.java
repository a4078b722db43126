package app.comm.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.comm.FrameListener;
import app.transport.DdFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TcpSocketServerTest {
    private final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
    private final FrameListener listener = (type, length, arg, data) -> frames.add((byte[]) data);

    private byte[] nextFrame() throws InterruptedException {
        return frames.poll(20, TimeUnit.SECONDS);
    }

    /**
     * The speed module connects to the port the handheld listens on (15566 in the managers; a free one here, so that
     * runs beside this one do not collide), drops the link and connects again.
     */
    @Test
    public void servesTheModuleAndTakesItBackAfterItDrops() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        TcpSocketServer server = new TcpSocketServer(listener, port);
        byte[] property = DdFrame.of(0xA9, "{\"param\":{\"regionNo\":\"1\"}}".getBytes());
        Socket module = new Socket("127.0.0.1", port);
        module.setSoTimeout(20000);
        OutputStream out = module.getOutputStream();
        out.write(DdFrame.corrupt(DdFrame.of(0xC1)));
        out.write(Arrays.copyOf(property, 9));
        out.flush();
        out.write(Arrays.copyOfRange(property, 9, property.length));
        out.flush();
        assertArrayEquals(property, nextFrame()); // the frame with the bad checksum was dropped

        byte[] time = DdFrame.of(0xC1, "{\"param\":{\"time\":\"20240101120000\"}}".getBytes());
        server.write(time);
        byte[] got = new byte[time.length];
        InputStream in = module.getInputStream();
        for (int n = 0; n < got.length; ) {
            n += in.read(got, n, got.length - n);
        }
        assertArrayEquals(time, got);

        module.close();
        module = new Socket("127.0.0.1", port);
        module.setSoTimeout(20000);
        byte[] result = DdFrame.of(0x0C, "{\"param\":{}}".getBytes());
        module.getOutputStream().write(result);
        assertArrayEquals(result, nextFrame());

        server.stop();
        assertEquals(-1, module.getInputStream().read());
        module.close();
    }
}
