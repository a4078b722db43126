/*
 * Switches the magnifier light source on and off over Bluetooth. Each call builds its command,
 * sends it, waits with 1000 as the timeout and has the LookForProtocol decode the reply bytes into
 * the Boolean result. The constructor runs init, which creates that decoder, and no notify
 * listener is registered, so only the synchronous reply matters.
 */
package app.device;

import app.bluetooth.BluetoothChannel;
import app.protocol.ProtocolListener;
import app.speedtest.protocol.seed.LookForProtocol;
import net.renvatec.command.CommandOrder;

import java.io.IOException;

public class LookForManager implements LookForControl{
	private static String TAG="LookForManager";
	/**
	 * Static, so each new instance replaces the decoder for all instances.
	 */
	private static ProtocolListener processor=null;
	
	/**
	 * Initializes a new instance of the LookForManager class.
	 */
	public LookForManager(){
		init();
	}
	
	@Override
	public void init(){
		processor = new LookForProtocol();
	}
	
	/* (non-Javadoc)
	 * @see app.device.LookForControl#turnLookForOn()
	 */
	@Override
	public boolean turnLookForOn() throws InterruptedException {
		byte[] sendCmd = CommandOrder.LookforPowerOn.build();
		boolean result = false;
		try {
			byte[] resultCMD = BluetoothChannel.sendAndWaitReply(sendCmd,  1000);
			// An IOException leaves result false; an InterruptedException from the wait passes to
			// the caller.
			result = (Boolean) processor.decode(resultCMD);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see app.device.LookForControl#turnLookForOff()
	 */
	@Override
	public boolean turnLookForOff() throws InterruptedException {
		byte[] sendCMD = CommandOrder.LookforPowerOff.build();
		boolean result = false;
		try {
			byte[] resultCMD = BluetoothChannel.sendAndWaitReply(sendCMD,  1000);
			result = (Boolean) processor.decode(resultCMD);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
