/*
 * Starts and stops a Boce task on the Bluetooth-connected module. Each call builds a command
 * frame, blocks up to timeoutMs for the reply and reduces the reply to an int state read from byte
 * 9. init must run before BoceNotifyListener gets any frames, since it creates the
 * FileListProtocol they are forwarded to, and that protocol reports through FileOperateManager's
 * handler and its shared static callback.
 */
package app.net.diag;

import net.renvatec.command.CommandOrder;
import app.comm.FrameListener;
import app.module.DialTestManager;
import app.bluetooth.BluetoothChannel;
import app.protocol.ProtocolListener;
import app.speedtest.protocol.seed.FileListProtocol;

import com.ralvivan.support.util.JsonUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class BoceManager implements SpeedTestStatusSource {
    public static final String TAG = "SuperBoceManager";

    private final int timeoutMs = 10000;
    private ProtocolListener connection = null;

    @Override
    public void init() {
        connection = new FileListProtocol(new FileOperateManager.FileMessageHandler());
    }

    @Override
    public int startBoce(DialTestManager.DialTaskParams params) {
        // 17 is returned when a caught exception occurs or the reply lacks 0x50. A reply byte is
        // signed, so 0x90 at offset 9 comes back as -112.
        int scanSate = 17;

        byte[] order = CommandOrder.BoCeStart.build(JsonUtils.toJson(params));
        byte[] result;
        // SocketTimeoutException is an IOException, so its catch has to stay above the IOException
        // one or the code will not compile.
        try {
            result = BluetoothChannel.sendAndWaitReply(order, timeoutMs);
            // 0x50 at offset 7 marks a reply carrying the state at offset 9
            if (result[7] == 0x50)
                scanSate = result[9];
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return scanSate;
    }

    @Override
    public int stopBoce() {
        // 33 is returned only when a caught exception occurs. Any reply other than 0x50 with 0x20
        // or 0x21 yields 0.
        int scanSate = 33;
        byte[] order = CommandOrder.BoCeStop.build();
        byte[] result;
        try {
            result = BluetoothChannel.sendAndWaitReply(order, timeoutMs);
            int replyState = 0;
            if (result[7] == 0x50 && result[9] == 0x20)
                replyState = 0x20;
            else if (result[7] == 0x50 && result[9] == 0x21)
                replyState = 0x21;
            scanSate = replyState;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return scanSate;
    }


    public class BoceNotifyListener implements FrameListener {
        @Override
        public void onNotify(int connect_state_change, int acl, int cmd, Object args) {
            connection.onNotify(connect_state_change, acl, cmd, args);
        }
    }
}
