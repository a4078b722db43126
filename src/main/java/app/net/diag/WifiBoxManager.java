/*
 * Turns the AP of a wifi6 box on or off by sending a Wifi6BoxOpen or Wifi6BoxClose frame over
 * BluetoothChannel and waiting up to 2 s for the reply. Success requires the reply's command byte
 * (index 7) to be 0x66 and its second payload byte (index 9) to be 0x10 for open or 0x20 for
 * close. An IOException or InterruptedException is printed and yields false.
 */
package app.net.diag;

import app.bluetooth.BluetoothChannel;
import app.protocol.ProtocolListener;
import net.renvatec.command.CommandOrder;

import java.io.IOException;

/**
 * wifi6box 版本Manager类
 */
public class WifiBoxManager implements ReadyStateControl {

    public static final String TAG = "SuperWifi6Manager";
    private final int timeout = 2*1000;//毫秒

    private ProtocolListener link = null;

    public WifiBoxManager() {
    }

    @Override
    public void init() {
    }

    @Override
    public boolean openWifi6Box() {
        boolean flag = false;
        byte[] openAp = CommandOrder.Wifi6BoxOpen.build();
        try {
            byte[] backMessage;
            backMessage = BluetoothChannel.sendAndWaitReply(openAp,
                    timeout);
            // Checking index 7 as well as the status byte rejects a reply that belongs to another
            // command, even if its status byte happens to match.
            if (backMessage[7] == (byte)0x66 && backMessage[9] == 0x10) {
                flag = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return flag;
    }

    @Override
    public boolean closeWifi6Box() {
        boolean flag = false;
        byte[] closeAp = CommandOrder.Wifi6BoxClose.build();
        try {
            byte[] backMessage;
            backMessage = BluetoothChannel.sendAndWaitReply(closeAp,
                    timeout);
            if (backMessage[7] == (byte)0x66 && backMessage[9] == 0x20) {
                flag = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return flag;
    }
}
