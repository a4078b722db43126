/*
 * Starts and stops a packet capture on the module and keeps the session alive with heartbeats.
 * Commands are written to BluetoothChannel, and replies come back through DumpNotifyListener to
 * the TcpDumpProtocol built by init, then on to DumpMessageHandler. All state is static, so the
 * callback set by the latest startDump receives every report. heartbeatHandler turns each
 * heartbeat reply into the next heartbeat request five seconds later, until a -12 report cancels
 * the pending one.
 */
package app.net.diag;

import android.os.Handler;
import android.os.Message;

import net.renvatec.command.CommandOrder;
import app.comm.FrameListener;
import app.bluetooth.BluetoothChannel;
import com.ralvivan.support.util.SenterLog;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;
import app.speedtest.protocol.seed.TcpDumpProtocol;

import com.ralvivan.support.openapi.GigaMTcpDumpApi;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class TcpDumpManager implements TcpDumpControl {

    public static final String TAG = "SuperDumpManager";


    private static ProtocolListener connection = null;
    private static int heartbeatWhat = 0;
    private static boolean connected = false;
    public static GigaMTcpDumpApi.TcpDumpCallBack callback = null;
    private static BlockingQueue<byte[]> dataQueue = new LinkedBlockingQueue<>();
    /**
     * Built without a Looper argument, so it binds to the Looper of the thread that first loads
     * this class, and that thread must have one. Messages whose what differs from heartbeatWhat
     * are consumed without sending anything.
     */
    static Handler heartbeatHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what != heartbeatWhat)
                return true;
            sendHeartbeat(true);
            return true;
        }
    });

    private byte[] encodeDumpType(GigaMTcpDumpApi.DumpType type) {
        // monitor maps to 1, and any other type, null included, maps to 0.
        return new byte[]{(byte) (GigaMTcpDumpApi.DumpType.monitor == type ? 0x01 : 0x00)};
    }

    private static void sendHeartbeat(boolean enable) {
        if (!enable)
            return;
        byte[] order = CommandOrder.HeardBeat.build();
        try {
            BluetoothChannel.write(order);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init() {
        BluetoothChannel.setNotifyListener(new DumpNotifyListener());
        connection = new TcpDumpProtocol(new DumpMessageHandler());
    }

    @Override
    public void stopDump() {
        byte[] order = CommandOrder.StopTcpDump.build();
        try {
            BluetoothChannel.write(order);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startDump(GigaMTcpDumpApi.DumpType dumpType, GigaMTcpDumpApi.TcpDumpCallBack result) {
        // The callback is stored before writing so that replies arriving during the 30-second read
        // reach it. An IOException reports 225 straight to result.
        dataQueue.clear();
        callback = result;
        byte[] payload = encodeDumpType(dumpType);
        byte[] order = CommandOrder.StartTcpDump.buildWithPayload(payload);
        try {
            BluetoothChannel.write(order);
            BluetoothChannel.readWithTimeout(30000);
        } catch (IOException e) {
            e.printStackTrace();
            if (result != null)
                result.resultRve(225, 0, "模块超时未响应");
        }
    }

    public static class DumpMessageHandler extends ProtocolCallback {

        @Override
        public void dispatch(int notifyType, int arg1, int arg2, Object o) {
            switch ((byte) notifyType) {
                case -31: {
                    // Reports the timeout, then breaks so that reading is paused.
                    if (callback != null)
                        callback.resultRve(225, 0, "模块超时未响应");
                    break;
                }
                case -15: {
                    if (callback != null)
                        callback.resultRve(17, 0, null);
                    // The literal 0 equals heartbeatWhat, so the first heartbeat goes out 2 s
                    // after this report. The return skips pausing the read.
                    heartbeatHandler.sendEmptyMessageDelayed(0, 2000);
                }
                return;
                case -12:
                    if (callback != null)
                        callback.resultRve(34, arg1, null);
                    connected = true;
                    // Removes any scheduled heartbeat, which stops the 5-second loop until another
                    // heartbeat report arrives.
                    heartbeatHandler.removeMessages(heartbeatWhat);
                    break;
                case -83://0xAD TCPDUMP的心跳
                    // Each heartbeat reply schedules the next heartbeat request, which keeps the
                    // session alive in a loop.
                    heartbeatHandler.sendEmptyMessageDelayed(heartbeatWhat, 5000);
                    connected = true;
                    SenterLog.info(TAG, "收到心跳---------------》》");
                    return;
                default:
                    return;
            }
            // Only the cases that break, -31 and -12, reach this pause.
            BluetoothChannel.pauseReading();
        }
    }

    public class DumpNotifyListener implements FrameListener {
        @Override
        public void onNotify(int connect_state_change, int acl, int cmd, Object args) {
            connection.onNotify(connect_state_change, acl, cmd, args);
        }
    }
}
