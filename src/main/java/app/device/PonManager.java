/*
 * Runs optical power tests over Bluetooth. startPonTest stores the caller's callback in a static
 * field and sends a start command carrying a wavelength code. Device frames come back through
 * PonNotifyForwarder into a PonProtocol, and dispatch drives a loop: each power-data frame waits
 * 200 ms, requests the next reading and passes the value on, until stopPonTest sets stopped. A
 * mode string set through setMode diverts that loop into calibration, and the calibration reply
 * clears mode and resumes polling.
 */
package app.device;

import app.bluetooth.BluetoothChannel;
import app.comm.FrameListener;
import com.ralvivan.support.util.SenterLog;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;
import app.speedtest.protocol.seed.PonProtocol;
import app.transport.ByteUtils;
import com.ralvivan.support.openapi.PonTestOpenApi;
import com.ralvivan.support.util.CommandDispatcher;
import net.renvatec.command.CommandOrder;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.concurrent.TimeoutException;

public class PonManager implements PonTestControl {
	public static String TAG = "PonManager";
	private ProtocolListener processor = null;
	/**
	 * Set by stopPonTest and cleared by startPonTest; while true, data frames neither poll again
	 * nor reach the callback.
	 */
	private boolean stopped = false;
	/**
	 * Static, so the latest startPonTest caller receives results from every instance.
	 */
	public static PonTestOpenApi.OpticalPowerResultCallback resultCallback;
	/**
	 * Empty means normal polling; otherwise a space-separated string whose second field is the
	 * wavelength channel and third the calibration value, for example "C 2 -3.5".
	 */
	private String mode = "";

	@Override
	public void init() {
		BluetoothChannel.setNotifyListener(new PonNotifyForwarder());
		processor = new PonProtocol(new PonResponseListener());

	}

	private class PonResponseListener extends ProtocolCallback {

		@Override
		public void dispatch(final int cmd, int arg1, int arg2, final Object obj) {
			// Cases compare cmd narrowed to a byte, so 0xE1 and 0x0B match as signed values.
			switch ((byte) cmd) {
			case (byte) 0xE1:// 超时

				resultCallback.onRevState(225, "光功超时未返回");
				BluetoothChannel.resetReadState();
				break;

			case 0x07:// 启动光功率测试
				resultCallback.onRevState(75, "光功测试开始,或切换波长");
				// Requests the first reading right after the start confirmation; the arg1 test
				// below only adds the unsupported-wavelength state, and polling starts either way.
				requestPonValue();
				if (arg1 != 0) {
					break;
				}
				resultCallback.onRevState(226, "此光功模块不支持该波长");
				break;
			case 0x09:// 停止光功率测试
				BluetoothChannel.resetReadState();

				resultCallback.onRevState(76, "光功测试停止");
				break;
			case 0X08:// 返回的光功率数据

				try {
					// Pauses on the dispatching thread between readings; an interrupt is logged
					// and handling continues.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!stopped) {
					if (mode.equals("")) {
						requestPonValue();
						// The next value is requested before this one is delivered, so the device
						// prepares the next reading while the callback runs.
						resultCallback.onRevOpticalPowerValue((PonTestOpenApi.PonValueBean) obj);
						resultCallback.onRevState(75, "光功测试中...");
					} else if (mode.contains("C")) {
						// Sends the order while mode still holds its parameters, then sets
						// "ceiling", which is neither empty nor contains "C", so later data frames
						// do nothing until the 0x0B reply resets mode.
						sendCeilCalibrate();
						mode = "ceiling";
					}

				}

				break;
			case (byte) 0x0B:// 光功率校准返回
				if (arg1 == 1) {
					resultCallback.onRevState(77, "光功校准成功");
				} else {
					resultCallback.onRevState(78, "光功校准失败");
				}

				// Clearing mode and requesting a value returns to normal polling whether
				// calibration succeeded or failed.
				mode = "";
				requestPonValue();

				break;
			}

		}

	}

	private class PonNotifyForwarder implements FrameListener {
		@Override
		public void onNotify(int devtype, int servicetype, int notifytype, Object body) {
			processor.onNotify(devtype, servicetype, notifytype, body);
		}
	}

	/* (non-Javadoc)
	 * @see app.device.PonTestControl#stopPonTest()
	 * 停止光功率测试
	 */
	@Override
	public boolean stopPonTest() {
		// Set before sending, so a data frame already on its way stops the loop even if the stop
		// command fails.
		stopped = true;
		byte[] sendCMD = CommandOrder.PonStopOrder.build();
		try {
			// lets the compiler accept the TimeoutException catch below
			if (false) {
				throw (TimeoutException) null;
			}
			BluetoothChannel.sendCommand(sendCMD, 1500);
		} catch (IOException e) {
			e.printStackTrace();
		}  catch (TimeoutException e) {
			e.printStackTrace();
			resultCallback.onRevState(225, "光功超时未返回");
			BluetoothChannel.resetReadState();
		}
		SenterLog.info(TAG, "光功停止指令下发");
		// Always true; failures show only in the log or the callback.
		return true;

	}

	

	private void sendCeilCalibrate() { // 发送光功率校准指令

		byte[] sendCMD = CommandOrder.PonCeilOrder.buildWithPayload(buildCeilOrder(mode));
		try {
			// lets the compiler accept the TimeoutException catch below
			if (false) {
				throw (TimeoutException) null;
			}
			BluetoothChannel.sendCommand(sendCMD, 3000);
		} catch (IOException e) {
			e.printStackTrace();
		}  catch (TimeoutException e) {
			e.printStackTrace();
			resultCallback.onRevState(225, "光功校准超时未返回");
		}
		SenterLog.info(TAG, "索要光功测试数据");

	}

	private void requestPonValue() { // 读取光功率

		byte[] sendCMD = CommandOrder.RevPonValueOrder.build();
		try {
			// lets the compiler accept the TimeoutException catch below
			if (false) {
				throw (TimeoutException) null;
			}
			// Asynchronous write: the reading arrives later as a 0x08 frame through dispatch, not
			// as a return value.
			BluetoothChannel.writeAsync(sendCMD, 1500);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
			resultCallback.onRevState(225, "光功超时未返回");
			BluetoothChannel.resetReadState();
		}

		SenterLog.info(TAG, "索要光功测试数据");

	}

	/**
	 * Formats the absolute value with at least two integer digits and two decimals, e.g. -3.5
	 * gives "03.50".
	 */
	public String formatPower(float power) {
		// 保留两位小数
		DecimalFormat format = new DecimalFormat();
		power = Math.abs(power);
		format.applyPattern("00.00");
		return format.format(power);
	}

	private byte[] buildCeilOrder(String mode) { // 编辑光功率校准的指令

		// Needs at least three fields; fewer throw ArrayIndexOutOfBoundsException, and a
		// non-numeric channel or value throws NumberFormatException.
		String[] values = mode.split(" ");
		String mode_C = values[2];
		byte channle = (byte) Integer.parseInt(values[1]);
		float Calibrate = Float.parseFloat(mode_C);
		byte sign = 0;
		// formatPower drops the sign, so direction travels in its own byte: positive values give
		// 0, and zero or negative values give 1.
		if (Calibrate > 0) {
			sign = 0;
		} else {
			sign = 1;
		}
		// Only the first five bytes are copied below, matching the five characters of a "00.00"
		// result such as "03.50".
		byte[] valuesBuffer = ByteUtils.toBytes(formatPower(Calibrate));

		// Example: mode "C 2 -3.5" yields 0x07, channel 2, sign 1, then the bytes of "03.50".
		byte[] b = new byte[] { 0x07,// 功能类型
				channle,// 波长通道
				sign,// 符号
				valuesBuffer[0], valuesBuffer[1], valuesBuffer[2], valuesBuffer[3], valuesBuffer[4],// 数值的byte, 小数点后保留两位
		};

		return b;

	}

	@Override
	public void setMode(String mode) {
		this.mode = mode;
	}

	private byte[] toWaveLengthBytes(PonTestOpenApi.OpticalParamWaveLength waveLength)// 组织光功指令
	{
		// A wavelength not listed below keeps 0, the same code as 850.
		byte result = 0;
		if (waveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_1310) {
			result = 2;
		} else if (waveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_850) {
			result = 0;
		} else if (waveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_1300) {
			result = 1;
		} else if (waveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_1490) {
			result = 3;
		} else if (waveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_1550) {
			result = 4;
		} else if (waveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_1577) {
			result = 5;
		} else if (waveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_1270) {
			result = 7;
		} else if (waveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_1625) {
			result = 6;
		}

		// Payload is the function byte 1 followed by the channel code, e.g. 1310 gives {1, 2}.
		return new byte[] { 1// 功能选择
		, result };
	}

	@Override
	public boolean startPonTest(PonTestOpenApi.OpticalParamWaveLength waveLength, PonTestOpenApi.OpticalPowerResultCallback callback) { // 开始光功测试

		// Both are required because dispatch calls the stored callback for replies.
		if (waveLength == null || callback == null) {
			throw new IllegalArgumentException();
		}
		resultCallback = callback;
		// Clears an earlier stop so the polling loop can run again.
		stopped = false;
		byte[] sendCMD = CommandOrder.StartPonTest.buildWithPayload(toWaveLengthBytes(waveLength));
		SenterLog.verbose(TAG, "发出光功指令-->" + CommandDispatcher.ByteUtils.bytesToHex(sendCMD));
		try {
			// lets the compiler accept the TimeoutException catch below
			if (false) {
				throw (TimeoutException) null;
			}
			BluetoothChannel.sendCommand(sendCMD, 3000);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}  catch (TimeoutException e) {
			e.printStackTrace();
			resultCallback.onRevState(225, "光功超时未返回");
			BluetoothChannel.resetReadState();
		}
		// Returns false if the command could not be sent; a timeout is reported through the callback.
		return true;
	}

}
