package com.ralvivan.support.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SerialPortTest {
    private String handheld;

    /** The peer's port is a path of this machine, not one under the handheld stand-in's root of a test before. */
    @Before
    public void noDeviceRoot() {
        handheld = System.clearProperty("device.root");
    }

    @After
    public void restoreDeviceRoot() {
        if (handheld != null) {
            System.setProperty("device.root", handheld);
        }
    }

    /** A peer on a pseudo-terminal: prints the port's path, then relays stdin to the port and the port to stdout. */
    private static final String PEER = String.join("\n",
            "import os, pty, select, tty",
            "m, s = pty.openpty()",
            "tty.setraw(s)",
            "print(os.ttyname(s), flush=True)",
            "while True:",
            "    r = select.select([m, 0], [], [])[0]",
            "    if m in r: os.write(1, os.read(m, 1024))",
            "    if 0 in r:",
            "        d = os.read(0, 1024)",
            "        if not d: break",
            "        os.write(m, d)");

    @Test
    public void transceiverWritesAndReadsThroughAPeer() throws Exception {
        Process peer = new ProcessBuilder("python3", "-c", PEER).start();
        try {
            InputStream fromPeer = peer.getInputStream();
            OutputStream toPeer = peer.getOutputStream();
            String path = new String(read(fromPeer, '\n')).trim();

            BlockingQueue<Byte> received = new LinkedBlockingQueue<>();
            CommandDispatcher.Transceiver port = CommandDispatcher.Transceiver.createForPort(path, 115200);
            port.setDataListener(data -> {
                for (byte b : data) {
                    received.add(b);
                }
            });
            port.startReading();

            port.send(new byte[]{(byte) 0xAA, (byte) 0xDA, (byte) 0xCA, 0x00, (byte) 0xBB});
            assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xDA, (byte) 0xCA, 0x00, (byte) 0xBB}, read(fromPeer, (byte) 0xBB));

            toPeer.write(new byte[]{0x55, (byte) 0xDA, (byte) 0xAE, 0x00, 0x0D});
            toPeer.flush();
            byte[] reply = new byte[5];
            for (int i = 0; i < reply.length; i++) {
                reply[i] = received.poll(10, TimeUnit.SECONDS);
            }
            assertArrayEquals(new byte[]{0x55, (byte) 0xDA, (byte) 0xAE, 0x00, 0x0D}, reply);
            port.stopReading();
        } finally {
            peer.destroy();
        }
    }

    enum Request { DIAL }

    enum Kind { ACK, RING }

    /** A 5-byte reply 55 r1 r2 xx 0D; r1 DD is the ring, anything else an acknowledgement. */
    static final class Reply extends CommandDispatcher.BaseResponse<Kind> {
        final byte[] bytes;

        Reply(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public Kind getResponseType() {
            return bytes[1] == (byte) 0xDD ? Kind.RING : Kind.ACK;
        }
    }

    static final class Replies extends CommandDispatcher.ResponseParser<Reply> {
        @Override
        public void parse(List<Byte> pending, List<Reply> parsed) {
            while (pending.size() >= 5) {
                byte[] bytes = CommandDispatcher.ByteUtils.toByteArray(pending.subList(0, 5));
                pending.subList(0, 5).clear();
                parsed.add(new Reply(bytes));
            }
        }
    }

    static final class Dial extends ProtocolCodec.TimedSyncExecutor<Kind, Reply, Byte, Reply> {
        Dial() {
            super(5000, AbortPolicy.Unabort, AbortMode.Unabortable, Kind.ACK);
        }

        @Override
        protected byte[] encode(Byte digit) {
            return new byte[]{(byte) 0xAA, (byte) 0xEF, digit, 0, (byte) 0xBB};
        }

        @Override
        protected Reply handleResponse(Reply reply) {
            return reply;
        }
    }

    @Test
    public void repliesReachTheirExecutorAndTheRestTheCallback() throws Exception {
        Process peer = new ProcessBuilder("python3", "-c", PEER).start();
        try {
            InputStream fromPeer = peer.getInputStream();
            OutputStream toPeer = peer.getOutputStream();
            CommandDispatcher<Request, Kind, Reply> port =
                    CommandDispatcher.ofPort(new String(read(fromPeer, '\n')).trim(), 115200);
            BlockingQueue<Reply> unasked = new LinkedBlockingQueue<>();
            port.setResponseParser(new Replies()).setResponseCallback(unasked::add);
            port.registerExecutor(Request.DIAL, new Dial());
            port.start();

            Dial dial = (Dial) port.getExecutor(Request.DIAL);
            Future<Reply> answer = Executors.newSingleThreadExecutor().submit(() -> dial.execute((byte) 0x35));
            assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xEF, 0x35, 0x00, (byte) 0xBB}, read(fromPeer, (byte) 0xBB));
            // a ring arrives first, then the dial's acknowledgement
            toPeer.write(new byte[]{0x55, (byte) 0xDD, (byte) 0xAD, 0x00, 0x0D, 0x55, (byte) 0xEF, 0x35, 0x00, 0x0D});
            toPeer.flush();

            assertArrayEquals(new byte[]{0x55, (byte) 0xEF, 0x35, 0x00, 0x0D}, answer.get(10, TimeUnit.SECONDS).bytes);
            assertEquals(Kind.RING, unasked.poll(10, TimeUnit.SECONDS).getResponseType());
            port.stop();
        } finally {
            peer.destroy();
        }
    }

    private static byte[] read(InputStream in, int last) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        do {
            b = in.read();
            bytes.write(b);
        } while (b != -1 && (byte) b != (byte) last);
        return bytes.toByteArray();
    }

    @Test
    public void aPortThatFailsToOpenCanBeTriedAgain() throws Exception {
        CommandDispatcher.Transceiver port = CommandDispatcher.Transceiver.createForPort("/dev/no-such-port", 115200);
        for (int i = 0; i < 2; i++) {
            try {
                port.startReading();
                fail("a port that does not exist opened");
            } catch (IOException expected) {
                // the second try fails on the port again, not on a looper left running by the first
            }
        }
    }
}
