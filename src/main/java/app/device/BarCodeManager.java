/*
 * Drives a barcode scanner over the shared BluetoothChannel. Power on, power off and single reads
 * use sendAndWaitReply and check the command and status bytes of the reply. Continuous reading
 * starts the background reader; frames then pass through NotifyForwarder into a BarCodeProtocol,
 * whose listener reports to the callback. The constructor runs init, which replaces the channel's
 * notify listener, so this instance receives all frames until another manager's init runs.
 */
package app.device;

import app.bluetooth.BluetoothChannel;
import app.comm.FrameListener;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;
import app.speedtest.protocol.seed.BarCodeProtocol;
import net.renvatec.command.CommandOrder;

import com.ralvivan.support.openapi.BarCodeScanApi;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 扫码处理类
 */
public class BarCodeManager implements LaserControl {
    private BarCodeScanApi.BarCodeVarlueCallback callback;

    private static String TAG = "BarCodeScanManager";
    /**
     * Static, so every instance shares one protocol handler and each init replaces it.
     */
    private static ProtocolListener manager;

    public BarCodeManager(BarCodeScanApi.BarCodeVarlueCallback callback) {
        this.callback = callback;
        this.init();
    }

    @Override
    public boolean powerOff() throws InterruptedException {
        // Stops the reader before and after the exchange. A timeout surfaces as
        // SocketTimeoutException, an IOException, and returns false. Success needs 0x20 at index 9
        // of the reply.
        BluetoothChannel.resetReadState();
        byte[] buf = CommandOrder.BarCodePowerOff.build();
        byte[] rev = null;
        try {
            rev = BluetoothChannel.sendAndWaitReply(buf, 1000);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (rev == null || rev[9] != (byte) 0x20) {
            BluetoothChannel.resetReadState();
            return false;
        }
        BluetoothChannel.resetReadState();
        return true;
    }

    @Override
    public void init() {
        manager = new BarCodeProtocol(new BarCodeListener());
        BluetoothChannel.setNotifyListener(new NotifyForwarder());
    }

    @Override
    public String readResponse() throws InterruptedException {
        byte[] buf = CommandOrder.BarCodeTrigger.build();
        byte[] rev = null;
        try {
            rev = BluetoothChannel.sendAndWaitReply(buf, 3000);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        // Returns an empty string on timeout, when byte 7 is not 0xEC, or when the frame has 14
        // bytes or fewer.
        if (rev == null || rev[7] != (byte) 0xEC) {
            return "";
        }
        byte[] hetan = null;

        int hetanlen = rev.length;
        // The payload starts at index 9 and leaves out 13 bytes in total. A 20-byte reply gives 7
        // bytes, copied from indices 9 to 15, and these are decoded as UTF-8.
        if (rev.length > 14) {
            //剔除头部8个字节和末尾5个字节
            hetanlen = rev.length - 8 - 4 - 1;
            hetan = new byte[hetanlen];

            System.arraycopy(rev, 9, hetan, 0, hetanlen);
        } else {
            return "";
        }
        String res = "";

        try {
            res = new String(hetan, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public boolean start() throws InterruptedException {
        byte[] buf = CommandOrder.BarCodePowerOn.build();
        byte[] rev = null;
        try {
            rev = BluetoothChannel.sendAndWaitReply(buf, 1000);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // Power-on needs 0xEB at index 7 and 0x10 at index 9. startContinuousRead checks the same
        // two bytes.
        if (rev == null || rev[9] != (byte) 0x10 || rev[7] != (byte) 0xEB) {
            BluetoothChannel.resetReadState();
            return false;
        }
        BluetoothChannel.resetReadState();
        return true;
    }

    @Override
    public void trigger() {
        // Only writes and does not wait. Any reply is handled by the reader path, if one is
        // running, and arrives as flag 0xEC.
        byte[] buf = CommandOrder.BarCodeTrigger.build();
        try {
            BluetoothChannel.write(buf);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean startContinuousRead() throws InterruptedException {
        byte[] buf = CommandOrder.BarCodePowerOn.build();
        byte[] rev = null;
        try {
            rev = BluetoothChannel.sendAndWaitReply(buf, 1000);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (rev == null || rev[9] != (byte) 0x10 || rev[7] != (byte) 0xEB) {
            BluetoothChannel.resetReadState();
            return false;
        }
        //当前接灯成功后，启动连续接收
        BluetoothChannel.startReadThread(-1);
        return true;
    }

    /**
     * 0xEB with arg1 0x20 stops the reader and reports the power state. 0xEC calls
     * startReadThread, which does nothing while a reader exists, and then passes obj, which must
     * be a String.
     */
    private class BarCodeListener extends ProtocolCallback {
        @Override
        public void dispatch(int flag, int arg1, int arg2, Object obj) {
            switch ((byte) flag) {
                case (byte) 0xEB:
                    if (arg1 == 0x20) {
                        BluetoothChannel.resetReadState();
                        callback.onRevBarCodePowerState(0x01, true);
                    }
                    break;
                case (byte) 0xEC:
                    //启动连续读取
                    BluetoothChannel.startReadThread(-1);
                    callback.onRevBarCodeValue((String) obj);
                    break;
            }
        }
    }

    /**
     * 接到数据后转发给manager处理
     */
    private class NotifyForwarder implements FrameListener {

        @Override
        public void onNotify(int flag, int arg1, int arg2, Object obj) {
            manager.onNotify(flag, arg1, arg2, obj);
        }
    }
}
