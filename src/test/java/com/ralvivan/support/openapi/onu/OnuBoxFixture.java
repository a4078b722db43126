package com.ralvivan.support.openapi.onu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import app.onu.acs.config.OnuOperations;
import app.transport.frame.BluetoothSession;
import standin.OnuPeer;

import com.ralvivan.support.openapi.onu.bean.Wan;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.List;
import java.util.UUID;

/** The ONU tests' Bluetooth box: ONUHelper over it, its frames (and its ONU) served by the ONU stand-in. */
public abstract class OnuBoxFixture {
    static final String BOX = "00:11:22:33:44:55";
    ONUHelper helper;
    BluetoothSession box;

    /** The box on a Bluetooth socket, its frames (and its ONU) served by the stand-in of the family. */
    OnuPeer boxPeer(String family) throws Exception {
        return boxPeer(OnuPeer.shellOf(family));
    }

    /** The box on a Bluetooth socket, its frames (and its ONU) served by the given stand-in shell. */
    OnuPeer boxPeer(OnuPeer.Shell shell) throws Exception {
        ShadowBluetoothDevice.reset(); // a new socket: Robolectric hands out one until reset
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BOX)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        socket.connect();
        InputStream requests = requests(socket);
        box = BluetoothSession.fromSocket(socket);
        box.connect();
        OnuPeer peer = new OnuPeer(shell, 200);
        peer.serveFrames(requests, shadowOf(socket).getInputStreamFeeder());
        return peer;
    }

    /**
     * What the app writes to the socket, at once: a pipe wakes its reader only each second unless its writer flushes,
     * which the app does not.
     */
    static InputStream requests(BluetoothSocket socket) throws IOException {
        PipedInputStream requests = new PipedInputStream();
        shadowOf(socket).setOutputStream(new PipedOutputStream(requests) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                super.write(b, off, len);
                flush();
            }
        });
        return requests;
    }

    /** Connects the box and powers the ONU. */
    ONUHelper connect(String family) throws Exception {
        boxPeer(family);
        return power();
    }

    private ONUHelper power() {
        helper = ONUHelper.getInstance(RuntimeEnvironment.getApplication(), ONUHelper.Platform.BoxBt, BOX);
        assertTrue(helper.createChannel());
        assertTrue(helper.powerOn());
        return helper;
    }

    /** Powers and starts the ONU on the box (again, after a reset or a reboot). */
    OnuOperations init() {
        assertEquals(OnuConst.ErrorNO.SUCCESS, power().init(null));
        return (OnuOperations) helper.getConfigure();
    }

    OnuOperations start(String family) throws Exception {
        boxPeer(family);
        return init();
    }

    @After
    public void tearDown() {
        if (helper != null) {
            helper.destroy();
        }
        if (box != null) {
            box.disconnect();
        }
    }

    static Wan find(List<Wan> wans, Wan.ServiceModel model) {
        for (Wan wan : wans) {
            if (wan.getServiceModel() == model) {
                return wan;
            }
        }
        return null;
    }
}
