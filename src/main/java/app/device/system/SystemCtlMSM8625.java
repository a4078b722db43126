/*
 * Controls another board's peripherals by grouping seven /proc GPIO pins into power domains, one
 * per device function, and writing on or off to them with shell echo commands. Most power-on calls
 * first switch the battery rail on through VBAT_EN and then apply the domain's pin pattern;
 * power-off clears only the pins that domain drives on. The collision check reads all seven pins
 * back, finds the domains whose patterns match, and looks each pair up in a lazily built symmetric
 * table. Network card restarts are spaced at least two seconds after the last close, using a
 * static timestamp.
 */
package app.device.system;

import android.content.Context;
import android.os.SystemClock;

import app.device.system.SystemOper.DeviceFunction;
import app.device.system.SystemOper.OnuPinMode;
import app.device.system.SystemOper.ScannerDevice;
import app.device.system.PppoeControl.ToggleCallback.SwitchMode;

import com.ralvivan.support.util.CommandRunner;
import com.ralvivan.support.util.SenterLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class SystemCtlMSM8625 extends PppoeControl {

	private final static String TAG = "SystemCtlMSM8625";
	private ScannerDevice scanModule;

	protected SystemCtlMSM8625() {
		// Scanner on the scan_se955 sysfs node over /dev/ttyHS1 at 9600 baud. obtainFunctions sets
		// the in-use flag that isLocked reports, and release clears it. The trigger is fixed to
		// the pin, and setting another mode throws.
		scanModule = new ScannerDevice() {

			private boolean scanning = false;

			@Override
			public boolean isLocked() {
				return scanning;
			}

			@Override
			public void powerOn() {
				CommandRunner.run("echo on > /sys/devices/platform/scan_se955/power_status");
			}

			@Override
			public void powerOff() {
				CommandRunner.run("echo off > /sys/devices/platform/scan_se955/power_status");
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
				CommandRunner.run("echo on > /sys/devices/platform/scan_se955/start_scan");
			}

			@Override
			public void stopScan() {
				CommandRunner.run("echo off >/sys/devices/platform/scan_se955/start_scan");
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
	}

	/**
	 * Minimum gap between stopNetcard and the next startNetcard. lastCloseTime is static, so the
	 * gap holds across every instance.
	 */
	private final static long LAN_WAIT_MS = 2000L;// /单位ms
	/**
	 * Zero until the first close, so a start before any stop never waits.
	 */
	private static long lastCloseTime;

	@Override
	public boolean getPrivateStoargeAreaN() {
		return isUnsupported();
	}

	@Override
	public void ponPowerOff() {
		PowerDomain.Pon.pinsOff();
	}

	/**
	 * The battery rail goes on before the domain's pins. The off calls never touch VBAT_EN, so the
	 * rail stays on.
	 */
	@Override
	public void ponPowerOn() {
		batteryPowerOn();
		PowerDomain.Pon.pinsOn();
	}

	@Override
	public final void lookforOff() {
		PowerDomain.Lookfor.pinsOff();
	}

	@Override
	public final void lookforOn() {
		batteryPowerOn();
		PowerDomain.Lookfor.pinsOn();
	}

	@Override
	public final void redLightOff() {
		PowerDomain.RedLight.pinsOff();
	}

	@Override
	public final void redLightOn() {
		batteryPowerOn();
		PowerDomain.RedLight.pinsOn();
	}

	@Override
	public final void dmmPowerOff() {
		PowerDomain.Dmm.pinsOff();
	}

	/**
	 * Unlike the PON, lookfor, red light, xDSL and ONU power-ons, this one doesn't switch the
	 * battery rail on first.
	 */
	@Override
	public final void dmmPowerOn() {
		PowerDomain.Dmm.pinsOn();
	}

	@Override
	public boolean isUnsupported() {
		// Reads back the usb_dc_en pin, which the Fsm, Xdsl and Onu domains switch on and the Dmm
		// domain switches off.
		return PinControl.PinUsbDcEn.isEnabled();
	}

	@Override
	public Set<DeviceFunction> checkCurrentFunctionsCollisionWith(DeviceFunction function) {
		// getCompatibleTypes reads only the table and the pins, so the first constant, Fsm, serves
		// just as the receiver.
		return PowerDomain.values()[0].getCompatibleTypes(function);
	}

	@Override
	public void modemPowerOn() {
		batteryPowerOn();
		PowerDomain.Xdsl.pinsOn();
	}

	@Override
	public void modemPowerOff() {
		PowerDomain.Xdsl.pinsOff();
	}

	@Override
	public void stopNetcard() {
		// The network card pin goes low before the close service starts, and the close time is
		// recorded for startNetcard's wait.
		PinControl.Pin129.setValue(false);
		CommandRunner.run("start closelan");
		lastCloseTime = System.currentTimeMillis();
		if (SenterLog.isEnabled())
			SenterLog.warn(TAG, "当前关闭网卡关闭时间ms--》" + lastCloseTime);
	}

	@Override
	public void startNetcard() {
		// Example: a stop at time T followed by a start at T+500 ms sleeps 1500 ms first; a start
		// 2 s or more after the stop doesn't sleep. The pin and the battery rail are set before
		// the open service starts.
		long passTime = System.currentTimeMillis() - lastCloseTime;
		if (passTime < LAN_WAIT_MS) {
			long sleepTime = LAN_WAIT_MS - passTime;
			if (SenterLog.isEnabled())
				SenterLog.warn(TAG, "现在打开网卡需要休眠ms-->" + sleepTime);
			SystemClock.sleep(sleepTime);
		}
		PinControl.Pin129.setValue(true);
		batteryPowerOn();
		CommandRunner.run("start openlan");
	}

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
		// Init here only switches the battery rail on.
		batteryPowerOn();
	}

	@Override
	public void duplexPonPowerOff() {
	}

	@Override
	public String ponSerialPortPath() {
		return TtyPort.ttyMSM2.getPath();
	}

	@Override
	public void duplexPonPowerOn() {
	}

	@Override
	public void fsmPowerOff() {
		// GPIO80 is switched together with the Fsm domain pins, and there is no battery-on step
		// here.
		PowerGpio.GPIO80_CTL.setValue(false);
		PowerDomain.Fsm.pinsOff();
	}

	@Override
	public void fsmPowerOn() {
		PowerGpio.GPIO80_CTL.setValue(true);
		PowerDomain.Fsm.pinsOn();
	}

	@Override
	public void onuPowerOnWith(OnuPinMode OnuPinMode) {
		batteryPowerOn();
		PowerDomain.Onu.pinsOn();
	}

	@Override
	public void onuPowerOffWith(OnuPinMode OnuPinMode) {
		PowerDomain.Onu.pinsOff();
	}

	/**
	 * Switches the battery supply on.
	 */
	protected void batteryPowerOn() {
		PowerGpio.VBAT_EN.setValue(true);

	}

	/**
	 * Supply switches outside the power domains. Each one writes on or off to its proc file, and
	 * isEnabled reads it back through readFlag. VBAT_EN serves batteryPowerOn, and GPIO80_CTL
	 * serves the Fsm calls.
	 */
	private enum PowerGpio implements ToggleCallback {
		VBAT_EN("/proc/vbat_en"),
		UART3_3V3_EN("/proc/uart3_3v3_en"), GPIO80_CTL("/proc/gpio80_ctl");
		private final String identificationByName;

		private PowerGpio(String identificationByName) {
			this.identificationByName = identificationByName;
		}

		@Override
		public String getPath() {
			return identificationByName;
		}

		@Override
		public void setValue(boolean value) {
			CommandRunner.run((value ? "echo on > " : "echo off > ") + getPath());
		}

		@Override
		public Boolean isEnabled() {
			return readFlag(getPath());
		}
	}

	/**
	 * The seven pins the power domains drive and read back. Pin129 is also toggled directly by
	 * stopNetcard and startNetcard, and isUnsupported reads PinUsbDcEn.
	 */
	private enum PinControl implements ToggleCallback {
		Pin7("/proc/gpio7_ctl"),
		Pin76("/proc/gpio76_ctl"),
		Pin77("/proc/gpio77_ctl"),
		Pin127("/proc/gpio127_ctl"),

		Pin129("/proc/gpio129_ctl"), // 网卡
		Pin130("/proc/gpio130_ctl"),
		PinUsbDcEn("/proc/usb_dc_en");

		private PinControl(String identificationByName) {
			this.identificationByName = identificationByName;
		}

		private final String identificationByName;

		@Override
		public String getPath() {
			return identificationByName;
		}

		@Override
		public void setValue(boolean value) {
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append((value ? "echo on > " : "echo off > "));
			sBuilder.append(getPath());
			CommandRunner.run(sBuilder.toString());
		}

		@Override
		public Boolean isEnabled() {
			return readFlag(getPath());
		}

	}

	/**
	 * Serial devices by path; the PON port is ttyMSM2.
	 */
	private static enum TtyPort {
		ttyMSM0("/dev/ttyMSM0"), ttyMSM2("/dev/ttyMSM2");
		private final String path;

		TtyPort(String path) {
			this.path = path;
		}

		public String getPath() {
			return path;
		}
	}

	/**
	 * Each constant pairs a device function with the setting each pin must have for it: ON, OFF or
	 * IGNORE.
	 */
	private static enum PowerDomain {

		/**
		 * Fsm, for example, turns Pin7 and PinUsbDcEn on, turns Pin127 and Pin130 off, and leaves
		 * the other three pins alone.
		 */
		Fsm(
				DeviceFunction.Fsm,
				SwitchMode.ON,
				SwitchMode.OFF,
				SwitchMode.OFF,
				SwitchMode.IGNORE,
				SwitchMode.ON,
				SwitchMode.IGNORE,
				SwitchMode.IGNORE),

		Dmm(DeviceFunction.Dmm, SwitchMode.OFF, SwitchMode.ON, SwitchMode.OFF,
				SwitchMode.ON, SwitchMode.OFF, SwitchMode.IGNORE,
				SwitchMode.IGNORE),

		Pon(DeviceFunction.Pon, SwitchMode.OFF, SwitchMode.OFF, SwitchMode.ON,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE),

		Lookfor(DeviceFunction.Lookfor, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE),

		RedLight(DeviceFunction.RedLight, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON),

		Xdsl(DeviceFunction.Xdsl, SwitchMode.IGNORE, SwitchMode.OFF,
				SwitchMode.IGNORE, SwitchMode.OFF, SwitchMode.ON,
				SwitchMode.IGNORE, SwitchMode.IGNORE),
		Onu(DeviceFunction.Onu, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON,
				SwitchMode.IGNORE, SwitchMode.IGNORE);

		private final DeviceFunction powerType;

		/**
		 * Pairwise table between functions. A row fills only the columns after its own function's
		 * column, so each pair is set by at most one row, and getTable stores it both ways. For
		 * example, P3 gives Pon-Dmm false and Pon-Fsm true. Onu-Xdsl is set by neither row and
		 * stays absent.
		 */
		private enum PowerTable {
			// 1 or 0 sets the table entry for the pair of functions, with the
			// columns in the order Onu, Xdsl, RedLight, Lookfor, Pon, Dmm, Fsm;
			// any other value leaves the entry unset
			P1(DeviceFunction.Fsm, 8, 8, 8, 8, 8, 8, -1),
			P2(DeviceFunction.Dmm, 8, 8, 8, 8, 8, -1, 1),
			P3(DeviceFunction.Pon, 8, 8, 8, 8, -1, 0, 1),
			P4(DeviceFunction.Lookfor, 8, 8, 8, -1, 1, 0, 1),
			P5(DeviceFunction.RedLight, 8, 8, -1, 1, 1, 1, 1),
			P6(DeviceFunction.Xdsl, 8, -1, 1, 0, 1, 0, 0),
			P7(DeviceFunction.Onu, -1, -1, 1, 1, 1, 1, 0);

			private final DeviceFunction function;
			private final int[] states;
			public static final HashMap<DeviceFunction, HashMap<DeviceFunction, Boolean>> info = new HashMap<DeviceFunction, HashMap<DeviceFunction, Boolean>>();

			/**
			 * Built once under the class lock. The Onu entry is null only before the first build,
			 * because the build puts an inner map for every DeviceFunction. Values other than 0 or
			 * 1 are skipped, so those pairs get no entry.
			 */
			public static final synchronized HashMap<DeviceFunction, HashMap<DeviceFunction, Boolean>> getTable() {
				if (info.get(DeviceFunction.Onu) == null) {

					DeviceFunction[] readingKeys = {
							DeviceFunction.Onu,
							DeviceFunction.Xdsl,
							DeviceFunction.RedLight,
							DeviceFunction.Lookfor,
							DeviceFunction.Pon,
							DeviceFunction.Dmm,
							DeviceFunction.Fsm
					};

					for (DeviceFunction p : DeviceFunction.values()) {
						info.put(p, new HashMap<DeviceFunction, Boolean>());
					}

					for (PowerTable pt : values()) {

						DeviceFunction tableKey = pt.function;

						final int[] valueArr = pt.states;
						for (int state_i = 0; state_i < valueArr.length; ++state_i) {
							Boolean compatible;
							if (valueArr[state_i] == 0) {
								compatible = false;
							} else if (valueArr[state_i] == 1) {
								compatible = true;
							} else {
								continue;
							}

							if (compatible != null) {
								DeviceFunction value = readingKeys[state_i];
								info.get(tableKey).put(value, compatible);
								info.get(value).put(tableKey, compatible);
							}
						}
					}
				}
				return info;
			}

			private PowerTable(DeviceFunction function, int... states) {
				this.function = function;
				this.states = states;
			}

		}

		/**
		 * One setting for each pin; the constructor fills all seven.
		 */
		private final Map<PinControl, SwitchMode> pinsStates = new HashMap<PinControl, SwitchMode>();

		// pin settings are given in the order Pin7, Pin127, Pin130, Pin76,
		// PinUsbDcEn, Pin129, Pin77
		private PowerDomain(DeviceFunction powerType, SwitchMode... pinSetting) {
			this.powerType = powerType;
			pinsStates.put(PinControl.Pin7, pinSetting[0]);
			pinsStates.put(PinControl.Pin76, pinSetting[3]);
			pinsStates.put(PinControl.Pin77, pinSetting[6]);
			pinsStates.put(PinControl.Pin127, pinSetting[1]);
			pinsStates.put(PinControl.Pin129, pinSetting[5]);
			pinsStates.put(PinControl.Pin130, pinSetting[2]);
			pinsStates.put(PinControl.PinUsbDcEn, pinSetting[4]);
			// Fewer than seven settings throw ArrayIndexOutOfBoundsException above. This check
			// fails if PinControl has a constant the constructor doesn't map.
			if (pinsStates.size() != PinControl.values().length) {
				throw new IllegalArgumentException();
			}
		}

		/**
		 * Collects the currently active functions for which isCompatible holds against forType's
		 * domain. For example, if the Pon pattern matches the pins and forType is Dmm, the table's
		 * Pon-Dmm false puts Pon in the result. Lookfor is dropped when Dmm is also present, and
		 * the returned set can't be modified.
		 */
		public Set<DeviceFunction> getCompatibleTypes(DeviceFunction forType) {
			HashSet<PowerDomain> retDomains = new HashSet<PowerDomain>();
			for (PowerDomain t : values()) {
				if (t.powerType == forType) {
					retDomains.add(t);
				}
			}

			Set<DeviceFunction> ves = new HashSet<DeviceFunction>();
			for (PowerDomain cur : new HashSet<PowerDomain>(currentMatches())) {
				for (PowerDomain match : retDomains) {
					if (cur.isCompatible(match)) {

						ves.add(cur.powerType);
					}
				}
			}

			if (ves.contains(DeviceFunction.Dmm)
					&& ves.contains(DeviceFunction.Lookfor)) {
				ves.remove(DeviceFunction.Lookfor);
			}

			return Collections.unmodifiableSet(ves);
		}

		/**
		 * Returns the inverse of the table entry for the two functions, and false when the pair
		 * has no entry, including a function paired with itself.
		 */
		private boolean isCompatible(PowerDomain t) {

			Boolean b = PowerTable.getTable().get(this.powerType)
					.get(t.powerType);
			if (b == null) {
				return false;
			}
			return !b;

		}

		/**
		 * Reads all seven pins from proc on each call, so the match reflects the state at call
		 * time.
		 */
		private final Set<PowerDomain> currentMatches() {

			return Collections.unmodifiableSet(currentMatches(
					PinControl.Pin7.isEnabled(),
					PinControl.Pin76.isEnabled(),
					PinControl.Pin77.isEnabled(),
					PinControl.Pin127.isEnabled(),
					PinControl.Pin129.isEnabled(),
					PinControl.Pin130.isEnabled(),
					PinControl.PinUsbDcEn.isEnabled()
			));
		}

		private final Set<PowerDomain> currentMatches(boolean pin7,
				boolean pin76,
				boolean pin77, boolean pin127,
				boolean pin129, boolean pin130, boolean pinusbdc
		) {

			Set<PowerDomain> pMatches = new HashSet<PowerDomain>();
			for (PowerDomain p : values()) {
				if (p.matchesPins(
						pin7,
						pin76,
						pin77,
						pin127, pin129,
						pin130,
						pinusbdc
				)) {
					pMatches.add(p);
				}
			}

			if (pMatches.contains(DeviceFunction.Dmm) && pMatches.contains(DeviceFunction.Lookfor)) {
				pMatches.remove(DeviceFunction.Lookfor);
			}

			return Collections.unmodifiableSet(pMatches);
		}

		/**
		 * A domain matches when the SwitchMode for every pin accepts that pin's current value;
		 * evaluation stops at the first pin that doesn't.
		 */
		private boolean matchesPins(boolean pin7, boolean pin76,
				boolean pin77,
				boolean pin127,
				boolean pin129,
				boolean pin130,
				boolean ppinusbdc
		) {

			boolean allPassed = pinsStates.get(PinControl.Pin7).apply(pin7)
					&& pinsStates.get(PinControl.Pin76).apply(pin76)
					&& pinsStates.get(PinControl.Pin77).apply(pin77)
					&& pinsStates.get(PinControl.Pin127).apply(pin127)
					&& pinsStates.get(PinControl.Pin129).apply(pin129)
					&& pinsStates.get(PinControl.Pin130).apply(pin130)
					&& pinsStates.get(PinControl.PinUsbDcEn).apply(ppinusbdc);

			return allPassed;

		}

		/**
		 * Turns off only the pins this domain drives on. For example, Fsm.pinsOff writes off to
		 * Pin7 and PinUsbDcEn and leaves Pin127 and Pin130 as they are.
		 */
		public void pinsOff() {
			for (PinControl pc : PinControl.values()) {
				SwitchMode state = pinsStates.get(pc);

				if (state == SwitchMode.ON) {
					pc.setValue(false);
				}
			}
		}

		/**
		 * Drives ON pins on and OFF pins off, and leaves IGNORE pins untouched. This can override
		 * another domain's pins: Dmm.pinsOn turns Pin7 off, which Fsm needs on.
		 */
		public void pinsOn() {

			for (PinControl pc : PinControl.values()) {
				SwitchMode state = pinsStates.get(pc);

				if (state == SwitchMode.ON) {
					pc.setValue(true);
				} else if (state == SwitchMode.OFF) {
					pc.setValue(false);
				}
			}
		}
	}

}
