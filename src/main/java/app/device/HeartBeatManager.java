/*
 * Keeps a Bluetooth heartbeat going. setEnabled(true) posts a message to a class-wide Handler, and
 * its callback builds and sends a heartbeat command. Each reply the protocol decodes as command
 * 0xAD schedules the next send 60 seconds later. init registers a notify forwarder on
 * BluetoothChannel and wraps the response listener in a TcpDumpProtocol, so replies flow from the
 * channel to the forwarder, the protocol and then dispatch. The Handler and message code are
 * static and shared by every instance, so disabling from any instance removes the pending
 * heartbeat messages.
 */
package app.device;

import android.os.Handler;
import android.os.Message;

import app.bluetooth.BluetoothChannel;
import app.comm.FrameListener;
import com.ralvivan.support.util.SenterLog;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;
import app.speedtest.protocol.seed.TcpDumpProtocol;
import net.renvatec.command.CommandOrder;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * 
 *         蓝牙心跳
 */
public class HeartBeatManager implements HeartBeatControl {
	public static final String TAG = "HeartBeatManager";
	/**
	 * Built in the static block without an explicit Looper, so it uses the looper of the thread
	 * that first loads this class, and handleMessage runs on that thread.
	 */
	static Handler handler;
	/**
	 * Stays 0; scheduling and removal both key on this one code.
	 */
	private static int messageWhat;

	/**
	 * Initializes a new instance of the HeartBeatManager class.
	 */
	public HeartBeatManager() {
		init();
	}

	static {
		messageWhat = 0;
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Only messages with the shared code trigger a send; returning true marks every
				// message as handled.
				if (msg.what == messageWhat) {
					sendHeartBeat(true);
				}
				return true;
			}
		});
	}

	private ProtocolListener protocol = null;

	@Override
	public void init() {
		BluetoothChannel.setNotifyListener(new HeartBeatNotifyForwarder());
		protocol = new TcpDumpProtocol(new HeartBeatResponseListener());
	}

	public static class HeartBeatResponseListener extends ProtocolCallback {
		@Override
		public void dispatch(final int cmd, int arg1, int arg2, final Object obj) {

			// The byte cast makes the case compare signed byte values, so a cmd of 0xAD or of its
			// signed form -83 both match.
			switch ((byte) cmd) {
			case (byte) 0xAD:// 心跳包回应

				// Each reply schedules exactly one more send a minute later, so heartbeats
				// continue only while replies keep arriving.
				handler.sendEmptyMessageDelayed(messageWhat, 60000);
				BluetoothChannel.resetReadState();
				SenterLog.debug(TAG, "收到心跳--------------->>");
				break;
			}
		}
	}

	public class HeartBeatNotifyForwarder implements FrameListener {
		@Override
		public void onNotify(int devtype, int servicetype, int notifytype, Object body) {
			protocol.onNotify(devtype, servicetype, notifytype, body);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Enabling schedules the first heartbeat after 2000 ms; enabling twice leaves two pending
		// messages.
		if (enabled) {
			/* 2000毫秒后发送心跳包 */
			handler.sendEmptyMessageDelayed(messageWhat, 2000);
		} else {
			handler.removeMessages(messageWhat);
		}
	}

	// 封装发送心跳包
	private static void sendHeartBeat(boolean enable) {
		if (enable) {
			byte[] heartbeat = CommandOrder.HeardBeat.build();
			try {
				// lets the compiler accept the TimeoutException catch below
				if (false) {
					throw (TimeoutException) null;
				}
				// IOException and TimeoutException are only logged, and with no reply nothing
				// schedules the next heartbeat.
				BluetoothChannel.sendCommand(heartbeat, 2000);
				SenterLog.debug(TAG, "心跳---------------》》");
			} catch (IOException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			}
		}
	}
}
