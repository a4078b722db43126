/*
 * Sends file browse and delete commands to the module and routes the asynchronous replies to the
 * caller's callback. init registers FileNotifyListener with BluetoothChannel and builds the
 * FileListProtocol it forwards frames to; that protocol decodes them and calls FileMessageHandler.
 * The callback is a static field that each request overwrites, so a reply goes to whichever caller
 * asked last, and BoceManager's protocol reports through the same handler.
 */
package app.net.diag;

import net.renvatec.command.CommandOrder;
import app.comm.FrameListener;
import app.bluetooth.BluetoothChannel;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;
import app.speedtest.protocol.seed.FileListProtocol;

import com.ralvivan.support.openapi.GigaMFileOperationApi;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class FileOperateManager implements FileOperationControl {
    public static final String TAG = "SuperFileOperateManager";

    public static GigaMFileOperationApi.FileOperateCallBack callback = null;
    private ProtocolListener connection = null;

    @Override
    public void init() {
        BluetoothChannel.setNotifyListener(new FileNotifyListener());
        connection = new FileListProtocol(new FileMessageHandler());
    }

    @Override
    public void operateFileByIndex(int index, GigaMFileOperationApi.FileOperateCallBack result) {
        callback = result;
        // Only the low 8 bits of index are sent, so 300 goes out as 44.
        byte[] payload = new byte[]{(byte) index};
        byte[] order = CommandOrder.BrowseFilesOrder.buildWithPayload(payload);
        try {
            // Send failures and timeouts are only printed, and the callback hears nothing of them.
            BluetoothChannel.sendCommand(order, 5000);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void operateFile(JSONObject fileName, GigaMFileOperationApi.FileOperateCallBack result) {
        callback = result;
        // The whole JSON object is sent as text in the delete order, so its key layout is what the
        // module receives.
        byte[] order = CommandOrder.DeletFilesOrder.build(fileName.toString());
        try {
            BluetoothChannel.sendCommand(order, 5000);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

    public class FileNotifyListener implements FrameListener {

        @Override
        public void onNotify(int connect_state_change, int acl, int cmd, Object args) {
            connection.onNotify(connect_state_change, acl, cmd, args);
        }
    }

    public static class FileMessageHandler extends ProtocolCallback {

        @Override
        public void dispatch(int notifyType, int arg1, int arg2, Object o) {
            // Matching is on the low byte of notifyType, so -31 is hit by both -31 and 0xE1.
            switch ((byte) notifyType) {
                case -31:
                    if (callback != null)
                        callback.resultRve(225, "模块超时未响应");
                    break;
                case -13:
                    callback.resultRve(arg1, null);
                    break;
                case -14:
                    callback.browsetRve(arg1, arg2, (JSONObject) o);
                    // Only the browse reply resets the read state; the other cases leave it as it
                    // is.
                    BluetoothChannel.resetReadState();
                    break;
            }
        }
    }
}
