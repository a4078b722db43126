/*
 * Turns cable detection on and off. Each call sends its command through
 * BluetoothChannel.sendAndWaitReply and returns true once that call ends without an IOException,
 * ignoring the reply content. init registers a notify forwarder and wraps a response listener with
 * an empty dispatch in a MatchCableProtocol, so notifications are decoded but produce no action.
 * No constructor calls init, so the forwarder and protocol exist only after the caller runs it.
 */
package app.device;

import app.bluetooth.BluetoothChannel;
import app.comm.FrameListener;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;
import app.speedtest.protocol.seed.MatchCableProtocol;
import net.renvatec.command.CommandOrder;

import java.io.IOException;

public class MatchCableManager implements CableControl
{
	private static String TAG="MatchCableManager";
	private ProtocolListener processor = null;

	@Override
	public void init()
	{
		BluetoothChannel.setNotifyListener(new CableNotifyForwarder());
		processor = new MatchCableProtocol(new CableResponseListener());

	}

	private class CableResponseListener extends ProtocolCallback
	{

		@Override
		public void dispatch(final int cmd, int arg1, int arg2, final Object obj)
		{
		}

	}

	private class CableNotifyForwarder implements FrameListener
	{

		@Override
		public void onNotify(int devtype, int servicetype, int notifytype, Object body)
		{
			processor.onNotify(devtype, servicetype, notifytype, body);
		}
	}
	@Override
	public boolean turnCableOn() throws InterruptedException
	{
		byte[] sendCMD = CommandOrder.CablePowerOn.build();

		boolean result = false;
		try
		{
			BluetoothChannel.sendAndWaitReply(sendCMD, 5);
			// Success means only that the exchange completed; the returned bytes are discarded.
			result = true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return result;

	}

	@Override
	public boolean turnCableOff() throws InterruptedException
	{
		byte[] sendCMd = CommandOrder.CablePowerOff.build();

		boolean result = false;
		try
		{
			BluetoothChannel.sendAndWaitReply(sendCMd, 5);
			result = true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return result;
	}

}
