/*
 * Runs a check test through power-on, start and power-off commands that are sent without waiting
 * for a reply. Results come back asynchronously through the background reader, NotifyForwarder,
 * HeCheckProtocol and HeCheckListener, which report to the static resultCallback. init replaces
 * the channel's notify listener. The listener restarts the reader with a very long limit after a
 * successful power-on and after each result frame.
 */
package app.device;

import app.bluetooth.BluetoothChannel;
import app.comm.FrameListener;
import com.ralvivan.support.util.SenterLog;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;
import app.speedtest.protocol.seed.HeCheckProtocol;
import net.renvatec.command.CommandOrder;

import com.ralvivan.support.openapi.HeCheckApi;
import com.ralvivan.support.util.CommandDispatcher;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * FTTH清核查功能
 */
public class HeCheckManager implements HeCheckControl {
    private static String TAG = "HeCheckManager";
    /**
     * Set by powerOnHeCheck and used by the listener and by startHeCheck's error path, so
     * powerOnHeCheck must run first.
     */
    public static HeCheckApi.HeCheckResultCallback resultCallback;
    /**
     * Static, and replaced by every init.
     */
    private static ProtocolListener notifyHandler;

    public HeCheckManager() {
        init();
    }

    @Override
    public void init() {
        BluetoothChannel.setNotifyListener(new NotifyForwarder());
        notifyHandler = new HeCheckProtocol(new HeCheckListener());
    }


    @Override
    public boolean powerOffHeCheck() {
        // Only writes. A reply reaches the listener only if a reader is already running.
        byte[] buf = CommandOrder.HeCheckPowerOff.build();
        SenterLog.warn(TAG, "核查断电-->" + CommandDispatcher.ByteUtils.bytesToHex(buf));
        try {
            BluetoothChannel.write(buf);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean startHeCheck() {
        // Stopping the reader first lets sendCommand start a fresh reader with the 300000 ms
        // limit. The method returns true even on failure; failures are reported as 0xE1 "Timeout"
        // through resultCallback.
        BluetoothChannel.resetReadState();
        byte[] buf = CommandOrder.StartHeCheck.build();
        SenterLog.warn(TAG, "触发核查测试-->" + CommandDispatcher.ByteUtils.bytesToHex(buf));
        try {
            /**
             * set timeOut of hecheck result to 5*60*1000 millisecond
             */
            BluetoothChannel.sendCommand(buf, 5 * 60 * 1000);//关闭读线程，开启超时，等待核查功能返回数据。
        } catch (Exception e) {
            e.printStackTrace();
            BluetoothChannel.resetReadState();
            resultCallback.onRevState(0xE1, "Timeout");
            BluetoothChannel.resetReadState();
        }
        return true;
    }

    @Override
    public boolean powerOnHeCheck(HeCheckApi.HeCheckResultCallback resultCallback) {

        if (resultCallback == null) {
            throw new IllegalArgumentException();
        }
        HeCheckManager.resultCallback = resultCallback;
        /*
        异步上电，等待结果
         */
        byte[] buf = CommandOrder.HeCheckPowerOn.build();
        SenterLog.warn(TAG, "发出核查指令-->" + CommandDispatcher.ByteUtils.bytesToHex(buf));
        try {
            // If no frame arrives within 1000 ms, ReadThread forwards the synthetic 0xE1 frame and
            // the listener reports a timeout. The method returns true either way.
            BluetoothChannel.sendCommand(buf, 1000);
        } catch (IOException | TimeoutException e) {
            e.printStackTrace();
            BluetoothChannel.resetReadState();
            resultCallback.onRevState(0xE1, "Timeout");
        }
        return true;
    }

    private class HeCheckListener extends ProtocolCallback {
        @Override
        public void dispatch(int flag, int arg1, int arg2, Object obj) {
            switch ((byte) flag) {
                case (byte) 0xB5:
                    // obj must be a Byte status here. Status values that are not listed are
                    // ignored and leave the reader running.
                    byte state = (byte) obj;
                    switch (state) {
                        case 0x10:
                            BluetoothChannel.resetReadState();
                            resultCallback.onRevState(0xA1, "核查上电成功");
                            // Starts a reader with a limit of 120000000 ms, so it keeps waiting
                            // for the test result frames.
                            BluetoothChannel.startReadThread(120000000L);
                            break;
                        case 0x11:
                            BluetoothChannel.resetReadState();
                            resultCallback.onRevState(0xA2, "核查上电失败");
                            break;
                        case 0x20:
                            BluetoothChannel.resetReadState();
                            resultCallback.onRevState(0xA3, "核查断电成功");
                            break;
                        case 0x21:
                            BluetoothChannel.resetReadState();
                            resultCallback.onRevState(0xA4, "核查断电失败");
                            break;
                    }
                    break;
                case (byte) 0xB6:
                    // obj must be a Boolean. When it is true nothing happens; when it is false the
                    // frame is reported as a timeout.
                    boolean isRealError = (boolean) obj;
                    if (isRealError == true) {
                        break;
                    }
                    //否则按超时处理
                    BluetoothChannel.resetReadState();
                    // 225 equals 0xE1, the same code used by the other timeout paths.
                    resultCallback.onRevState(225, "Timeout");
                    break;
                case (byte) 0xB7:
                    // The reader is restarted before the callback and the acknowledgement write,
                    // so frames that arrive after the reply are still read.
                    BluetoothChannel.resetReadState();
                    BluetoothChannel.startReadThread(120000000L);
                    resultCallback.onRevHeChececkState((List) obj);
                    byte[] buf = CommandOrder.ReplyHeCheckSuc.build();
                    try {
                        BluetoothChannel.write(buf);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                // This is the synthetic frame that BluetoothChannel forwards when a read limit
                // expires.
                case (byte) 0xE1:
                    BluetoothChannel.resetReadState();
                    resultCallback.onRevState(225, "Timeout");
                    break;
            }
        }
    }

    /**
     * 接到数据后转发给manager处理
     */
    private class NotifyForwarder implements FrameListener {

        /**
         * Forwards each frame unchanged to the static notifyHandler, so frames go to the protocol
         * of the latest init.
         */
        @Override
        public void onNotify(int flag, int arg1, int arg2, Object obj) {
            notifyHandler.onNotify(flag, arg1, arg2, obj);
        }
    }


}
