/*
 * Switches a light on or off with one request-reply exchange each. The reply content is not
 * inspected; success only means sendAndWaitReply did not throw an IOException. init points the
 * channel's frames at a MatchCableProtocol whose listener ignores every flag. No constructor calls
 * init, so it has to be called explicitly.
 */
package app.device;

import app.bluetooth.BluetoothChannel;
import app.comm.FrameListener;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;
import app.speedtest.protocol.seed.MatchCableProtocol;
import net.renvatec.command.CommandOrder;

import java.io.IOException;

/**
 * 红光笔处理类
 */
public class FlashLightManager implements PowerControl {

    private static String TAG = "FlashLightManager";

    private ProtocolListener manager = null;

    @Override
    public void init() {
        BluetoothChannel.setNotifyListener(new NotifyForwarder());
        manager = new MatchCableProtocol(new FlashLightListener());
    }

    @Override
    public boolean turnFlashLightOff() throws InterruptedException {
        byte[] buf = CommandOrder.FlashLightPowerOff.build();
        try {
            // With 5 ms, the wait loop stops about 5 ms after the write. A missing matching reply
            // then throws SocketTimeoutException, which returns false.
            BluetoothChannel.sendAndWaitReply(buf, 5);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean turnFlashLightOn() throws InterruptedException {
        byte[] buf = CommandOrder.FlashLightPowerOn.build();
        try {
            BluetoothChannel.sendAndWaitReply(buf, 5);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 红光笔回调函数处理
     */
    private class FlashLightListener extends ProtocolCallback {
        /**
         * Every flag falls through to default, so dispatched frames have no effect.
         */
        @Override
        public void dispatch(int flag, int arg1, int arg2, Object obj) {
            switch ((byte) flag) {

                default:
                    break;
            }
        }
    }

    private class NotifyForwarder implements FrameListener {
        @Override
        public void onNotify(int flag, int arg1, int arg2, Object obj) {
            manager.onNotify(flag, arg1, arg2, obj);
        }
    }

}
