package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.ralvivan.support.openapi.BlueToothOperApi;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The Bluetooth test box (TestBoxPeer) paired and connected through the SDK's Bluetooth front, on
 * Robolectric's RFCOMM socket.
 */
public final class BoxOnBluetooth {
    private static final String MAC = "00:11:22:AA:BB:CD";
    private static Thread serving;

    private BoxOnBluetooth() {
    }

    public static TestBoxPeer connect() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice box = adapter.getRemoteDevice(MAC);
        shadowOf(adapter).setBondedDevices(Collections.singleton(box));
        // Robolectric hands every RFCOMM connect the same socket: this is the one the session opens
        BluetoothSocket rfcomm = box.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        ShadowBluetoothSocket socket = shadowOf(rfcomm);
        TestBoxPeer peer = new TestBoxPeer();
        serving = new Thread(() -> {
            try {
                peer.serve(outlasting(socket.getOutputStreamSink()), outlasting(socket.getInputStreamFeeder()));
            } catch (IOException closed) {
                // the link is closed
            }
        });
        serving.setDaemon(true);
        serving.start();
        CountDownLatch ready = new CountDownLatch(1);
        BlueToothOperApi.connectBlueTooth(MAC, new BlueToothOperApi.GattStateChangeCallback() {
            public void onGattConnected() { }
            public void onGattDisconnected() { }
            public void onGattServicesDiscovered() { ready.countDown(); }
            public void onGattServicesConnectFail() { }
        });
        if (!ready.await(20, TimeUnit.SECONDS)) {
            throw new IOException("the box did not connect");
        }
        return peer;
    }

    /**
     * Robolectric's socket is a pair of pipes that fail while the thread that last used the other end
     * has ended, as the app's reader threads do one after another: wait for the next one. A pipe also
     * wakes its reader only once a second unless the writer flushes: look for bytes more often.
     */
    public static InputStream outlasting(InputStream pipe) {
        return new FilterInputStream(pipe) {
            @Override
            public int read() throws IOException {
                while (true) {
                    try {
                        for (int idle = 0; in.available() == 0 && idle < 200; idle++) {
                            pause();
                        }
                        return super.read();
                    } catch (IOException e) {
                        awaitOtherEnd(e);
                    }
                }
            }
        };
    }

    public static OutputStream outlasting(OutputStream pipe) {
        return new FilterOutputStream(pipe) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                for (int tries = 0; ; tries++) {
                    try {
                        out.write(b, off, len);
                        return;
                    } catch (IOException e) {
                        if (tries == 1000) {
                            throw e;
                        }
                        awaitOtherEnd(e);
                    }
                }
            }
        };
    }

    private static void awaitOtherEnd(IOException e) throws IOException {
        if ("Pipe closed".equals(e.getMessage()) || "Pipe not connected".equals(e.getMessage())) {
            throw e;
        }
        pause();
    }

    private static void pause() throws IOException {
        try {
            Thread.sleep(5);
        } catch (InterruptedException interrupted) {
            throw new InterruptedIOException();
        }
    }

    public static void disconnect() {
        BlueToothOperApi.disConnectBlue(MAC);
        serving.interrupt(); // the box is switched off
    }
}
