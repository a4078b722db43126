package app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import app.transport.DdFrame;
import app.transport.frame.BluetoothSession;
import device.power.box.protocol.BoxCommand;

import com.ralvivan.support.openapi.BlueToothOperApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The test module and the ONU box over Bluetooth RFCOMM: a paired device whose socket a peer thread serves. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothChannelTest {
    private static final String MAC = "00:11:22:AA:BB:CC";
    private BluetoothSocket rfcomm;
    private ShadowBluetoothSocket socket;
    private BluetoothSession box;
    private final LinkedBlockingQueue<String> states = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<Integer> notices = new LinkedBlockingQueue<>();

    /** What the module or box answers to one request frame. */
    private static byte[][] answer(byte[] request) {
        int command = request[7] & 0xFF;
        switch (command) {
            case 0xB9: // telnet to the ONU: 01 log in, 02 log out
                return new byte[][]{DdFrame.of(command, request[8] == 1 ? 0x10 : 0x20)};
            case 0xC9: // a shell command: its output, then the prompt
                return new byte[][]{DdFrame.of(command, "1 ONU version 3.1\r\n".getBytes()),
                        DdFrame.of(command, "/ # ".getBytes())};
            case 0xAD: // keep-alive
                return new byte[][]{DdFrame.of(command, 1, 0)};
            case 0xEC: // bar-code trigger: the text, and nothing more until the next trigger
                return new byte[][]{DdFrame.of(command, "6901234567892".getBytes())};
            default: // a frame that fails its checksum, then the real answer
                return new byte[][]{DdFrame.corrupt(DdFrame.of(command, 2)), DdFrame.of(command, 1)};
        }
    }

    private void serve(InputStream requests, OutputStream answers) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        for (int b, last = 0; (b = requests.read()) >= 0; last = b) {
            frame.write(b);
            if (last == 0xEE && b == 0xFF) {
                for (byte[] part : answer(frame.toByteArray())) {
                    answers.write(part);
                    answers.flush();
                }
                frame.reset();
            }
        }
    }

    @Before
    public void pairTheModule() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice module = adapter.getRemoteDevice(MAC);
        shadowOf(adapter).setBondedDevices(Collections.singleton(module));
        // Robolectric hands every RFCOMM connect the same socket: this is the one the session opens
        rfcomm = module.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        socket = shadowOf(rfcomm);
        // what the app writes is flushed at once: a pipe's reader sees an unflushed write only up to a second later
        PipedInputStream requests = new PipedInputStream();
        socket.setOutputStream(new PipedOutputStream(requests) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                super.write(b, off, len);
                flush();
            }
        });
        Thread peer = new Thread(() -> {
            try {
                serve(requests, socket.getInputStreamFeeder());
            } catch (IOException closed) {
                // the link is closed
            }
        });
        peer.setDaemon(true);
        peer.start();
    }

    /** The links are static in the app: a test that failed half-way leaves none open for the next. */
    @After
    public void closeTheLinks() {
        BlueToothOperApi.disConnectBlue(MAC);
        if (box != null && box.isConnected()) {
            box.disconnect();
        }
    }

    private BlueToothOperApi.GattStateChangeCallback screen() {
        return new BlueToothOperApi.GattStateChangeCallback() {
            public void onGattConnected() { states.add("connected"); }
            public void onGattDisconnected() { states.add("disconnected"); }
            public void onGattServicesDiscovered() { states.add("ready"); }
            public void onGattServicesConnectFail() { states.add("failed"); }
        };
    }

    @Test
    public void connectsExchangesFramesWatchesForSilenceAndCloses() throws Exception {
        BlueToothOperApi.connectBlueTooth(MAC, screen());
        assertEquals("connected", states.poll(20, TimeUnit.SECONDS));
        assertEquals("ready", states.poll(20, TimeUnit.SECONDS));

        byte[] reply = BluetoothChannel.sendAndWaitReply(DdFrame.of(0xEB, 1, 1), 5000);
        assertEquals(0xEB, reply[7] & 0xFF);
        assertEquals(1, reply[8]); // the answer whose checksum failed was dropped

        // a streamed answer through the read thread, then the timeout notice once the module stays quiet
        BluetoothChannel.setNotifyListener((type, length, arg, data) -> notices.add(type));
        BluetoothChannel.sendCommand(DdFrame.of(0xEC), 1000);
        assertEquals((int) (byte) 0xEC, (int) notices.poll(20, TimeUnit.SECONDS));
        assertEquals((int) (byte) 0xE1, (int) notices.poll(20, TimeUnit.SECONDS));
        // the same through a blocking read on the caller's thread
        BluetoothChannel.write(DdFrame.of(0xEC));
        BluetoothChannel.readWithTimeout(1000);
        assertEquals((int) (byte) 0xEC, (int) notices.poll());
        assertEquals((int) (byte) 0xE1, (int) notices.poll());

        BlueToothOperApi.disConnectBlue(MAC);
        assertEquals("disconnected", states.poll(20, TimeUnit.SECONDS));
    }

    @Test
    public void aModuleThatDoesNotAnswerIsAFailedConnect() throws Exception {
        socket.setConnectException(new IOException("page timeout")); // what connect throws on a closed socket
        rfcomm.close();
        BlueToothOperApi.connectBlueTooth(MAC, screen());
        assertEquals("failed", states.poll(20, TimeUnit.SECONDS));
    }

    /** The ONU box: telnet login through the box, a command up to the prompt, keep-alive, logout. */
    @Test
    public void logsIntoTheOnuThroughTheBoxRunsACommandKeepsAliveAndLogsOut() throws Exception {
        box = BluetoothSession.fromAddress(MAC);
        box.openStream();
        box.connect();
        box.reconnect();
        assertTrue(box.isOpen());

        box.writeString("cat /proc/version");
        String output = box.readUntilMarker(5000);
        assertTrue(output, output.endsWith("ONU version 3.1\r\n/ # "));

        box.sendRaw(BoxCommand.keepLive.buildRequest());
        assertTrue(BoxCommand.keepLive.checkResponse(box.readBytes(5000)));

        box.reset();
        assertFalse(box.isOpen());
        box.disconnect();
    }
}
