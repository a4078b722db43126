/*
 * Drives the power rails, GPIO sysfs nodes, barcode scanner, network requests and GPS toggling
 * exposed under /sys/devices/soc.0 behind the PppoeControl API. Each power-on or power-off call
 * maps to a PowerFunction constant. That constant first claims its SocketMutex, which is refused
 * when the PowerRelation table marks a currently locked function as exclusive, and then writes the
 * pin levels it lists through GpioPin. Every PowerFunction step runs under the static LOCK, a fair
 * in-process lock paired with an exclusive lock on a shared file. Ethernet, DHCP and PPPoE work is
 * sent as OperateBean requests over LocalSocketClient.
 */
package app.device.system;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.TextUtils;

import app.device.system.PppoeControl.ToggleCallback.SwitchMode;
import app.device.system.SystemOper.DeviceFunction;
import app.device.system.SystemOper.OnuPinMode;
import app.device.system.SystemOper.ScannerDevice;

import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateType;
import com.ralvivan.support.util.BusyBox;
import com.ralvivan.support.util.CommandRunner;
import com.ralvivan.support.util.SenterLog;
import com.ralvivan.support.util.SystemPropertyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Power state lives in static enum constants and the static LOCK, so every instance of this class
 * shares the same mutexes, pin tables and lock file; only the scanner's scanTriggered flag belongs
 * to an instance.
 */
class SystemController extends PppoeControl {

	/**
	 * Scanner handle returned by getBarcodeScannerHandle. Power and trigger are driven by writing
	 * "on" or "off" to the scan_se955.71 sysfs nodes, and access is arbitrated through
	 * PowerFunction.Barcode, which drives no pins of its own.
	 */
	private ScannerDevice scanner = new ScannerDevice() {
		// whether the scan trigger line may still be on
		private boolean scanTriggered = true;
		// Fixed trigger control: it always reports pin triggering and no trigger set, rejects mode
		// changes with UnsupportedOperationException, and its apply does nothing.
		ScannerDevice.ScanControl trigger = new ScannerDevice.ScanControl() {
			@Override
			public ScannerDevice.TriggerMode getTriggerMode() {
				return ScannerDevice.TriggerMode.TriggerByPin;
			}

			@Override
			public void setTriggerMode(ScannerDevice.TriggerMode mode) {
				throw new UnsupportedOperationException();
			}

			@Override
			public boolean isTriggerSet() {
				return false;
			}

			@Override
			public void apply() {
			}
		};

		@Override
		public ScannerDevice.ScanControl getScanControl() {
			return trigger;
		}

		@Override
		public boolean isLocked() {
			// Delegates to the Barcode mutex's hasSocket check, the same test obtain uses to
			// decide that the mutex is already held here.
			return PowerFunction.Barcode.isObtained();
		}

		@Override
		public Set<DeviceFunction> obtainFunctions() {
			// An empty set means Barcode was obtained; otherwise the set names what blocks it.
			if (PowerFunction.Barcode.obtain()) {
				return new HashSet<>();
			}
			// Reached only when obtain returned false. If no collision is found (obtain failed in
			// lockSocket rather than on a conflict), Barcode itself is returned, so a failure
			// never yields an empty set.
			Set<DeviceFunction> conflicting = new HashSet<>(checkCurrentFunctionsCollisionWith(DeviceFunction.Barcode));
			if (conflicting.isEmpty()) {
				conflicting.add(DeviceFunction.Barcode);
			}
			return conflicting;
		}

		@Override
		public void powerOff() {
			BusyBox.writeFile("off", "/sys/devices/soc.0/scan_se955.71/power_status");
			// Marks the trigger as possibly on, so the next startScan first drives start_scan off
			// and gets a fresh off-to-on transition.
			scanTriggered = true;
		}

		@Override
		public void powerOn() {
			// Releases the trigger before powering up, which also clears scanTriggered; the first
			// startScan after powerOn then writes "on" without the 20 ms off pulse.
			stopScan();
			BusyBox.writeFile("on", "/sys/devices/soc.0/scan_se955.71/power_status");
		}

		@Override
		public void release() {
			// Drops only the mutex and leaves power_status as it is, so call powerOff first if the
			// scanner should end up unpowered.
			PowerFunction.Barcode.releaseLock();
		}

		@Override
		public int getBaudRate() {
			return 9600;
		}

		@Override
		public String getSerialPortPath() {
			return "/dev/ttyHSL1";
		}

		@Override
		public void stopScan() {
			BusyBox.writeFile("off", "/sys/devices/soc.0/scan_se955.71/start_scan");
			scanTriggered = false;
		}

		@Override
		public void startScan() {
			// Writing on over on gives no new edge, so a possibly active trigger is forced off and
			// held for 20 ms first. For example, two startScan calls in a row write on, then off,
			// sleep 20 ms, then on.
			if (scanTriggered) {
				stopScan();
				SystemClock.sleep(20L);
			}
			BusyBox.writeFile("on", "/sys/devices/soc.0/scan_se955.71/start_scan");
			scanTriggered = true;
		}
	};

	/**
	 * No duplex PON port is described here: the path is null, the baud rate is 0 and both power
	 * methods do nothing.
	 */
	@Override
	public String duplexPonSerialPortPath() {
		return null;
	}

	@Override
	public boolean isUnsupported() {
		// True while the Xdsl mutex's isLocked reports true; modemPowerOn claims that mutex and
		// modemPowerOff frees it.
		return PowerFunction.Xdsl.isProtected();
	}

	@Override
	public int duplexPonBaudRate() {
		return 0;
	}

	@Override
	public void duplexPonPowerOn() {
	}

	@Override
	public void duplexPonPowerOff() {
	}

	@Override
	public void startNetcard() {
		enableEthernet();
	}

	@Override
	public void stopDhcpService() {
		stopDhcp();
	}

	@Override
	public boolean getPrivateStoargeAreaN() {
		// True if the mutex of either ONU mode (three-pin Onu or Onu2Pin) reports locked.
		return (PowerFunction.Onu2Pin.isProtected() || PowerFunction.Onu.isProtected());
	}

	@Override
	public void startDhcp() {
		SenterLog.error("SystemCtlMSM8916AcmeSt327A", "startDHCP in");
		// A stopDHCP request always precedes startDHCP, and neither result is checked, so a failed
		// stop does not prevent the start.
		stopDhcp();
		startDhcp2();
	}

	@Override
	public void stopNetcard() {
		disableEthernet();
	}

	@Override
	public String[] getPppoeUserNameAndPassword() {
		String[] ans = new String[] { "", "" };
		// Reads the account file through a shell; the output may begin with the echoed command,
		// which the loop below strips.
		List<String> result = CommandRunner.run("cat /data/aimInfo");
		{
			// Removes leading lines that echo the cat command and stops at the first line that
			// does not; only that line is parsed.
			while (result.size() > 0) {
				if (!result.get(0).contains("cat /data/aimInfo")) {
					break;
				}
				result.remove(0);
			}
			// Output that is empty or only the echo, or a first line without "user" in any case,
			// yields null rather than the blank pair in ans.
			if (result.size() == 0 || result.get(0) == null) {
				return null;
			}
			if (result.get(0).toUpperCase().contains("user".toUpperCase())){
			}else {
				return null;
			}

			// Whitespace runs collapse to one space, so exactly four tokens are required. For
			// "USER  u1   Password p1" the tokens are USER, u1, Password, p1, and the result is
			// {"u1", "p1"}. A line with leading whitespace produces an empty first token and five
			// parts, so it returns null.
			String[] info = result.get(0).replaceAll("\\s+", " ").split(" ");
			if (info.length != 4) {
				return null;
			}
			if (info[0].toLowerCase().equals("user".toLowerCase())) {
				ans[0] = info[1];
			} else {
				return null;
			}
			if (info[2].toLowerCase().equals("password".toLowerCase())) {
				ans[1] = info[3];
			} else {
				return null;

			}
			return ans;
		}
	}

	@Override
	public void startPPPoEDial() {
	}

	@Override
	public int checkPPPoEState() {
		return super.checkPPPoEState();
	}

	@Override
	public int startPPPoEDialWith(String name, String password) {
		SenterLog.error("SystemCtlMSM8916AcmeSt327A", "startPPPoE in");
		try {
			OperateBean operateBean=new OperateBean();
			operateBean.setType(OperateType.startPPPoE);
			InnerPPPoEAccount innerPPPoEAccount=new InnerPPPoEAccount(name,password);
			operateBean.setInnerPpPoEAccount(innerPPPoEAccount);
			// Returns the reply's message code unchanged. The timeout argument of 100000 is ten
			// times that of the DHCP and PPPoE-stop requests.
			return LocalSocketClient.request(operateBean,OperateResultBean.class,100000).getMsgCode();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returned only when the request throws IOException; the stack trace is printed and the
		// exception is not rethrown.
		return -239;
	}

	/**
	 * Each private request helper follows one pattern: build an OperateBean with a single
	 * OperateType, send it, and return isOk() of the reply, or false on IOException. Only the
	 * timeout argument differs: 20000 here and 10000 for the others.
	 */
	private boolean enableEthernet() {
		try {
			OperateBean operateBean=new OperateBean();
			operateBean.setType(OperateType.enableEthernet);
			return LocalSocketClient.request(operateBean,OperateResultBean.class,20000).isOk();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean disableEthernet() {
		try {
			OperateBean operateBean=new OperateBean();
			operateBean.setType(OperateType.disableEthernet);
			return LocalSocketClient.request(operateBean,OperateResultBean.class,10000).isOk();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean startDhcp2() {
		SenterLog.error("SystemCtlMSM8916AcmeSt327A", "stopAllDhcpProcess in");
		try {
			OperateBean operateBean=new OperateBean();
			operateBean.setType(OperateType.startDHCP);
			return LocalSocketClient.request(operateBean,OperateResultBean.class,10000).isOk();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean stopDhcp() {
		SenterLog.error("SystemCtlMSM8916AcmeSt327A", "stopAllDhcpProcess in");
		try {
			OperateBean operateBean=new OperateBean();
			operateBean.setType(OperateType.stopDHCP);
			return LocalSocketClient.request(operateBean,OperateResultBean.class,10000).isOk();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void stopPPPoEDial() {
		stopPppoe2();
	}

	private boolean stopPppoe2() {
		SenterLog.error("SystemCtlMSM8916AcmeSt327A", "stopAllDhcpProcess in");
		try {
			OperateBean operateBean=new OperateBean();
			operateBean.setType(OperateType.stopPPPoE);
			return LocalSocketClient.request(operateBean,OperateResultBean.class,10000).isOk();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void init(Context context) {
		String networkFlag = "persist.ethdhcp.enabled";
		String networkFlag_e = "persist.ethdhcp.enabled";
		String sp_networkFlag = SystemPropertyUtil.getSysProp(networkFlag);
		// Any trimmed value other than "0" triggers a setprop to 0; for example " 1 " trims to "1"
		// and is rewritten, while "0" leaves the property alone.
		if (!"0".equals(sp_networkFlag.trim())) {
			final String cmd_setNetworkFlag = "setprop " + networkFlag_e
					+ "  0";
			CommandRunner.run(cmd_setNetworkFlag);
		}
	}

	@Override
	public void gpioCpu2On() {
		// Writes the same sysfs node as GpioPin.XT_GPIO_CPU2 directly, bypassing PowerFunction. No
		// mutex is taken, and releasePins never sees this write.
		BusyBox.writeFile("1", "/sys/devices/soc.0/xt_dev.68/xt_gpio_cpu2");
	}

	@Override
	public void gpioCpu2Off() {
		BusyBox.writeFile("0", "/sys/devices/soc.0/xt_dev.68/xt_gpio_cpu2");
	}

	@Override
	public void telephoneOn1() {
		// Second half of telephone power-on: writes every non-IGNORE Telephone pin except ordinal
		// 5 (XT_GPIO_CPU2). It neither obtains nor checks the mutex; telephoneOn0 is the call that
		// claims it.
		PowerFunction.TelePhone.applyPins();
	}

	@Override
	public void telephoneOn0() {
		// takeEffectOn only claims the mutex for Telephone because its pin loop is skipped.
		// applyFirstPin then writes XT_GPIO_CPU2, which Telephone lists as ON, so "1" goes to
		// xt_gpio_cpu2.
		PowerFunction.TelePhone.takeEffectOn();
		PowerFunction.TelePhone.applyFirstPin();
	}

	@Override
	public void telephoneOff() {
		// Clears each ON pin of the Telephone profile that no other locked function also lists ON,
		// then frees the mutex.
		PowerFunction.TelePhone.takeEffectOff();
	}

	@Override
	public void onuPowerOn() {
		// The plain ONU power pair uses the Route profile, which switches XT_OUT_5V_EN and
		// XT_VBAT_OUT_EN; the Onu and Onu2Pin profiles are reached through onuPowerOnWith.
		PowerFunction.Route.takeEffectOn();
	}

	@Override
	public void onuPowerOff() {
		PowerFunction.Route.takeEffectOff();
	}

	@Override
	public void lookforOn() {
		PowerFunction.Lookfor.takeEffectOn();
	}

	@Override
	public void lookforOff() {
		PowerFunction.Lookfor.takeEffectOff();
	}

	@Override
	public void redLightOn() {
		PowerFunction.RedLight.takeEffectOn();
	}

	@Override
	public void redLightOff() {
		PowerFunction.RedLight.takeEffectOff();
	}

	@Override
	public void fsmPowerOn() {
		PowerFunction.Fsm.takeEffectOn();
	}

	@Override
	public void fsmPowerOff() {
		PowerFunction.Fsm.takeEffectOff();
	}

	@Override
	public void modemPowerOn() {
		PowerFunction.Xdsl.takeEffectOn();
	}

	@Override
	public void modemPowerOff() {
		PowerFunction.Xdsl.takeEffectOff();
	}

	@Override
	public void dmmPowerOn() {
		PowerFunction.Dmm.takeEffectOn();
	}

	@Override
	public void dmmPowerOff() {
		PowerFunction.Dmm.takeEffectOff();
	}

	@Override
	public void ponPowerOn() {
		PowerFunction.Pon.takeEffectOn();
	}

	@Override
	public void ponPowerOff() {
		PowerFunction.Pon.takeEffectOff();
	}

	@Override
	public void cableTesterOn() {
		PowerFunction.CableTester.takeEffectOn();
	}

	@Override
	public void cableTesterOff() {
		PowerFunction.CableTester.takeEffectOff();
	}

	@Override
	public void onuPowerOnWith(OnuPinMode mode) {
		PowerFunction powerFunction;
		// ONU3Pin selects Onu and ONU2Pin selects Onu2Pin; any other mode returns without touching
		// pins or mutexes. takeEffectOn throws IllegalStateException when the function cannot be
		// obtained.
		switch (mode) {
			case ONU3Pin:
				powerFunction = PowerFunction.Onu;
				break;
			case ONU2Pin:
				powerFunction = PowerFunction.Onu2Pin;
				break;
			default:
				return;
		}
		powerFunction.takeEffectOn();
	}

	@Override
	public void onuPowerOffWith(OnuPinMode mode) {
		PowerFunction powerFunction;
		switch (mode) {
			case ONU3Pin:
				powerFunction = PowerFunction.Onu;
				break;
			case ONU2Pin:
				powerFunction = PowerFunction.Onu2Pin;
				break;
			default:
				return;
		}
		powerFunction.takeEffectOff();
	}

	@Override
	public Set<DeviceFunction> checkCurrentFunctionsCollisionWith(DeviceFunction function) {
		// Collects the conflicts of every PowerFunction declared for the given DeviceFunction and
		// maps them back to DeviceFunctions. For Barcode, any of CableTester, Pon, TelePhone, Dmm,
		// Fsm or Route whose mutex reports locked is returned. A function already obtained here
		// yields an empty set.
		HashSet<DeviceFunction> conflicting = new HashSet<>();
		for (PowerFunction powerFunction : PowerFunction.values()) {
			if (powerFunction.statementedFunction == function) {
				for (PowerFunction f : PowerFunction.conflictingFunctions(powerFunction)) {
					conflicting.add(f.statementedFunction);
				}
			}
		}
		return Collections.unmodifiableSet(conflicting);
	}

	@Override
	@TargetApi(19)
	public boolean getPrivateStoargeArea(Context context) {
		// Reports whether the GPS location provider is currently enabled.
		return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	@TargetApi(12)
	public boolean getPrivateStoargeAreaC(Context context) {
		Intent intent = new Intent("senter.system.action.CLOSE_GPS");
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		// sendBroadcast returns before receivers run, so the value returned is the provider state
		// at the moment of the check, which may not yet reflect this request.
		context.sendBroadcast(intent);
		return !getPrivateStoargeArea(context);
	}

	@Override
	@TargetApi(12)
	public boolean getPrivateStoargeAreaD(Context context) {
		Intent intent = new Intent("senter.system.action.OPEN_GPS");
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.sendBroadcast(intent);
		return getPrivateStoargeArea(context);
	}

	@Override
	public String ponSerialPortPath() {
		return "/dev/ttyHSL0";
	}

	@Override
	public String cableTesterSerialPortPath() {
		// The cable tester shares the PON port path, and the telephone port is the same node the
		// scanner reports.
		return ponSerialPortPath();
	}

	@Override
	public String telephoneSerialPortPath() {
		return "/dev/ttyHSL1";
	}

	@Override
	public ScannerDevice getBarcodeScannerHandle() {
		return scanner;
	}

	@Override
	public boolean isNeedDealWithScreenAction() {
		return true;
	}

	/**
	 * Each constant couples a DeviceFunction, a level for every GpioPin and a SocketMutex named
	 * after its tag. Power-on claims the mutex and writes the levels; power-off clears ON pins
	 * that no other locked function needs and frees the mutex. Every public step takes LOCK in
	 * addition to the constant's own monitor.
	 */
	private static enum PowerFunction {
		/**
		 * Values follow the constructor's parameter order, named in the trailing comments, not the
		 * GpioPin declaration order. ON and OFF are written at power-on; IGNORE leaves the pin
		 * untouched.
		 */
		Pon(
				DeviceFunction.Pon,
				SwitchMode.IGNORE, // GpioPin.XT_ID_GPIO2
				SwitchMode.IGNORE, // GpioPin.XT_ADSL_EN
				SwitchMode.IGNORE, // GpioPin.XT_OUT_5V_EN
				SwitchMode.IGNORE, // GpioPin.XT_TRACKER_EN
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_CPU2
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_REDLIGHT
				SwitchMode.ON, // GpioPin.XT_GPIO_CPU1
				SwitchMode.ON, // GpioPin.XT_VBAT_OUT_EN
				SwitchMode.IGNORE, // GpioPin.XT_DSL_VBAT_EN
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_SWITCH
				SwitchMode.IGNORE, // GpioPin.XT_TRACKER_POWER_EN
				SwitchMode.IGNORE, // GpioPin.XT_ID_5V_EN
				SwitchMode.IGNORE, // GpioPin.XT_ID_GPIO1
				"Pon"
		),
		CableTester(
				DeviceFunction.CableTester,
				SwitchMode.IGNORE, // GpioPin.XT_ID_GPIO2
				SwitchMode.IGNORE, // GpioPin.XT_ADSL_EN
				SwitchMode.IGNORE, // GpioPin.XT_OUT_5V_EN
				SwitchMode.IGNORE, // GpioPin.XT_TRACKER_EN
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_CPU2
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_REDLIGHT
				SwitchMode.ON, // GpioPin.XT_GPIO_CPU1
				SwitchMode.ON, // GpioPin.XT_VBAT_OUT_EN
				SwitchMode.IGNORE, // GpioPin.XT_DSL_VBAT_EN
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_SWITCH
				SwitchMode.IGNORE, // GpioPin.XT_TRACKER_POWER_EN
				SwitchMode.IGNORE, // GpioPin.XT_ID_5V_EN
				SwitchMode.IGNORE, // GpioPin.XT_ID_GPIO1
				"CableTester"
		),
		RedLight(
				DeviceFunction.RedLight,
				SwitchMode.IGNORE, // GpioPin.XT_ID_GPIO2
				SwitchMode.IGNORE, // GpioPin.XT_ADSL_EN
				SwitchMode.IGNORE, // GpioPin.XT_OUT_5V_EN
				SwitchMode.IGNORE, // GpioPin.XT_TRACKER_EN
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_CPU2
				SwitchMode.ON, // GpioPin.XT_GPIO_REDLIGHT
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_CPU1
				SwitchMode.ON, // GpioPin.XT_VBAT_OUT_EN
				SwitchMode.IGNORE, // GpioPin.XT_DSL_VBAT_EN
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_SWITCH
				SwitchMode.IGNORE, // GpioPin.XT_TRACKER_POWER_EN
				SwitchMode.IGNORE, // GpioPin.XT_ID_5V_EN
				SwitchMode.IGNORE, // GpioPin.XT_ID_GPIO1
				"RedLight"
		),
		Lookfor(
				DeviceFunction.Lookfor,
				SwitchMode.OFF, // GpioPin.XT_ID_GPIO2
				SwitchMode.ON, // GpioPin.XT_ADSL_EN
				SwitchMode.ON, // GpioPin.XT_OUT_5V_EN
				SwitchMode.OFF, // GpioPin.XT_TRACKER_EN
				SwitchMode.OFF, // GpioPin.XT_GPIO_CPU2
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_REDLIGHT
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_CPU1
				SwitchMode.ON, // GpioPin.XT_VBAT_OUT_EN
				SwitchMode.IGNORE, // GpioPin.XT_DSL_VBAT_EN
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_SWITCH
				SwitchMode.ON, // GpioPin.XT_TRACKER_POWER_EN
				SwitchMode.IGNORE, // GpioPin.XT_ID_5V_EN
				SwitchMode.IGNORE, // GpioPin.XT_ID_GPIO1
				"Lookfor"
		),
		Xdsl(
				DeviceFunction.Xdsl,
				SwitchMode.ON, // GpioPin.XT_ID_GPIO2
				SwitchMode.OFF, // GpioPin.XT_ADSL_EN
				SwitchMode.ON, // GpioPin.XT_OUT_5V_EN
				SwitchMode.OFF, // GpioPin.XT_TRACKER_EN
				SwitchMode.OFF, // GpioPin.XT_GPIO_CPU2
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_REDLIGHT
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_CPU1
				SwitchMode.ON, // GpioPin.XT_VBAT_OUT_EN
				SwitchMode.OFF, // GpioPin.XT_DSL_VBAT_EN
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_SWITCH
				SwitchMode.OFF, // GpioPin.XT_TRACKER_POWER_EN
				SwitchMode.IGNORE, // GpioPin.XT_ID_5V_EN
				SwitchMode.IGNORE, // GpioPin.XT_ID_GPIO1
				"Xdsl"
		),
		Onu(
				DeviceFunction.Onu,
				SwitchMode.ON, // GpioPin.XT_ID_GPIO2
				SwitchMode.IGNORE, // GpioPin.XT_ADSL_EN
				SwitchMode.ON, // GpioPin.XT_OUT_5V_EN
				SwitchMode.IGNORE, // GpioPin.XT_TRACKER_EN
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_CPU2
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_REDLIGHT
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_CPU1
				SwitchMode.ON, // GpioPin.XT_VBAT_OUT_EN
				SwitchMode.ON, // GpioPin.XT_DSL_VBAT_EN
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_SWITCH
				SwitchMode.IGNORE, // GpioPin.XT_TRACKER_POWER_EN
				SwitchMode.IGNORE, // GpioPin.XT_ID_5V_EN
				SwitchMode.IGNORE, // GpioPin.XT_ID_GPIO1
				"Onu"
		),
		/**
		 * Onu2Pin has neither a PowerRelation row nor a column, so its relation map is empty and
		 * conflictingFunctions never reports a conflict for it.
		 */
		Onu2Pin(
				DeviceFunction.Onu2Pin,
				SwitchMode.IGNORE, // GpioPin.XT_ID_GPIO2
				SwitchMode.IGNORE, // GpioPin.XT_ADSL_EN
				SwitchMode.OFF, // GpioPin.XT_OUT_5V_EN
				SwitchMode.IGNORE, // GpioPin.XT_TRACKER_EN
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_CPU2
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_REDLIGHT
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_CPU1
				SwitchMode.ON, // GpioPin.XT_VBAT_OUT_EN
				SwitchMode.ON, // GpioPin.XT_DSL_VBAT_EN
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_SWITCH
				SwitchMode.IGNORE, // GpioPin.XT_TRACKER_POWER_EN
				SwitchMode.IGNORE, // GpioPin.XT_ID_5V_EN
				SwitchMode.IGNORE, // GpioPin.XT_ID_GPIO1
				"Onu2Pin"
		),
		/**
		 * Every pin is IGNORE, so obtaining Barcode only checks conflicts and claims the mutex;
		 * the scanner is powered through its own sysfs nodes.
		 */
		Barcode(
				DeviceFunction.Barcode,
				SwitchMode.IGNORE, // GpioPin.XT_ID_GPIO2
				SwitchMode.IGNORE, // GpioPin.XT_ADSL_EN
				SwitchMode.IGNORE, // GpioPin.XT_OUT_5V_EN
				SwitchMode.IGNORE, // GpioPin.XT_TRACKER_EN
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_CPU2
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_REDLIGHT
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_CPU1
				SwitchMode.IGNORE, // GpioPin.XT_VBAT_OUT_EN
				SwitchMode.IGNORE, // GpioPin.XT_DSL_VBAT_EN
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_SWITCH
				SwitchMode.IGNORE, // GpioPin.XT_TRACKER_POWER_EN
				SwitchMode.IGNORE, // GpioPin.XT_ID_5V_EN
				SwitchMode.IGNORE, // GpioPin.XT_ID_GPIO1
				"Barcode"
		),
		/**
		 * takeEffectOn skips this pin table. telephoneOn0 and telephoneOn1 write it in two steps
		 * through applyFirstPin and applyPins.
		 */
		TelePhone(
				DeviceFunction.Telephone,
				SwitchMode.OFF, // GpioPin.XT_ID_GPIO2
				SwitchMode.ON, // GpioPin.XT_ADSL_EN
				SwitchMode.ON, // GpioPin.XT_OUT_5V_EN
				SwitchMode.ON, // GpioPin.XT_TRACKER_EN
				SwitchMode.ON, // GpioPin.XT_GPIO_CPU2
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_REDLIGHT
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_CPU1
				SwitchMode.ON, // GpioPin.XT_VBAT_OUT_EN
				SwitchMode.IGNORE, // GpioPin.XT_DSL_VBAT_EN
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_SWITCH
				SwitchMode.OFF, // GpioPin.XT_TRACKER_POWER_EN
				SwitchMode.IGNORE, // GpioPin.XT_ID_5V_EN
				SwitchMode.IGNORE, // GpioPin.XT_ID_GPIO1
				"Telephone"
		),
		Dmm(
				DeviceFunction.Dmm,
				SwitchMode.OFF, // GpioPin.XT_ID_GPIO2
				SwitchMode.ON, // GpioPin.XT_ADSL_EN
				SwitchMode.ON, // GpioPin.XT_OUT_5V_EN
				SwitchMode.ON, // GpioPin.XT_TRACKER_EN
				SwitchMode.ON, // GpioPin.XT_GPIO_CPU2
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_REDLIGHT
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_CPU1
				SwitchMode.ON, // GpioPin.XT_VBAT_OUT_EN
				SwitchMode.IGNORE, // GpioPin.XT_DSL_VBAT_EN
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_SWITCH
				SwitchMode.OFF, // GpioPin.XT_TRACKER_POWER_EN
				SwitchMode.IGNORE, // GpioPin.XT_ID_5V_EN
				SwitchMode.IGNORE, // GpioPin.XT_ID_GPIO1
				"Dmm"
		),
		Fsm(
				DeviceFunction.Fsm,
				SwitchMode.ON, // GpioPin.XT_ID_GPIO2
				SwitchMode.IGNORE, // GpioPin.XT_ADSL_EN
				SwitchMode.ON, // GpioPin.XT_OUT_5V_EN
				SwitchMode.IGNORE, // GpioPin.XT_TRACKER_EN
				SwitchMode.ON, // GpioPin.XT_GPIO_CPU2
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_REDLIGHT
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_CPU1
				SwitchMode.ON, // GpioPin.XT_VBAT_OUT_EN
				SwitchMode.ON, // GpioPin.XT_DSL_VBAT_EN
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_SWITCH
				SwitchMode.IGNORE, // GpioPin.XT_TRACKER_POWER_EN
				SwitchMode.IGNORE, // GpioPin.XT_ID_5V_EN
				SwitchMode.IGNORE, // GpioPin.XT_ID_GPIO1
				"Fsm"
		),
		Route(
				DeviceFunction.Route,
				SwitchMode.IGNORE, // GpioPin.XT_ID_GPIO2
				SwitchMode.IGNORE, // GpioPin.XT_ADSL_EN
				SwitchMode.ON, // GpioPin.XT_OUT_5V_EN
				SwitchMode.IGNORE, // GpioPin.XT_TRACKER_EN
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_CPU2
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_REDLIGHT
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_CPU1
				SwitchMode.ON, // GpioPin.XT_VBAT_OUT_EN
				SwitchMode.IGNORE, // GpioPin.XT_DSL_VBAT_EN
				SwitchMode.IGNORE, // GpioPin.XT_GPIO_SWITCH
				SwitchMode.IGNORE, // GpioPin.XT_TRACKER_POWER_EN
				SwitchMode.IGNORE, // GpioPin.XT_ID_5V_EN
				SwitchMode.IGNORE, // GpioPin.XT_ID_GPIO1
				"Route"
		);

		/**
		 * Links the constant to the public DeviceFunction; collision lookups and log messages use
		 * it.
		 */
		private final DeviceFunction statementedFunction;
		/**
		 * Level for each pin, filled by the constructor for all thirteen pins and read by
		 * takeEffectOn, releasePins and the two apply methods.
		 */
		private final Map<GpioPin, SwitchMode> pinsStates = new HashMap<GpioPin, SwitchMode>();
		/**
		 * Claim flag for this function, named "FunctionPowerStatementFlag." plus the tag; for
		 * TelePhone that is "FunctionPowerStatementFlag.Telephone".
		 */
		private final SocketMutex __protectionMutex;

		PowerFunction(
					  final DeviceFunction statementedFunction,

					  final SwitchMode idGpio2State,
					  final SwitchMode adslEnState,
					  final SwitchMode outFiveVEnState,
					  final SwitchMode trackerEnState,
					  final SwitchMode gpioCpu2State,
					  final SwitchMode redLightState,
					  final SwitchMode gpioCpu1State,
					  final SwitchMode vbatOutEnState,
					  final SwitchMode dslVbatEnState,
					  final SwitchMode gpioSwitchState,
					  final SwitchMode trackerPowerEnState,
					  final SwitchMode id5vEnState,
					  final SwitchMode idGpio1State,
					  final String tag) {
			this.statementedFunction = statementedFunction;

			pinsStates.put(GpioPin.XT_ID_GPIO2, idGpio2State);
			pinsStates.put(GpioPin.XT_ADSL_EN, adslEnState);
			pinsStates.put(GpioPin.XT_OUT_5V_EN, outFiveVEnState);
			pinsStates.put(GpioPin.XT_TRACKER_EN, trackerEnState);
			pinsStates.put(GpioPin.XT_GPIO_CPU2, gpioCpu2State);
			pinsStates.put(GpioPin.XT_GPIO_REDLIGHT, redLightState);
			pinsStates.put(GpioPin.XT_GPIO_CPU1, gpioCpu1State);
			pinsStates.put(GpioPin.XT_VBAT_OUT_EN, vbatOutEnState);
			pinsStates.put(GpioPin.XT_DSL_VBAT_EN, dslVbatEnState);
			pinsStates.put(GpioPin.XT_GPIO_SWITCH, gpioSwitchState);
			pinsStates.put(GpioPin.XT_TRACKER_POWER_EN, trackerPowerEnState);
			pinsStates.put(GpioPin.XT_ID_5V_EN, id5vEnState);
			pinsStates.put(GpioPin.XT_ID_GPIO1, idGpio1State);

			__protectionMutex = new SocketMutex(
					"FunctionPowerStatementFlag." + tag);

			// If a pin is missing from the puts, or two puts share a key, the map holds fewer than
			// thirteen entries and the constant fails to initialize.
			if (pinsStates.size() != GpioPin.values().length) {
				throw new IllegalArgumentException();
			}
		}

		/**
		 * Returns the functions whose current state blocks powering on this one. Only pairs marked
		 * false in the relation map count, and only when the other function's mutex reports
		 * locked. A function already obtained here gets an empty set at once.
		 */
		public static Set<PowerFunction> conflictingFunctions(
				PowerFunction powerFunction) {
			HashSet<PowerFunction> conflictingFunctions = new HashSet<PowerFunction>();

			try {
				LOCK.lock();
				if (powerFunction.isObtained()) {
					// 自身已占用的,返回空的
					return Collections
							.unmodifiableSet(new HashSet<PowerFunction>());
				}
				HashMap<PowerFunction, Boolean> relatedRelations = new HashMap<PowerFunction, Boolean>();
				// For Dmm the copied map is false for Dmm, Lookfor, Xdsl, TelePhone, Barcode, Fsm
				// and Route, and true for RedLight, Pon, CableTester and Onu. Only the false
				// entries can block it.
				relatedRelations.putAll(PowerRelation.relationMap().get(
						powerFunction));
				for (PowerFunction f : relatedRelations.keySet()) {
					if (relatedRelations.get(f) == null) {
						continue;
					} else if (relatedRelations.get(f) == true) {
						continue;
					}
					if (f == powerFunction && f.isObtained()) {
						// 自身已占用
						continue;
					}
					// For most rows the function's entry for itself is false, so a function whose
					// mutex reports locked while it is not obtained here conflicts with itself.
					if (f.isProtected()) {
						conflictingFunctions.add(f);
					}

				}
			} finally {
				LOCK.unlock();
			}

			return Collections.unmodifiableSet(conflictingFunctions);

		}

		/**
		 * Functions whose mutex reports locked; releasePins uses this to keep pins that another
		 * function still needs.
		 */
		private static Set<PowerFunction> activeFunctions() {
			HashSet<PowerFunction> ans = new HashSet<PowerFunction>();
			for (PowerFunction pf : PowerFunction.values()) {
				if (pf.isProtected()) {
					ans.add(pf);
				}
			}
			return Collections.unmodifiableSet(ans);
		}

		/**
		 * Writes only the pin at ordinal 5, XT_GPIO_CPU2, and only if this profile sets it ON or
		 * OFF. applyPins covers the other ordinals, so together the two write every non-IGNORE pin
		 * once.
		 */
		private void applyFirstPin() {
			boolean pinValue;
			for (int i = 0, limit = GpioPin.values().length; i < limit; ++i) {
				if (i != 5) {
					continue;
				}
				GpioPin p = GpioPin.values()[i];
				SwitchMode ps = pinsStates.get(p);
				if ((pinValue = ps == SwitchMode.ON) == true) {
				} else if (ps == SwitchMode.OFF) {
				} else {
					continue;
				}
				p.setValue(pinValue);
				return;

			}
		}

		private void applyPins() {
			boolean pinValue;
			for (int i = 0, limit = GpioPin.values().length; i < limit; ++i) {
				if (i == 5) {
					continue;
				}
				GpioPin p = GpioPin.values()[i];
				{
					SwitchMode ps = pinsStates.get(p);
					if ((pinValue = ps == SwitchMode.ON) == true) {
					} else if (ps == SwitchMode.OFF) {
					} else {
						continue;
					}
					p.setValue(pinValue);
				}
			}
		}

		public boolean isProtected() {
			try {
				LOCK.lock();
				// Each of the three status checks delegates to the mutex (isLocked, tryLock or
				// hasSocket) while holding LOCK, so it cannot interleave with another LOCK
				// holder's change.
				return __protectionMutex.isLocked();
			} finally {
				LOCK.unlock();
			}
		}

		public boolean isLocked() {
			try {
				LOCK.lock();
				return __protectionMutex.tryLock();
			} finally {
				LOCK.unlock();
			}
		}

		public boolean isObtained() {
			try {
				LOCK.lock();
				return __protectionMutex.hasSocket();
			} finally {
				LOCK.unlock();
			}
		}

		/**
		 * Conflicts are checked first. If this mutex is already held here, conflictingFunctions
		 * returns empty and the hasSocket branch returns true; otherwise lockSocket is tried and
		 * its result returned. The nested conflictingFunctions call re-enters LOCK, which only
		 * raises the hold count.
		 */
		public synchronized boolean obtain() {
			try {
				LOCK.lock();
				Set<PowerFunction> confilctingFunctions = PowerFunction
						.conflictingFunctions(this);
				if (confilctingFunctions.size() > 0) {
					StringBuilder sb = new StringBuilder();
					for (PowerFunction f : confilctingFunctions) {
						sb.append(" ").append(f.name());
					}
					SenterLog.info(
							TAG,
							"obtain:" + statementedFunction.name()
									+ " failed with collision :" + sb);
					return false;
				}
				if (__protectionMutex.hasSocket()) {
					SenterLog.info(TAG, "obtain:" + statementedFunction.name()
							+ " is locked here");
					return true;
				}
				SenterLog.error(TAG, "obtain:" + statementedFunction.name()
						+ " is not locked here");
				boolean b = __protectionMutex.lockSocket();
				SenterLog.info(TAG, "obtain:" + statementedFunction.name()
						+ " reLock success? " + b);
				return b;
			} finally {
				LOCK.unlock();
			}
		}

		public synchronized void releaseLock() {
			try {
				LOCK.lock();
				// Unlocks only when the mutex is held here, so a repeated release, or a release
				// without obtain, does nothing.
				if (__protectionMutex.hasSocket()) {
					__protectionMutex.unlock();
				}
			} finally {
				LOCK.unlock();
			}
		}

		public synchronized void takeEffectOff() {
			try {
				LOCK.lock();
				SenterLog.info(TAG, "takeEffectOff:" + statementedFunction.name());
				// Pins are cleared before the mutex is freed because releasePins acts only while
				// this function is still obtained. In the reverse order, every pin would stay as
				// it was.
				releasePins();
				releaseLock();
			} finally {
				LOCK.unlock();
			}
		}

		public synchronized void releasePins() {
			try {
				LOCK.lock();
				if (!isObtained()) {
					new IllegalStateException("function is not obtained here")
							.printStackTrace();
					return;
				}
				// A copy of the locked functions without this one; a pin stays on if any of them
				// also lists it ON.
				Set<PowerFunction> active = new HashSet<>(activeFunctions());
				active.remove(this);
				boolean gpioIsOnForThisFunction;
				for (final GpioPin pin : GpioPin.values()) {
					// Only pins this profile drives ON are candidates, and OFF pins are not
					// restored. For example, with Pon and RedLight both on, RedLight off writes 0
					// to XT_GPIO_REDLIGHT but keeps XT_VBAT_OUT_EN, which Pon also lists.
					if (pinsStates.get(pin) != SwitchMode.ON) {
						continue;
					}
					gpioIsOnForThisFunction = false;
					for (PowerFunction active_pf : active) {
						if (active_pf.pinsStates.get(pin) == SwitchMode.ON) {
							gpioIsOnForThisFunction = true;
							break;
						}
					}
					if (!gpioIsOnForThisFunction) {
						pin.setValue(false);
					}
				}
			} finally {
				LOCK.unlock();
			}
		}

		public synchronized void takeEffectOn() {
			try {
				LOCK.lock();
				SenterLog.info(TAG, "takeEffectOn:" + statementedFunction.name());
				// Reuses an existing hold or obtains one. If obtain refuses, IllegalStateException
				// is thrown before any pin changes.
				if (isObtained() || obtain()) {
					// OK
				} else {
					throw new IllegalStateException();
				}
				if (DeviceFunction.Telephone == statementedFunction) {
					// telephone pins are applied separately
				} else {
					boolean pinValue;
					// Pins are written in GpioPin declaration order, starting with XT_OUT_5V_EN;
					// IGNORE pins keep whatever level another function set.
					for (final GpioPin pin : GpioPin.values()) {
						SwitchMode mode = pinsStates.get(pin);
						if (mode == SwitchMode.IGNORE) {
							continue;
						}
						if ((pinValue = (mode == SwitchMode.ON)) == true) {
						} else if (mode == SwitchMode.OFF) {
						} else {
							continue;
						}
						pin.setValue(pinValue);
					}
				}
			} finally {
				LOCK.unlock();
			}
		}

		/**
		 * 功能互斥规则：<br>
		 * 0-互斥<br>
		 * 1-可共存<br>
		 * 8-未定<br>
		 * 规则0：DMM和LOOKFOR为互斥。<br>
		 */
		private static enum PowerRelation {
			/**
			 * Each row lists one function's flags against the functions in sortedPowerFunctions
			 * order, Route first and Xdsl last. Row P3 has 0 at indices 8, 9 and 10, so Dmm is
			 * exclusive with itself, Lookfor and Xdsl.
			 */
			P1(PowerFunction.Xdsl, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0),
			P2(PowerFunction.Lookfor, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0),
			P3(PowerFunction.Dmm, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0),
			P4(PowerFunction.TelePhone, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0, 0),
			P5(PowerFunction.RedLight, 8, 8, 8, 8, 8, 8, 0, 1, 1, 1, 1),
			P6(PowerFunction.Pon, 8, 8, 8, 8, 8, 0, 1, 1, 1, 1, 1),
			P7(PowerFunction.CableTester, 8, 8, 8, 8, 0, 0, 1, 1, 1, 1, 1),
			P8(PowerFunction.Onu, 8, 8, 8, 0, 1, 1, 1, 1, 1, 1, 0),
			P9(PowerFunction.Barcode, 8, 8, 8, 1, 0, 0, 1, 0, 0, 1, 1),
			P10(PowerFunction.Fsm, 8, 8, 0, 0, 1, 1, 1, 0, 0, 1, 0),
			P11(PowerFunction.Route, 8, 0, 0, 0, 1, 1, 1, 0, 0, 1, 0);

			private final int[] powerFlags;
			private final PowerFunction functionPowerStatement;
			public static final Map<PowerFunction, Map<PowerFunction, Boolean>> info;
			static {
				HashMap<PowerFunction, Map<PowerFunction, Boolean>> map = new HashMap<PowerFunction, Map<PowerFunction, Boolean>>();
				final PowerFunction[] sortedPowerFunctions = new PowerFunction[] {
						PowerFunction.Route,
						PowerFunction.Fsm,
						PowerFunction.Barcode,
						PowerFunction.Onu,
						PowerFunction.CableTester,
						PowerFunction.Pon,
						PowerFunction.RedLight,
						PowerFunction.TelePhone,
						PowerFunction.Dmm,
						PowerFunction.Lookfor,
						PowerFunction.Xdsl
				};
				for (PowerFunction powerFunction : PowerFunction.values()) {
					map.put(powerFunction, new HashMap<PowerFunction, Boolean>());
				}
				for (PowerRelation powerRelation : PowerRelation.values()) {
					PowerFunction functionPowerStatement = powerRelation.functionPowerStatement;
					int[] pfs = powerRelation.powerFlags;
					// Each 0 or 1 is stored in both directions, so the relation is symmetric; 8
					// stores nothing and any other value aborts class initialization. Rows are
					// processed in declaration order, so a later row's value for a pair replaces
					// an earlier one.
					for (int i = 0; i < pfs.length; ++i) {
						Boolean theFunctionCanPowerOn;
						if (pfs[i] == 0) {
							theFunctionCanPowerOn = false;
						} else if (pfs[i] == 1) {
							theFunctionCanPowerOn = true;
						} else if (pfs[i] == 8) {
							continue;
						} else {
							throw new IllegalArgumentException();
						}
						map.get(functionPowerStatement).put(sortedPowerFunctions[i], theFunctionCanPowerOn);
						map.get(sortedPowerFunctions[i]).put(functionPowerStatement, theFunctionCanPowerOn);
					}
				}
				// Every function, including Onu2Pin with no row, ends up with a read-only and
				// possibly empty map, so relationMap().get never returns null for a PowerFunction.
				for (PowerFunction powerFunction : PowerFunction.values()) {
					map.put(powerFunction, Collections.unmodifiableMap(map.get(powerFunction)));
				}
				info = Collections.unmodifiableMap(map);
			}

			PowerRelation(PowerFunction functionPowerStatement, int... powerFlags) {
				this.functionPowerStatement = functionPowerStatement;
				this.powerFlags = powerFlags;
			}

			public synchronized static Map<PowerFunction, Map<PowerFunction, Boolean>> relationMap() {
				return info;
			}
		}
	}

	private static final String TAG = "b.d.v.q.g";
	/**
	 * The single lock for all PowerFunction operations; constructing it creates the lock file if
	 * missing.
	 */
	private static final CheckLocker LOCK = new CheckLocker();

	/**
	 * Each pin writes "1" or "0" to its node under xt_dev.68 and reads its level from the cached
	 * /d/gpio listing.
	 */
	private static enum GpioPin implements PppoeControl.ToggleCallback {
		XT_OUT_5V_EN("/sys/devices/soc.0/xt_dev.68/", "xt_out_5v_en"),
		XT_ID_GPIO2("/sys/devices/soc.0/xt_dev.68/", "xt_id_gpio2"),
		XT_ADSL_EN("/sys/devices/soc.0/xt_dev.68/", "xt_adsl_en"),
		XT_TRACKER_EN("/sys/devices/soc.0/xt_dev.68/", "xt_tracker_en"),
		XT_VBAT_OUT_EN("/sys/devices/soc.0/xt_dev.68/", "xt_vbat_out_en"),
		XT_GPIO_CPU2("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_cpu2"),
		XT_GPIO_REDLIGHT("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_redlight"),
		XT_GPIO_CPU1("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_cpu1"),
		XT_DSL_VBAT_EN("/sys/devices/soc.0/xt_dev.68/", "xt_dsl_vbat_en"),
		XT_GPIO_SWITCH("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_switch"),
		XT_TRACKER_POWER_EN("/sys/devices/soc.0/xt_dev.68/", "xt_tracker_power_en"),
		XT_ID_5V_EN("/sys/devices/soc.0/xt_dev.68/", "xt_id_5v_en"),
		XT_ID_GPIO1("/sys/devices/soc.0/xt_dev.68/", "xt_id_gpio1");

		private final String identificationByName;
		private final String gpioNodeName;

		GpioPin(String prefixPath, String id) {
			this.identificationByName = prefixPath + id;
			this.gpioNodeName = id;
		}

		/**
		 * Time (elapsedRealtime milliseconds) and filtered lines of the last refreshGpioStatus.
		 * isGpioHigh rejects them once they are over 3000 ms old, and a never-set zero time fails
		 * that check once the device has been up for more than 3000 ms.
		 */
		static long gpioStatusInfoUpdateTime;
		final static List<String> gpioStatusInfo = new ArrayList<>();

		static boolean isGpioHigh(final String gpioName) {
			if (SystemClock.elapsedRealtime() - gpioStatusInfoUpdateTime > 3000) {
				throw new IllegalStateException(
						"please update gpio status info first");
			}
			String line;
			for (int i = 0; i < gpioStatusInfo.size(); ++i) {
				line = gpioStatusInfo.get(i);
				if (TextUtils.isEmpty(line)) {
					continue;
				}
				// A pin counts as high when some cached line contains its node name and ends with
				// "hi"; a line ending "(xt_adsl_en) out hi" makes xt_adsl_en high.
				if (line.contains(gpioName) && line.endsWith("hi")) {
					SenterLog.wtf("SDK GPIOGPIO [" + gpioName, "] is hi");
					return true;
				}
			}
			SenterLog.wtf("SDK GPIO", "GPIO [" + gpioName + "] is lo");
			return false;
		}

		@TargetApi(19)
		private synchronized static void refreshGpioStatus() {
			gpioStatusInfo.clear();
			String[] lines = BusyBox.readFile("/d/gpio").split(
					Objects.requireNonNull(System.getProperty("line.separator", "\r\n")));
			String line;
			for (int i = 0; i < lines.length; ++i) {
				line = lines[i];
				if (TextUtils.isEmpty(line)) {
					continue;
				}
				if (line.contains("(xt_") || line.contains("scan")
				) {
				} else {
					continue;
				}
				if (line.contains("lo") || line.contains("hi")) {
				} else {
					continue;
				}
				gpioStatusInfo.add(line.trim());
			}
			gpioStatusInfoUpdateTime = SystemClock.elapsedRealtime();
		}

		@Override
		public synchronized String getPath() {
			return identificationByName;
		}

		@Override
		public synchronized void setValue(boolean on) {
			// XT_VBAT_OUT_EN is never written low: off requests for it return without writing, so
			// once on it stays on through every takeEffectOff and releasePins.
			if (this == XT_VBAT_OUT_EN) {
				if (!on) {
					return;
				}
			}
			BusyBox.writeFile(on ? "1" : "0", getPath());
		}

		@Override
		public synchronized Boolean isEnabled() {
			// Does not refresh the cache, so refreshGpioStatus must have run within 3000 ms or
			// isGpioHigh throws IllegalStateException.
			return isGpioHigh(gpioNodeName);
		}
	}

	/**
	 * A reentrant lock spanning threads and processes. A fair ReentrantLock orders threads in this
	 * process, and the outermost hold also takes an exclusive FileLock on the shared file, so
	 * other processes locking it wait.
	 */
	private final static class CheckLocker {

		CheckLocker() {
			ensureLockFile();
		}

		private static final File lockFile = new File(DeviceFiles.path("/data2/sdk/FunctionPowerStatementCheck"));
		/**
		 * Static and shared by every CheckLocker, while the file fields below belong to the
		 * instance; LOCK is the only instance created here.
		 */
		private static final ReentrantLock threadLock = new ReentrantLock(true);
		private FileLock fileLock;
		private FileChannel fileChannel;
		private FileOutputStream fileOutputStream;

		/**
		 * Creates /data2/sdk and the lock file through shell commands when missing, and changes
		 * ownership and permissions when the file is not writable. lock calls it again after each
		 * failed attempt.
		 */
		private static void ensureLockFile() {
			if (!lockFile.exists()) {
				CommandRunner.run("mkdir /data2/sdk/");
				CommandRunner.run("touch /data2/sdk/FunctionPowerStatementCheck");
			}
			if (!lockFile.canWrite()) {
				CommandRunner
						.run("chown system:1000 /data2/sdk /data2/sdk/FunctionPowerStatementCheck");
				CommandRunner.run("chmod 755 /data2/sdk");
				CommandRunner
						.run("chmod -R 777 /data2/sdk/FunctionPowerStatementCheck");
			}
		}

		public void lock() {
			SenterLog.error(TAG, "CheckLocker lock:");
			threadLock.lock();
			// Only the outermost acquisition touches the file. Nested calls, such as obtain
			// calling conflictingFunctions or takeEffectOff calling releasePins, only raise the
			// hold count.
			if (threadLock.getHoldCount() == 1) {
				if (fileLock != null) {
					throw new IllegalStateException("fileLock!=null");
				}
				// Clears the interrupt flag before locking, because FileChannel.lock on an
				// interrupted thread closes the channel and throws. The flag is restored after
				// success, including interrupts that arrive during failed attempts.
				boolean isInterrupted = Thread.interrupted();
				// retries until the file lock is obtained
				while (true) {
					try {
						if (fileOutputStream == null) {
							fileOutputStream = new FileOutputStream(lockFile);
						}
						if (fileChannel == null || !fileChannel.isOpen()) {
							fileChannel = fileOutputStream.getChannel();
						}
						// Blocks until no other process holds a lock on the file.
						fileLock = fileChannel.lock();
						if (isInterrupted) {
							Thread.currentThread().interrupt();
						}
						return;
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// On failure, the channel and stream are closed and nulled so the next
						// pass reopens them after ensureLockFile. The loop ends only with the lock
						// taken or an unchecked exception.
						if (fileLock == null) {
							ensureLockFile();
							if (Thread.interrupted()) {
								isInterrupted = true;
							}
							try {
								if (fileChannel != null) {
									fileChannel.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							fileChannel = null;
							try {
								if (fileOutputStream != null) {
									fileOutputStream.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							fileOutputStream = null;
						}
					}
				}
			}
		}

		/**
		 * Must be called by the thread holding the lock, once for each lock call.
		 */
		public void unlock() {
			SenterLog.error(TAG, "CheckLocker release:");
			if (!threadLock.isLocked()) {
				throw new IllegalStateException("此锁定对象未被锁定，却有线程要对其进行释放");
			} else if (!threadLock.isHeldByCurrentThread()) {
				throw new IllegalStateException("当前线程未获取到此锁定对象，却要对其进行释放");
			} else {
				// The file lock is released only on the outermost unlock and before the thread
				// lock, so no other thread in this process reaches the file step while this one
				// still holds the file lock.
				if (threadLock.getHoldCount() == 1) {
					if (fileLock != null) {
						// Repeats release until the lock reports invalid, printing any exception
						// and trying again.
						while (fileLock.isValid())
							try {
								fileLock.release();
							} catch (Exception e) {
								e.printStackTrace();
							}
						fileLock = null;
					}
				}
				threadLock.unlock();
			}
		}
	}
}
