package app.comm.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import app.comm.FrameListener;
import app.device.system.SystemOper;
import app.transport.DdFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.Handheld;
import standin.SerialPeer;

/** The speed module on the handheld's serial port: a pseudo-terminal linked at the port's path. */
@RunWith(RobolectricTestRunner.class)
public class SerialTransportTest {
    private final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
    private final FrameListener listener = (type, length, arg, data) -> frames.add((byte[]) data);

    /** Keeps what the handheld sends and sends what the test gives it. */
    private static final class Module extends SerialPeer {
        final LinkedBlockingQueue<Byte> received = new LinkedBlockingQueue<>();

        @Override
        protected void serve(InputStream in) throws IOException {
            for (int b; (b = in.read()) >= 0; ) {
                received.add((byte) b);
            }
        }

        void send(byte[] bytes) throws IOException {
            out.write(bytes);
        }

        byte[] take(int length) throws InterruptedException {
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                bytes[i] = received.poll(20, TimeUnit.SECONDS);
            }
            return bytes;
        }
    }

    @Test
    public void opensTheModulePortExchangesFramesReopensAndCloses() throws Exception {
        Handheld.boot("ST-4");
        SystemOper handheld = SystemOper.getInstance();
        Module module = new Module();
        module.attach(handheld.telephoneSerialPortPath());

        SerialTransport transport = SerialTransport.getInstance(listener);
        transport.open(handheld);
        byte[] property = DdFrame.of(0xA9, "{\"param\":{\"regionNo\":\"1\"}}".getBytes());
        module.send(DdFrame.corrupt(DdFrame.of(0xC1)));
        module.send(property);
        assertArrayEquals(property, frames.poll(20, TimeUnit.SECONDS)); // the frame with the bad checksum was dropped

        byte[] time = DdFrame.of(0xC1, "{\"param\":{\"time\":\"20240101120000\"}}".getBytes());
        transport.write(time);
        assertArrayEquals(time, module.take(time.length));

        transport.open(handheld); // the next test opens the port again
        byte[] result = DdFrame.of(0x0C, "{\"param\":{}}".getBytes());
        module.send(result);
        assertArrayEquals(result, frames.poll(20, TimeUnit.SECONDS));

        transport.close();
        module.send(DdFrame.of(0x0C));
        assertNull(frames.poll(500, TimeUnit.MILLISECONDS));
    }
}
