/*
 * Switches the red light on and off. Each call sends its command with
 * BluetoothChannel.sendAndWaitReply and returns true when that exchange ends without an
 * IOException, whatever the reply holds. init, which no constructor calls, registers a notify
 * forwarder and wraps a response listener with an empty dispatch in a MatchCableProtocol, so
 * notifications are decoded but produce no action. An InterruptedException from the wait passes to
 * the caller.
 */
package app.device;

import app.bluetooth.BluetoothChannel;
import app.comm.FrameListener;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;
import app.speedtest.protocol.seed.MatchCableProtocol;
import net.renvatec.command.CommandOrder;

import java.io.IOException;

public class RedLightManager implements RedLightControl {
	private static String TAG = "RedLightManager";
	private ProtocolListener processor = null;

	@Override
	public void init() {
		BluetoothChannel.setNotifyListener(new RedLightNotifyForwarder());
		processor = new MatchCableProtocol(new RedLightResponseListener());
	}

	private class RedLightResponseListener extends ProtocolCallback {

		@Override
		public void dispatch(final int cmd, int arg1, int arg2, final Object obj) {
		}

	}

	private class RedLightNotifyForwarder implements FrameListener {

		@Override
		public void onNotify(int devtype, int servicetype, int notifytype, Object body) {
			processor.onNotify(devtype, servicetype, notifytype, body);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see app.device.RedLightControl#turnRedLightOff()
	 */
	@Override
	public boolean turnRedLightOff() throws InterruptedException {
		byte[] sendCMD = CommandOrder.RedLightPowerOff.build();
		boolean result = false;
		try {
			// The reply is discarded; the boolean tells only that the send-and-wait completed.
			BluetoothChannel.sendAndWaitReply(sendCMD, 5);
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see app.device.RedLightControl#turnRedLightOn()
	 */
	@Override
	public boolean turnRedLightOn() throws InterruptedException {
		byte[] sendCMD = CommandOrder.RedLightPowerOn.build();
		boolean result = false;
		try {
			BluetoothChannel.sendAndWaitReply(sendCMD, 5);
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

}
