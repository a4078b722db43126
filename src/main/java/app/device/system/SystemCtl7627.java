/*
 * Controls one board's peripherals by writing on or off to /proc and sysfs nodes through shell
 * commands, and manages the eth0 MAC address. The MAC is kept in the net.nc.mac system property.
 * init writes one derived from the serial number and device ID. obtainMacAddress falls back to a
 * time-based value when the property is absent or not 12 characters. startNetcard and clearState
 * wait for eth0 and then push that MAC onto the interface. The scanner handle carries a simple
 * in-use flag and is returned only for three product models.
 */
package app.device.system;

import android.content.Context;
import android.os.SystemClock;

import app.device.system.SystemOper.DeviceFunction;
import app.device.system.SystemOper.ScannerDevice;

import com.ralvivan.support.util.BusyBox.Ifconfig;
import com.ralvivan.support.util.CommandRunner;
import com.ralvivan.support.util.DeviceInfo2;
import com.ralvivan.support.util.SenterLog;
import com.ralvivan.support.util.SystemPropertyUtil;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class SystemCtl7627 extends PppoeControl {
	private final String TAG = "SYSCTL_7627";
	public static final String MAC_PREFIX = "D8800F";
	/**
	 * System property holding the MAC that applyMacAddress writes onto eth0; both MAC builders
	 * store into it with setprop.
	 */
	public static final String MAC_PROP = "net.nc.mac";

	protected SystemCtl7627() {
	}

	/**
	 * Scanner on the scan_se955 sysfs node, read over /dev/ttyHS1 at 9600 baud. obtainFunctions
	 * sets the in-use flag that isLocked reports, and release clears it. It needs no other
	 * functions, so each obtainFunctions call returns a new empty set.
	 */
	ScannerDevice scanModule = new ScannerDevice() {

		private boolean scanning = false;

		@Override
		public boolean isLocked() {
			return scanning;
		}

		@Override
		public void powerOn() {
			CommandRunner
					.run("echo on > /sys/devices/platform/scan_se955/power_status");
		}

		@Override
		public void powerOff() {
			CommandRunner
					.run("echo off > /sys/devices/platform/scan_se955/power_status");
		}

		@Override
		public String getSerialPortPath() {
			return "/dev/ttyHS1";
		}

		@Override
		public int getBaudRate() {
			return 9600;
		}

		@Override
		public void startScan() {
			CommandRunner
					.run("echo on > /sys/devices/platform/scan_se955/start_scan");
		}

		@Override
		public void stopScan() {
			CommandRunner
					.run("echo off >/sys/devices/platform/scan_se955/start_scan");
		}

		@Override
		public void release() {
			scanning = false;
		}

		@Override
		public Set<DeviceFunction> obtainFunctions() {
			scanning = true;

			return new HashSet<DeviceFunction>();
		}

		// The trigger is fixed to the pin: apply does nothing, no trigger is reported as set, and
		// changing the mode throws UnsupportedOperationException.
		ScanControl scanControl = new ScanControl() {

			@Override
			public void apply() {

			}

			@Override
			public boolean isTriggerSet() {
				return false;
			}

			@Override
			public TriggerMode getTriggerMode() {
				return TriggerMode.TriggerByPin;
			}

			@Override
			public void setTriggerMode(TriggerMode mode) {
				throw new UnsupportedOperationException();
			}

		};

		@Override
		public ScanControl getScanControl() {

			return scanControl;
		}
	};

	/**
	 * Reports the same usb_dc reading as isUnsupported.
	 */
	@Override
	public boolean getPrivateStoargeAreaN() {
		return isUnsupported();
	}

	/**
	 * The PON, lookfor and red light each switch a single GPIO proc node: gpio16, gpio12 and
	 * gpio13.
	 */
	@Override
	public void ponPowerOff() {
		CommandRunner.run("echo off > /proc/gpio16_ctl");
	}

	@Override
	public void ponPowerOn() {
		CommandRunner.run("echo on > /proc/gpio16_ctl");
	}

	@Override
	public void lookforOff() {
		CommandRunner.run("echo off > /proc/gpio12_ctl");
	}

	@Override
	public void lookforOn() {
		CommandRunner.run("echo on > /proc/gpio12_ctl");
	}

	@Override
	public final void redLightOff() {

		CommandRunner.run("echo off > /proc/gpio13_ctl");
	}

	@Override
	public final void redLightOn() {
		CommandRunner.run("echo on > /proc/gpio13_ctl");

	}

	@Override
	public boolean isUnsupported() {
		boolean ret = false;
		// Takes the first output line whose key before '=' contains "usb dc value" in any case,
		// and returns true if the part after '=' contains a 1. For example, "USB DC value=1" gives
		// true and "usb dc value=0" gives false. A matching line without '=' throws inside the
		// try, is printed and skipped. No match or empty output gives false.
		List<String> msgs = CommandRunner.run("cat /proc/usb_dc");
		for (int i = 0; i < msgs.size(); i++) {

			try {
				String[] strings = msgs.get(i).split("=");

				if (strings[0].toLowerCase(Locale.ENGLISH).contains(
						"usb dc value".toLowerCase(Locale.ENGLISH))) {

					if (strings[1].contains("1")) {
						ret = true;
					} else {
						ret = false;
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * Writes the same usb_dc node that isUnsupported reads back.
	 */
	@Override
	public void modemPowerOn() {
		CommandRunner.run("echo on > /proc/usb_dc");

	}

	@Override
	public void modemPowerOff() {
		CommandRunner.run("echo off > /proc/usb_dc");

	}

	@Override
	public void stopNetcard() {

		CommandRunner.run("/system/etc/closelan.sh");
	}

	@Override
	public void startNetcard() {

		CommandRunner.run("/system/etc/openlan.sh");
		// The MAC can only be set once the interface is powered, so this waits for eth0 after the
		// open script.
		applyMacWhenEth0Powered();
	}

	/**
	 * No duplex PON port on this board: the path is null, the baud rate is 0, and the duplex power
	 * calls do nothing.
	 */
	@Override
	public String duplexPonSerialPortPath() {

		return null;
	}

	@Override
	public int duplexPonBaudRate() {

		return 0;
	}

	@Override
	public ScannerDevice getBarcodeScannerHandle() {
		// Only ST306B, ST307 and ST317 have the scanner; any other model gets
		// IllegalStateException.
		switch (SystemOper.getInstance().getProductModel()) {
		case ST306B:
		case ST307:
		case ST317:
			return scanModule;
		default:
			break;
		}
		throw new IllegalStateException();
	}

	@Override
	public void init(Context context) {
		// Blocks the calling thread for five seconds before the MAC property is written.
		SystemClock.sleep(5000);
		// setMacProp writes a 12-character MAC built from the serial, so obtainMacAddress then finds
		// it valid and keeps it. If the serial or device ID is too short, buildMacFromSerial throws
		// and init stops here.
		setMacProp(context);

		obtainMacAddress();
	}

	@Override
	public void duplexPonPowerOff() {

	}

	@Override
	public void duplexPonPowerOn() {

	}

	/**
	 * Waits up to nine times for eth0 and then applies the MAC address; the
	 * interrupt status is restored once on leaving.
	 */
	private void applyMacWhenEth0Powered() {
		Thread t = Thread.currentThread();
		// Thread.interrupted clears the flag, so a pending interrupt doesn't make every sleep
		// below throw at once; the finally block raises it again. If eth0 never comes up, the loop
		// checks nine times and sleeps 600 ms after each check, about 5.4 s in all.
		boolean isinterruptted = Thread.interrupted();
		try {
			for (int i = 0; i < 9; i++) {

				if (checkEth0Powered()) {

					applyMacAddress();
					break;
				} else {
					try {
						Thread.sleep(600);
					} catch (InterruptedException e1) {

						e1.printStackTrace();
						isinterruptted = true;
					}
				}
			}
		} finally {
			if (isinterruptted) {
				t.interrupt();
			}
		}
	}

	private boolean applyMacAddress() {
		// Reads or creates the MAC first, so a missing property gets a time-based value here.
		String mac = obtainMacAddress();
		if (SenterLog.isEnabled()) {
			SenterLog.error(TAG, "当前取到的MAC地址为" + mac);
		}
		// The interface goes down, gets the MAC, pauses 100 ms, then comes up. Each step runs even
		// if an earlier one fails, and the result is true only if all three succeed.
		boolean down = Ifconfig.Eth0.bringDown();

		boolean setmac = Ifconfig.Eth0.setMacAddress(mac);
		SystemClock.sleep(100);
		boolean up = Ifconfig.Eth0.bringUp();

		boolean ret = setmac && down && up;
		return ret;
	}

	/**
	 * Reads the MAC address property, creating and storing one if it is
	 * missing or malformed.
	 */
	private String obtainMacAddress() {

		String mac = SystemPropertyUtil.getSysProp(MAC_PROP);
		if (!(mac != null && mac.length() == 12)) {
			// Fallback uses the last four digits of the epoch milliseconds, bumped to an even
			// number. For example, 4567 becomes 4568, giving D8800F114568. 9999 goes down to 9998
			// to stay four digits. The result is always 12 characters, so later reads keep it.
			Long prefix = new Date().getTime() % 10000;
			if (prefix % 2 > 0) {
				if (prefix != 9999)
					prefix++;
				else
					prefix--;
			}
			mac = MAC_PREFIX + "11" + String.format("%04d", prefix);
			CommandRunner.run("setprop " + MAC_PROP + " " + mac);
		}

		return mac;
	}

	private String buildMacFromSerial(Context context) {
		String seial = SystemPropertyUtil.getSysProp("ro.serialno").trim();
		// A serial shorter than six characters or a device ID shorter than four throws
		// IllegalStateException, which stops init.
		if (seial == null || seial.length() < 6) {
			throw new IllegalStateException("cannot get seialno");
		}

		String meid = DeviceInfo2.getDeviceId2(context);
		if (!(meid.length() >= 4)) {
			throw new IllegalStateException("cannot get meid");
		}

		// Example: a serial ending CD3F56 and a device ID ending 1234 give 24 + 3F56 + 1234 +
		// hex(0xCD & 0xFE) = cc, uppercased to 243F561234CC. The mask clears the lowest bit of the
		// last byte. Non-hex characters in that serial pair make Integer.valueOf throw
		// NumberFormatException.
		String mac = "24"
				+ seial.substring(seial.length() - 4)
				+ meid.substring(meid.length() - 4)
				+ String.format(
						"%02x",
						Integer.valueOf(
								seial.substring(seial.length() - 6,
										seial.length() - 4), 16).intValue()
								& 0xfe);
		return mac.toUpperCase(Locale.ENGLISH).trim();
	}

	private void setMacProp(Context context) {
		CommandRunner
				.run("setprop " + MAC_PROP + " " + buildMacFromSerial(context));
	}

	@Override
	public String ponSerialPortPath() {
		return "/dev/ttyMSM2";
	}

	
	@Override
	public void clearState() {
		// Re-applies the stored MAC once eth0 is powered, with the same up-to-nine-check wait as
		// startNetcard.
		applyMacWhenEth0Powered();
	}

}
