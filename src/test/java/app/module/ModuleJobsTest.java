package app.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import app.bluetooth.BluetoothChannel;
import app.device.api.NetConfigApi;

import com.ralvivan.support.openapi.BlueToothOperApi;
import com.ralvivan.support.openapi.GigaMFileOperationApi;
import com.ralvivan.support.openapi.GigaMNetworkLayerTestApi;
import com.ralvivan.support.openapi.GigaMTcpDumpApi;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;
import com.ralvivan.support.openapi.SuperModuleOpenApi;
import com.ralvivan.support.openapi.SuperModuleSpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperTransparentTransfer;
import com.ralvivan.support.openapi.Wifi6BoxOperApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.BoxOnBluetooth;
import standin.Handheld;
import standin.SpeedModulePeer;

/**
 * The module's jobs over Bluetooth (the 116 module), each from its SDK call, against the module
 * stand-in on the RFCOMM socket.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleJobsTest {
    private static final String MAC = "00:11:22:AA:BB:CC";
    private final SpeedModulePeer module = new SpeedModulePeer();
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();

    private String next(String prefix) throws InterruptedException {
        for (String event; (event = events.poll(20, TimeUnit.SECONDS)) != null; ) {
            if (event.startsWith(prefix)) {
                Thread.sleep(100); // the manager ends its reply (reader, timer) just after it reports
                return event;
            }
        }
        throw new AssertionError("no '" + prefix + "' event");
    }

    private final SuperModuleOpenApi.ModuleInitUiCallback screen = new SuperModuleOpenApi.ModuleInitUiCallback() {
        public void reportState(int type, String info) {
            events.add(type + " " + info);
        }

        public void speedModulePropertyReport(SuperModuleOpenApi.SuperModuleProperty info) {
            events.add("module " + info.getRegion() + " " + info.getSpeedModuleSoftVersion());
        }

        public void powerOffReport() {
            events.add("off");
        }
    };

    private final SuperModuleNetSetOpenApi.NetResultInfoUiCallback netScreen =
            new SuperModuleNetSetOpenApi.NetResultInfoUiCallback() {
                public void reportState(int type, String info) {
                    events.add(type + " " + info);
                }
            };

    /**
     * Robolectric's socket is a pair of pipes, and the app's end fails once the thread that wrote
     * last has ended: the module's frames go out from one thread that outlives the ones they come from.
     */
    private static OutputStream fromOneThread(OutputStream pipe) {
        ExecutorService writer = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        });
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                byte[] frame = Arrays.copyOfRange(b, off, off + len);
                try {
                    writer.submit(() -> {
                        pipe.write(frame);
                        pipe.flush(); // wakes the app's reader at once (else within a second)
                        return null;
                    }).get();
                } catch (InterruptedException | ExecutionException e) {
                    throw new IOException(e);
                }
            }
        };
    }

    /**
     * The app writes to the pipe without a flush, which wakes a blocked reader only after a
     * second, longer than some of its commands wait: the module looks for data every 5 ms.
     */
    private static InputStream promptly(InputStream pipe) {
        return new FilterInputStream(pipe) {
            @Override
            public int read() throws IOException {
                for (int i = 0; i < 2000 && in.available() == 0; i++) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                }
                return in.read();
            }
        };
    }

    /** Pairs the module, connects its RFCOMM link, powers it and shakes hands (0xA9, then the time). */
    @Before
    public void powerAndHandshake() throws Exception {
        Handheld.boot("ST-4");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
        module.announce = false;
        Thread peer = new Thread(() -> {
            try {
                module.serve(promptly(BoxOnBluetooth.outlasting(socket.getOutputStreamSink())),
                        fromOneThread(BoxOnBluetooth.outlasting(socket.getInputStreamFeeder())));
            } catch (Exception closed) {
                // the link is closed
            }
        });
        peer.setDaemon(true);
        peer.start();
        BlueToothOperApi.connectBlueTooth(MAC, new BlueToothOperApi.GattStateChangeCallback() {
            public void onGattConnected() { }
            public void onGattDisconnected() { }
            public void onGattServicesDiscovered() { events.add("linked"); }
            public void onGattServicesConnectFail() { events.add("link failed"); }
        });
        assertEquals("linked", next("link"));

        SuperModuleOpenApi.iniSuperModlue(SuperModuleConst.ProcessEnum.Banana116, screen);
        assertEquals("module 510000 " + module.softVersion, next("module"));
        for (int i = 0; i < 50 && module.time == null; i++) {
            Thread.sleep(100);
        }
        assertTrue(module.time.matches("\\d{14}"));
    }

    /**
     * Unlinks the module, and leaves the speed-test front as a process without one finds it (its
     * client is kept for the process once a module test ran).
     */
    @After
    public void disconnect() throws Exception {
        BluetoothChannel.resetReadState();
        BlueToothOperApi.disConnectBlue(MAC);
        Field client = SpeedTestFacade.class.getDeclaredField("client");
        client.setAccessible(true);
        client.set(null, null);
    }

    @Test
    public void wanAndApSetupAndTheWifi6Box() throws Exception {
        assertTrue(SuperModuleNetSetOpenApi.setNetWork(SuperModuleNetSetOpenApi.getParamToDHCP(), netScreen));
        assertEquals("114 null", next("11"));
        assertEquals("0xC2", module.netConfig.get("networkMode").getAsString());
        assertTrue(SuperModuleNetSetOpenApi.setNetWork(SuperModuleNetSetOpenApi.getParamToStaticIP(
                "114.114.114.114", "192.168.10.1", "192.168.10.20", "255.255.255.0"), netScreen));
        assertEquals("114 null", next("11"));
        assertEquals("192.168.10.20", module.netConfig.get("staticIp").getAsString());
        assertTrue(SuperModuleNetSetOpenApi.openModuleAp());
        assertTrue(module.apOpen);
        assertTrue(SuperModuleNetSetOpenApi.closeModuleAp());
        assertFalse(module.apOpen);
        assertTrue(Wifi6BoxOperApi.openWifi6Box());
        assertTrue(module.wifi6BoxOpen);
        assertTrue(Wifi6BoxOperApi.stopWifi6Box());
    }

    @Test
    public void pingAndTraceroute() throws Exception {
        NetworkLayerFacade.init();
        GigaMNetworkLayerTestApi.NetworkLayerTestParamBean order = new GigaMNetworkLayerTestApi.NetworkLayerTestParamBean();
        order.ipAddr = "127.0.0.1";
        order.pingTime = "2";
        order.pingPackageLen = "32";
        order.overtime = "1";
        GigaMNetworkLayerTestApi.NetLayerTestResultCallBack results = new GigaMNetworkLayerTestApi.NetLayerTestResultCallBack() {
            public void pingResultRve(int state, String result) { events.add("ping " + state + " " + result); }
            public void tracertResultRve(int state, String result) { events.add("trace " + state + " " + result); }
            public void routeResultRve(int state, String result) { events.add("route " + result); }
            public void ifconfigResultRve(int state, String result) { events.add("ifconfig " + result); }
            public void stateReport(int type, String info) { events.add(type + " " + info); }
        };
        NetworkLayerFacade.pingTest(order, results);
        assertTrue(next("ping 0").contains("reply from 127.0.0.1"));
        assertTrue(next("ping 1").contains("seq=2"));
        NetworkLayerFacade.httpTest(order, results);
        assertEquals("trace 1 1 127.0.0.1 reached", next("trace"));
    }

    @Test
    public void packetCaptureAndItsFiles() throws Exception {
        TcpDumpController.initDump();
        // the capture call reads the module until the capture stops: the caller's worker thread
        Thread capture = new Thread(() -> TcpDumpController.startDump(GigaMTcpDumpApi.DumpType.monitor,
                new GigaMTcpDumpApi.TcpDumpCallBack() {
                    public void resultRve(int type, int code, String info) { events.add("dump " + type); }
                }));
        capture.start();
        assertEquals("dump 17", next("dump"));
        // the phone's heartbeat, 2 s after the module's start notice
        for (int i = 0; i < 100 && !module.received.contains(0xAD); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
            Thread.sleep(10);
        }
        assertTrue(module.received.contains(0xAD));
        TcpDumpController.stopDump();
        assertEquals("dump 34", next("dump"));
        capture.join();

        FileOperationFacade.init(new GigaMFileOperationApi.FileOperateCallBack() {
            public void resultRve(int code, String info) { events.add("deleted " + code); }
            public void browsetRve(int index, int total, JSONObject files) { events.add("files " + files.optJSONArray("data")); }
        });
        FileOperationFacade.runFileOperation(0);
        assertEquals("files [{\"fileName\":\"tcpdump1.pcap\",\"fileSize\":24}]", next("files"));
        FileOperationFacade.sendCommand(new JSONObject("{\"fileName\":\"tcpdump1.pcap\"}"));
        assertEquals("deleted 0", next("deleted"));
        assertTrue(module.files.isEmpty());
    }

    /** What the speed-test screen is told. */
    private final SpeedTestOpenApi.UICallback speedScreen = new SpeedTestOpenApi.UICallback() {
        public void ReportTest(int msg, String str) { events.add(msg + " " + str); }
        public void speedTestResultReport(int msg, SpeedTestOpenApi.SpeedTestResult result) {
            events.add("result " + msg + " " + (result == null ? "" : result.speedResult));
        }
        public void powerOffReport() { }
        public void speedModulePropertyReport(SpeedTestOpenApi.SpeedModuleProperty property) { }
    };

    @Test
    public void speedTestStartAndStop() throws Exception {
        assertTrue(SuperModuleSpeedTestOpenApi.startSpeedTest(
                new SpeedTestOpenApi.NetSpeedTestConfigBean("{\"testtime\":20}"), speedScreen));
        assertTrue(next("result 0 ").contains("currentSpeed"));
        assertTrue(SuperModuleSpeedTestOpenApi.stopSpeedTest(speedScreen));
        assertEquals("result 168 stop", next("result 168"));
    }

    @Test
    public void transparentTransfer() throws Exception {
        SuperTransparentTransfer.startTransfer(new JSONObject("{\"mode\":1,\"postfields\":\"agency\"}"), speedScreen);
        assertTrue(next("116").contains("\"postfields\":\"agency\""));
    }

    @Test
    public void dialTest() throws Exception {
        NetConfigApi.NetConfig order = new NetConfigApi.NetConfig();
        order.netType = 2;
        order.account = "user1";
        order.pppoePassword = "secret";
        order.taskId = "task1";
        NetConfigApi.startConfig(order, new NetConfigApi.StatusCallback() {
            public void onResult(int status, String resp) { events.add("dial " + status + " " + resp); }
        });
        assertEquals("dial 16 拨测开启成功", next("dial"));
        assertEquals("user1", module.netConfig.get("pppoeName").getAsString());
        assertTrue(module.dialTask.contains("task1"));
        assertEquals(0x20, NetConfigApi.getState()); // the module stops the dial test
        assertEquals(null, module.dialTask);
    }
}
