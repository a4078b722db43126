/*
 * Static helpers shared by the networking code, with no instance state. checkNetworkAsync reads
 * Wi-Fi and mobile state through ConnectivityManager on a new thread and reports the result to a
 * Handler. Other helpers store strings in shared preferences and build outgoing frames, each with
 * a 6-byte header and a body padded to 65-byte blocks. The rest format and convert bytes, run
 * shell commands and check IPv4 text. The public static fields are mutable process-wide state that
 * any caller can read or write.
 */
package app.net;

import com.ralvivan.support.util.SenterLog;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.ralvivan.support.util.CommandDispatcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public class NetworkUtil {
	public static final int MSG_WIFI_ONLINE = 30486;
	public static final int MSG_CONNECTED = 30485;
	public static int sequence;
	public static final short PORT_SHORT_L = 0x1001;
	public static final short PORT_SHORT_M = 0x1002;
	public static String serverIp = "192.168.15.216";
	public static int serverPort = 10002;
	public static long[] recvBuffer = new long[1024];
	public static long lastRxTime;
	public static long lastTxTime;
	public static int retryCount;
	private static Context appContext;

	public static final int CMD_30534 = 30534;
	public static final int CMD_30535 = 30535;
	public static final int CMD_30536 = 30536;
	public static final int CMD_30537 = 30537;
	public static final int CMD_30533 = 30533;

	public static final int CMD_30470 = 30470;
	public static final int CMD_30471 = 30471;
	public static final int CMD_30480 = 30480;
	public static final int CMD_30484 = 30484;
	public static final int CMD_30481 = 30481;
	public static final int CMD_30482 = 30482;
	public static final int CMD_30483 = 30483;

	/**
	 * This has the same value as CMD_30484, so the two names are interchangeable and cannot both
	 * label cases in one switch.
	 */
	public static final int CMD_30484_ALT = 30484;
	public static final int CMD_30496 = 30496;
	public static final int CMD_30497 = 30497;
	public static final int CMD_30498 = 30498;
	public static final int CMD_30499 = 30499;
	public static final int CMD_30500 = 30500;
	public static final int CMD_30528 = 30528;
	public static final int CMD_30529 = 30529;
	public static final int CMD_30530 = 30530;
	public static final int CMD_30531 = 30531;
	public static final int CMD_30532 = 30532;

	/**
	 * 0x8811 is 34833 in decimal, which matches the name.
	 */
	public static final int CMD_34833 = 0x8811;

	public static final byte[] FRAME_2001 = {0, 16, 65, 0, 0, 0, 0, -86, -86, -86, -106, 105, 0, 3, 32, 1, 34, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	public static final byte[] FRAME_2002 = {1, 16, 65, 0, 0, 0, 0, -86, -86, -86, -106, 105, 0, 3, 32, 2, 33, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	public static final byte[] FRAME_3001 = {1, 16, 65, 0, 0, 0, 0, -86, -86, -86, -106, 105, 0, 3, 48, 1, 50, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	public static class ParamKeys {


		/**
		 * 用于name value值对的key
		 */
		public static class NameValue {
			public static final String KEY_NAME = "Name";
			public static final String KEY_VALUE = "Value";
		}
	}


	public static void checkNetworkAsync(final Context context,
			final Handler handler) {
		// Runs on a plain background thread, so the caller never blocks. The message is handled on
		// the Handler's own thread.
		new Thread() {
			@Override
			public void run() {
				boolean isWifiOnline = isWifiConnected(context);
				boolean isMobileOnline = isMobileConnected(context);
				// Either network is enough, so a device online only through mobile data also sends
				// MSG_WIFI_ONLINE; MSG_CONNECTED is sent only when neither network is connected or
				// connecting.
				if (isMobileOnline || isWifiOnline) {
					handler.sendEmptyMessage(MSG_WIFI_ONLINE);
					SenterLog.info("ConstTool", "WIFI上网");
				} else {
					SenterLog.info("ConstTool", "无网络");
					handler.sendEmptyMessage(MSG_CONNECTED);
				}
			}
		}.start();
	}

	public static boolean isWifiConnected(Context context) {
		// A null state, from a null context or a device without Wi-Fi, counts as not connected.
		return isConnectedState(getWifiState(context));
	}

	public static boolean isMobileConnected(Context context) {
		return isConnectedState(getMobileState(context));
	}

	public static void putPref(Context context, String key, String value) {
		// The same preferences file is used by getPref. commit() writes synchronously, so this
		// blocks until the value is stored.
		SharedPreferences pref = context.getSharedPreferences("YaXin",
				context.MODE_MULTI_PROCESS | context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getPref(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences("YaXin",
				context.MODE_MULTI_PROCESS | context.MODE_PRIVATE);
		// A key that was never stored reads back as "".
		return pref.getString(key, "");
	}

	private static boolean isConnectedState(NetworkInfo.State state) {
		// CONNECTING also counts as online, so a link that is still coming up already passes.
		return NetworkInfo.State.CONNECTED == state || NetworkInfo.State.CONNECTING == state;
	}

	public static NetworkInfo.State getWifiState(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// 设备没有该类网络时为null
		return networkInfo == null ? null : networkInfo.getState();
	}

	public static NetworkInfo.State getMobileState(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// 设备没有该类网络时为null
		return networkInfo == null ? null : networkInfo.getState();
	}

	public static byte[] shortToBytes(int s) {
		byte[] bytes = new byte[2];
		// The high byte comes first: 0x1001 gives {0x10, 0x01}.
		bytes[0] = (byte) ((s >> 8) & 0xFF);
		bytes[1] = (byte) ((s >> 0) & 0xFF);
		return bytes;

	}


	/**
	 * Builds a command frame. Bytes 0-1 hold the command and bytes 2-5 the body size, both low
	 * byte first. The body starts with 0x00 and two bytes chosen by count, followed by the
	 * parameters from byte 9. A body is at least 65 bytes.
	 */
	public static byte[] packCommand(short s, byte[] paramString, int count) {
		byte[] buff = null;
		byte[] commandArray = intToBytes(s, 2);

		short CommandLength = (short) (paramString.length + 2);
		byte[] length = intToBytes(CommandLength, 2);
		// Example: 10 parameter bytes give CommandLength 12 and be 52, so fix_size is 65 and buff
		// is 71 bytes. With 70 bytes, CommandLength is 72 and be is -8, so fix_size is 73 and buff
		// is 79 bytes.
		int be = 64 - CommandLength;
		int fix_size = 1;
		if (be > 0) {
			fix_size = 65;
		} else {
			fix_size = CommandLength + 1;
		}
		buff = new byte[6 + fix_size];
		int paramLength = fix_size;
		byte[] paramBuff = intToBytes(paramLength, 4);
		buff[0] = commandArray[0];
		buff[1] = commandArray[1];
		buff[2] = paramBuff[0];
		buff[3] = paramBuff[1];
		buff[4] = paramBuff[2];
		buff[5] = paramBuff[3];
		int index = 6 + 0;

		buff[index++] = (byte) 0x00;
		// count 1 and 2 write fixed bytes, and count 0 writes CommandLength low byte first. Any
		// other count leaves bytes 7 and 8 at their default of zero, because the copy below starts
		// at a fixed index of 9.
		if (count == 1) {
			buff[index++] = (byte) 0x0f;
			buff[index++] = (byte) 0x00;
		} else if (count == 2) {
			buff[index++] = (byte) 0x04;
			buff[index++] = (byte) 0x00;
		} else if (count == 0) {

			buff[index++] = length[0];
			buff[index++] = length[1];
		}

		// 参数从第9字节开始
		int ni = 0;
		// This writes paramString.length bytes, i.e. positions 9 to CommandLength+6. With 10
		// parameter bytes that is positions 9 to 18.
		for (int i = 9; i < CommandLength + 7; i++) {
			buff[i] = paramString[ni++];
		}
		// 补零
		if (be > 0) {
			for (int i = CommandLength + 7; i < buff.length; i++) {
				buff[i] = 0;
			}
		}


		// Masking with 0xFF turns negative bytes into 0-255 for the debug log. Single digits are
		// not zero-padded here, unlike toHexString.
		int[] temp = new int[buff.length];
		String os = "";
		for (int i = 0; i < buff.length; i++) {
			temp[i] = buff[i];
			if (temp[i] < 0) {
				temp[i] &= 0xFF;
			}



			os += Integer.toHexString(temp[i]) + "　";
		}
		SenterLog.debug("ConstTool ", "打包后的命令 " + os);
		return buff;
	}

	public static byte[] packFrame(short s, byte[] paramString, int count) {
		byte[] buff = null;
		byte[] commandArray = intToBytes(s, 2);

		// num rounds up to whole 64-byte chunks, and each chunk takes 65 bytes with its 0x00 lead.
		// Example: 100 bytes give num 2 and buff of 136 bytes, with bytes 108-135 zero. An empty
		// array gives a 6-byte header with length 0.
		int num = (paramString.length + 63) / 64;
		int paramLength = 65 * num;
		byte[] paramBuff = intToBytes(paramLength, 4);

		buff = new byte[6 + paramLength];
		buff[0] = commandArray[0];
		buff[1] = commandArray[1];
		buff[2] = paramBuff[0];
		buff[3] = paramBuff[1];
		buff[4] = paramBuff[2];
		buff[5] = paramBuff[3];
		int index = 6;

		for (int i = 0; i < num; i++) {// 头结0x00

			buff[index + 65 * i] = (byte) 0x00;
			// Every block except the last is full, so it copies 64 bytes directly. The last block
			// copies what remains and zero-fills the rest.
			if (i < (num - 1)) {
				for (int j = 0; j < 64; j++) {
					buff[index + 1 + 65 * i + j] = paramString[i * 64 + j];
				}
			} else {
				for (int k = 0; k < 64; k++) {
					if (k < (paramString.length - (num - 1) * 64)) {
						buff[index + 1 + 65 * i + k] = paramString[i * 64 + k];
					} else {
						buff[index + 1 + 65 * i + k] = 0;
					}
				}
			}
		}

		return buff;
	}


	public static String toHexString(byte[] b) {
		int temp[] = new int[b.length];
		String s = "";
		for (int i = 0; i < b.length; i++) {
			temp[i] = b[i];
			if (temp[i] < 0) {
				temp[i] &= 0xFF;
			}
			if (temp[i] < 0x10) {
				s += "0" + Integer.toHexString(temp[i]) + "　";
			} else {
				s += Integer.toHexString(temp[i]) + "　";
			}
		}
		return s;
	}

	/**
	 * Writes n low byte first: 0x1234 with count 2 gives {0x34, 0x12}. Any count other than 2 or 4
	 * returns null.
	 */
	public static byte[] intToBytes(int n, int count) {
		byte[] b = null;
		if (count == 2) {
			b = new byte[2];
			b[0] = (byte) (n & 0xff);
			b[1] = (byte) (n >> 8 & 0xff);
		} else if (count == 4) {
			b = new byte[4];

			b[0] = (byte) (n & 0xff);
			b[1] = (byte) (n >> 8 & 0xff);
			b[2] = (byte) (n >> 16 & 0xff);
			b[3] = (byte) (n >> 24 & 0xff);
		}
		return b;
	}

	public static int bytesToIntBE(byte[] res) {
		// 按4字节、高位在前组合
		int targets = 0;
		// The first byte goes highest: {0, 0, 1, 2} gives 258. A shorter array fills only the high
		// end, so {1} gives 0x01000000.
		for (int i = 0; i < res.length; i++) {
			targets += (res[i] & 0xff) << (8 * (3 - i));
		}
		return targets;
	}

	public static int bytesToIntLE(byte[] res) {
		// 按2字节、高位在前组合
		int targets = 0;
		// The first byte is the high one of two: {0x01, 0x02} gives 258.
		for (int i = 0; i < res.length; i++) {
			targets += (res[i] & 0xff) << (8 * (1 - i));
		}
		return targets;
	}

	public static String execShell(String command) {
		String buff = "";
		String[] commandArray = { "sh", "-c", command };

		try {
			// 获得操作系统运行环境实例
			Runtime runtime = Runtime.getRuntime();
			// 执行命令，并获得系统进程对象
			Process process = runtime.exec(commandArray);
			// 获得输入缓冲读取流对象
			BufferedReader standardRead = new BufferedReader(
					new InputStreamReader(process.getInputStream()), 7777);
			// 获得错误输入流对象
			BufferedReader errorRead = new BufferedReader(
					new InputStreamReader(process.getErrorStream()), 7777);

			String str = null;// 定义数据
			// Because of the short-circuit ||, stderr is read only after stdout reaches end of
			// stream, so all stdout lines come before all stderr lines. Blank lines are dropped.
			while ((str = standardRead.readLine()) != null
					|| (str = errorRead.readLine()) != null) {
				// 非空数据追加到result里面
				if (!isBlank(str)) {
					buff += str + "\n";
				}
			}

			return buff;

		} catch (Exception e) {
			// On failure the lines gathered so far are still returned, and "" if none were read.
			e.printStackTrace();
		}

		return buff;
	}

	public static boolean isBlank(String str) {
		// Null, empty and whitespace-only strings all count as blank.
		return str == null || str.trim().length() == 0 || "".equals(str.trim());
	}

	public static void logHexWithPrefix(String tag, String tagTail, byte[] bytes) {
		SenterLog.warn(tag, tagTail + CommandDispatcher.ByteUtils.bytesToHex(bytes));
	}
	
	public static void logHex(String tag, byte[] bytes) {
		SenterLog.info(tag, tag + CommandDispatcher.ByteUtils.bytesToHex(bytes));
	}

	private static final String REGEX_IP            = "(([1-9])|([1-9]\\d)|([1]\\d{2})|([2][0-4]\\d)|([2][5][0-5]))(\\.((\\d)|([1-9]\\d)|([1]\\d{2})|([2][0-4]\\d)|([2][5][0-5]))){3}";

	public static boolean isIpv4Address(String text) {

		if (text != null) {
			// matches() needs the whole string to fit the pattern, so surrounding text or spaces
			// make it fail.
			return Pattern.compile(REGEX_IP).matcher(text).matches();
		}
		return false;
	}
}
