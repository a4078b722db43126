/*
 * decode logs the frame as hex and returns a Long. For a 21-byte frame with command 0xed at r[7],
 * that Long is the 8 bytes at offset 9 converted by bytesToLongBigEndian; for any other frame it
 * is 0. setCallback and onNotify do nothing.
 */
package app.speedtest.protocol.seed;

import com.ralvivan.support.util.SenterLog;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;
import com.ralvivan.support.util.CommandDispatcher;

public class FunctionRegisterProtocol implements ProtocolListener {
	
	private static final String TAG = "ProtocolFunctionRegister";

	@Override
	public Object decode(byte[] decodePackage) {
		long info = 0;
		
		SenterLog.debug(TAG, "rve versioncode --->" + CommandDispatcher.ByteUtils.bytesToHex(decodePackage));
		
		// a 21-byte 0xed packet carries an 8-byte value at offset 9
		if (decodePackage[7] == (byte) 0xed && decodePackage.length == 21 ) {
				byte[] revOfPolicyConfig = new byte[8];
			System.arraycopy(decodePackage, 9, revOfPolicyConfig, 0, 8);
			info = CommandDispatcher.ByteUtils.bytesToLongBigEndian(revOfPolicyConfig);
		}
		
		return info;
	}

	@Override
	public void setCallback(ProtocolCallback callback) {

	}

	@Override
	public void onNotify(int cmd, int param1, int param2, Object data) {

    }

}
