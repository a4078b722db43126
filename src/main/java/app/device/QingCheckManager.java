/*
 * Drives the QingCheck sequence over Bluetooth. powerOnQingCheck stores the callback in a static
 * field and sends the power-on command, while startQingCheck and powerOffQingCheck only write
 * their commands. Device frames reach the QingCheckProtocol, built by the constructor, through the
 * notify forwarder. dispatch turns them into callback states, resets the channel's read state and
 * restarts its read thread with a new timeout, and acknowledges progress frames with a reply
 * command. powerOnQingCheck must come first, because dispatch uses the callback it stores.
 */
package app.device;

import app.bluetooth.BluetoothChannel;
import app.comm.FrameListener;
import com.ralvivan.support.util.SenterLog;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;
import app.speedtest.protocol.seed.QingCheckProtocol;
import com.ralvivan.support.openapi.QingCheckApi;
import com.ralvivan.support.util.CommandDispatcher;
import net.renvatec.command.CommandOrder;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class QingCheckManager implements QingCheckControl {

	private static String TAG = "QingCheckManager";
	/**
	 * Static decoder and callback: each new instance or power-on replaces them for all instances.
	 */
	private static ProtocolListener processor = null;
	public static QingCheckApi.QingCheckResultCallback resultCallback;

	/**
	 * Initializes a new instance of the QingCheckManager class.
	 */
	public QingCheckManager() {
		init();
	}

	@Override
	public void init() {
		BluetoothChannel.setNotifyListener(new QingCheckNotifyForwarder());
		processor = new QingCheckProtocol(new QingCheckResponseListener());

	}

	private class QingCheckResponseListener extends ProtocolCallback {
		@Override
		public void dispatch(final int cmd, int arg1, int arg2, final Object obj) {
			// Masking to 0..255 lets the cases use positive hex values directly.
			int commandType = cmd & 0xff;

			switch (commandType) {
			case 0xB4:// 清查上电/断电状态
				// The payload unboxes as a byte: 0x10 and 0x11 report power-on success or failure,
				// 0x20 and 0x21 power-off success or failure, and any other value reports nothing.
				if ((byte) obj == 0x10) {

					BluetoothChannel.resetReadState();
					resultCallback.onRevState(161, "清查上电成功");
					// After a successful power-on the read thread restarts with 600000000 so the
					// channel keeps listening for the frames that follow.
					BluetoothChannel.startReadThread(600000000);

				} else if ((byte) obj == 0x11) {

					BluetoothChannel.resetReadState();
					resultCallback.onRevState(162, "清查上电失败");
				} else if ((byte) obj == 0x20) {

					BluetoothChannel.resetReadState();
					resultCallback.onRevState(163, "清查断电成功");
				} else if ((byte) obj == 0x21) {
					BluetoothChannel.resetReadState();
					resultCallback.onRevState(164, "清查断电失败");
				}

				break;

			case 0xB8:
				BluetoothChannel.resetReadState();
				BluetoothChannel.startReadThread(600000000);// 开始多次非循环接收
				// Passes the Integer progress value to the callback, then writes an
				// acknowledgement; a write failure is only logged.
				resultCallback.onRevQingChececkState((Integer) obj);
				byte[] reply = CommandOrder.ReplyQingCheckSuc.build();
				try {
					BluetoothChannel.write(reply);
				} catch (IOException e) {
					e.printStackTrace();
				}

				break;

			case 0xB2:// 返回光纤清查测试结果
				if ((Boolean) obj) {
					BluetoothChannel.resetReadState();
					// A successful result keeps reading for 1000*60*5 = 300000 more, the span
					// marked as five minutes; a failed result leaves the read state untouched.
					BluetoothChannel.startReadThread(1000 * 60 * 5);// 开始5分钟超时接收
					resultCallback.onRevState(165, "清查测试成功");
				} else {
					resultCallback.onRevState(166, "清查测试失败");
				}
				break;
			case 0xE1:
				resultCallback.onRevState(225, "Timeout");
				break;
			}

		}
	}

	private class QingCheckNotifyForwarder implements FrameListener {
		@Override
		public void onNotify(int devtype, int servicetype, int notifytype, Object body) {

			processor.onNotify(devtype, servicetype, notifytype, body);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see app.device.QingCheckControl#powerOnQingCheck()
	 */
	@Override
	public boolean powerOnQingCheck(QingCheckApi.QingCheckResultCallback callback) {
		if (callback == null) {
			throw new IllegalArgumentException();
		}
		resultCallback = callback;
		byte[] sendCMD = CommandOrder.QingCheckPowerOn.build();
		SenterLog.verbose(TAG, "清查上电-->" + CommandDispatcher.ByteUtils.bytesToHex(sendCMD));
		try {
			// lets the compiler accept the TimeoutException catch below
			if (false) {
				throw (TimeoutException) null;
			}
			// Only an IOException returns false; a timeout is reported as state 225 and still
			// returns true.
			BluetoothChannel.sendCommand(sendCMD, 1000);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}  catch (TimeoutException e) {
			e.printStackTrace();
			BluetoothChannel.resetReadState();
			resultCallback.onRevState(225,
					"Timeout");
			BluetoothChannel.resetReadState();
		}
		// Returns false if the command could not be sent; a timeout is reported through the callback.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see app.device.QingCheckControl#powerOffQingCheck()
	 */
	@Override
	public boolean powerOffQingCheck() {
		byte[] sendCMD = CommandOrder.QingCheckPowerOff.build();
		SenterLog.verbose(TAG, "清查断电-->" + CommandDispatcher.ByteUtils.bytesToHex(sendCMD));
		boolean result = false;
		try {
			// Written without waiting: true means only that the write raised no IOException, and
			// the outcome arrives later as a 0xB4 frame.
			BluetoothChannel.write(sendCMD);
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see app.device.QingCheckControl#startQingCheck()
	 */
	@Override
	public boolean startQingCheck() {
		byte[] sendCMD = CommandOrder.StartQingCheck.build();
		SenterLog.verbose(TAG, "发出清查指令-->" + CommandDispatcher.ByteUtils.bytesToHex(sendCMD));
		boolean result = false;
		try {
			// Progress and the result arrive later as 0xB8 and 0xB2 frames.
			BluetoothChannel.write(sendCMD);
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

}
