/*
 * Serializes power switching of the device's hardware functions across threads and processes, and
 * forwards network requests (Ethernet, DHCP, PPPoE) to a local socket service. Each FunctionPower
 * constant pairs a DeviceFunction with the level it wants on every GpioPin, plus a named mutex
 * that marks it as held. FunctionRelation turns a code table into a map of which functions may be
 * held together. Every FunctionPower check and change runs under the shared FunctionLocker, so a
 * caller's flow is obtain (collision check, then mutex), then turnOn (write the pin table), then
 * turnOff (lower only pins that no other held function needs, then release the mutex).
 */
package app.device.system;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;
import android.os.SystemProperties;

import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateType;
import com.ralvivan.support.util.BusyBox;
import com.ralvivan.support.util.CommandRunner;
import com.ralvivan.support.util.SenterLog;

import app.device.system.PppoeControl.ToggleCallback.SwitchMode;
import app.device.system.SystemOper.DeviceFunction;
import app.device.system.SystemOper.OnuPinMode;
import app.device.system.SystemOper.ScannerDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

class PowerControl3 extends PppoeControl {
	private static final String logTag = "b.d.v.q.k";
	/**
	 * One instance serves every FunctionPower method. Because it is reentrant, obtain can call
	 * collidingFunctions, which calls isLockedHere, without blocking itself; only the outermost
	 * call touches the lock file.
	 */
	private static final FunctionLocker fileLocker = new FunctionLocker();

	/**
	 * 文件锁<br/>
	 * 在需要多个进程间同步的情况使用此加锁<br/>
	 * 注：<br/>
	 * 此类可重入，而重入的行为导致加解锁次数需要次数相等<br/>
	 * 实现意味：文件锁配合可重入的公平锁，在一个进程中，只有一个线程会作为真正的锁拥有者加上文件锁<br/>
	 * 注意：所有加锁操作均需要注意捕获异常、保证解锁操作
	 */
	private static final class FunctionLocker {

		/** 锁对象，由此对象的进行加锁解锁操作 */
		private static final ReentrantLock threadLock = new ReentrantLock(true);

		/** 用于加锁所使用的文件 */
		private static final File lockFile = new File(DeviceFiles.path("/data2/sdk/FunctionPowerStatementCheck"));
		/** 用于给此文件加锁而打开此文件时此文件流对象 */
		private FileOutputStream lockStream = null;
		/** 用于给此文件加锁而打开此文件时创建的相关联通道对象 */
		private FileChannel lockChannel = null;
		/** 用于给此文件加锁时得到的当前锁对象 */
		private FileLock fileLock = null;

		/**
		 * 确保锁定文件存在<br/>
		 * 当锁文件不存在或不可写时通过命令重新创建并修改权限
		 */
		private static void ensureLockFile() {
			// Creates the directory and file through shell commands when the file is missing, then
			// widens ownership and mode when the process cannot write it, so FileOutputStream can
			// open it.
			if (!lockFile.exists()) {
				CommandRunner.run("mkdir /data2/sdk/");
				CommandRunner.run("touch /data2/sdk/FunctionPowerStatementCheck");
			}
			if (!lockFile.canWrite()) {
				CommandRunner.run("chown system:1000 /data2/sdk /data2/sdk/FunctionPowerStatementCheck");
				CommandRunner.run("chmod 755 /data2/sdk");
				CommandRunner.run("chmod -R 777 /data2/sdk/FunctionPowerStatementCheck");
			}

		}

		/**
		 * Runs ensureLockFile once when the static instance is built, so the file normally exists
		 * before the first lock call.
		 */
		FunctionLocker() {
			ensureLockFile();
		}

		/**
		 * 对当前对象进行锁定操作<br/>
		 * 此方法会先锁定线程锁<br/>
		 * 线程首次拥有此对象锁时，此方法完成线程加锁后会对锁定文件进行加锁操作，失败时重试直到成功<br/>
		 * 此方法不会在等待锁定时抛出Interrupted异常，而是会设置当前线程的已被中断标志位<br/>
		 * 
		 * @see {@link Thread#interrupt()}
		 * @throws IllegalStateException
		 *           内部文件锁已被先前加锁
		 */
		public void lock() {
			SenterLog.error(logTag, "CheckLocker lock:");
			threadLock.lock();
			// Only a thread's first, outermost acquisition takes the file lock; nested calls just
			// raise the ReentrantLock hold count, which unlock counts back down.
			if (threadLock.getHoldCount() == 1) {
				// At hold count 1 no file lock may be recorded; a leftover one means an earlier
				// outermost unlock did not clear the field.
				if (fileLock != null)
					throw new IllegalStateException("fileLock!=null");

				// The interrupt flag is cleared before FileChannel.lock, because an interrupt on
				// an interruptible channel closes it and makes lock fail; the flag is put back
				// once the lock succeeds.
				boolean interruted = Thread.interrupted();

				// 加文件锁失败时释放资源后重试
				while (true) {
					try {
						// The stream and channel stay open between successful calls and are
						// reopened only after the finally block below has closed them on a failed
						// attempt.
						if (lockStream == null)
							lockStream = new FileOutputStream(lockFile);
						if (lockChannel == null || !lockChannel.isOpen())
							lockChannel = lockStream.getChannel();
						// Blocks until no other process holds a lock on this file, which is what
						// makes the lock work across processes.
						fileLock = lockChannel.lock();
						if (interruted)// 过程中来中断，需要重新设置为中断状态
							Thread.currentThread().interrupt();
						return;
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// This finally block also runs on the successful return, but fileLock is
						// then non-null, so the open stream and channel are kept for unlock to
						// use.
						if (fileLock == null) {// 未锁定，则释放资源
							// Recreates the file and fixes its permissions in case it was removed
							// or made unwritable, which may be why the lock failed.
							ensureLockFile();
							// Interrupts that arrive during a failed attempt are collected,
							// cleared before the retry, and restored after the retry succeeds.
							interruted |= Thread.interrupted();

							if (lockChannel != null) {
								try {
									lockChannel.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							lockChannel = null;
							if (lockStream != null) {
								try {
									lockStream.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							lockStream = null;
						}
					}
				}
			}
		}

		/**
		 * 对当前对象下的文件锁进行解锁操作<br/>
		 * 文件锁解锁后进行线程解锁<br/>
		 * 暂未拥有锁对象时此方法会抛出异常<br/>
		 * 
		 * @throws IllegalStateException
		 *           暂未拥有锁对象时
		 */
		public void unlock() {
			SenterLog.error(logTag, "CheckLocker release:");
			// Calling unlock without holding the lock throws, rather than letting ReentrantLock's
			// own unlock do so after the file lock was touched.
			if (!threadLock.isLocked()) {
				throw new IllegalStateException("此锁定对象未被锁定，却有线程要对其进行释放");
			}
			if (!threadLock.isHeldByCurrentThread()) {
				throw new IllegalStateException("当前线程未获取到此锁定对象，却要对其进行释放");
			}

			// Only the outermost unlock releases the file lock; for a nested unlock the hold count
			// is above 1 and only the thread lock count drops.
			if (threadLock.getHoldCount() == 1 && fileLock != null) {
				// Release is retried until the lock reports invalid, so an exception from release
				// does not leave the file locked.
				while (fileLock.isValid()) {
					try {
						fileLock.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				fileLock = null;
			}
			// The thread lock is freed last, so no other thread in this process can start taking
			// the file lock while this one still holds it.
			threadLock.unlock();
		}
	}

	/**
	 * The barcode scanner is built on FunctionPower.Barcode and the scan-trigger pin. stopped
	 * records whether the trigger pin was last driven low by this object; it starts true.
	 */
	private ScannerDevice scaner = new ScannerDevice() {
		private boolean stopped = true;
		// The trigger is fixed to the pin: changing the mode throws UnsupportedOperationException,
		// and apply does nothing.
		ScanControl scanControl = new ScanControl() {
			@Override
			public TriggerMode getTriggerMode() {
				return TriggerMode.TriggerByPin;
			}

			@Override
			public void setTriggerMode(TriggerMode tm) {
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

		/**
		 * 获取一个扫描控制器
		 */
		@Override
		public ScanControl getScanControl() {
			return scanControl;
		}

		/**
		 * 当前设备是否已上电
		 */
		@Override
		public boolean isLocked() {
			// Reports whether this process holds the Barcode mutex, not whether a GPIO reads high.
			return FunctionPower.Barcode.isLockedHere();
		}

		/**
		 * 占用此设备的功能，返回空集合
		 */
		@Override
		public Set<DeviceFunction> obtainFunctions() {
			// The returned set is empty unless obtain fails, in which case it holds the blocking functions.
			if (!FunctionPower.Barcode.obtain()) {
				// When obtain fails, the colliding set is computed again through
				// checkCurrentFunctionsCollisionWith and mapped back to DeviceFunction values.
				return new HashSet<DeviceFunction>(checkCurrentFunctionsCollisionWith(DeviceFunction.Barcode));
			}
			return new HashSet<DeviceFunction>();
		}

		/**
		 * 关闭此设备的电源，并释放此功能的占用
		 */
		@Override
		public void powerOff() {
			// turnOff lowers the Barcode pins that no other held function needs and then releases
			// the mutex, so after powerOff the function must be obtained again.
			FunctionPower.Barcode.turnOff();
			stopped = true;
		}

		/**
		 * 按描述的条件打开电源
		 */
		@Override
		public void powerOn() {
			// The trigger pin is raised before turnOn; Barcode's table also marks that pin ON,
			// together with the scan power pin.
			startScan();
			FunctionPower.Barcode.turnOn();
		}

		/**
		 * 释放此功能的占用
		 */
		@Override
		public void release() {
			FunctionPower.Barcode.release();
		}

		/**
		 * 获取波特率
		 */
		@Override
		public int getBaudRate() {
			return 9600;
		}

		/**
		 * 获取此设备通讯时所占用的串口
		 */
		@Override
		public String getSerialPortPath() {
			return "/dev/ttyMSM0";
		}

		/**
		 * 启动扫描
		 */
		@Override
		public void startScan() {
			GpioPin.SENTER_START_SCAN.setValue(true);
			stopped = false;
		}

		/**
		 * 停止扫描（立即结束当前扫描行为）
		 */
		@Override
		public void stopScan() {
			// When the pin is already low, it is raised for 20 ms first, so the line below always
			// produces a high-to-low change on the trigger.
			if (stopped) {
				startScan();
				SystemClock.sleep(20);
			}
			GpioPin.SENTER_START_SCAN.setValue(false);
			stopped = true;
		}
	};

	@Override
	public ScannerDevice getBarcodeScannerHandle() {
		return scaner;
	}

	/**
	 * 功能机电平控制开关描述</br>
	 * <ul>
	 * <li>NONE 不接受调整</li>
	 * <li>ON 功能上电时打开</li>
	 * <li>OFF 功能上电时关闭</li>
	 * </ul>
	 * 
	 * @see {@link SwitchMode#NONE} {@link SwitchMode#ON}
	 *      {@link SwitchMode#OFF}
	 */
	private enum FunctionPower {
		// @formatter:off
		Pon(DeviceFunction.Pon, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON,
				SwitchMode.ON, SwitchMode.OFF, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, "Pon"),
		CableTester(DeviceFunction.CableTester, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON,
				SwitchMode.OFF, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.ON,
				SwitchMode.ON, SwitchMode.OFF, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, "CableTester"),
		RedLight(DeviceFunction.RedLight, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, "RedLight"),
		Lookfor(DeviceFunction.Lookfor, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON,
				SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.OFF, SwitchMode.ON, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, "Lookfor"),
		Xdsl(DeviceFunction.Xdsl, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON,
				SwitchMode.IGNORE, SwitchMode.OFF, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, "Xdsl"),
		Onu(DeviceFunction.Onu, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, "Onu3Pin"),
		Onu2Pin(DeviceFunction.Onu2Pin, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.OFF, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, "Onu2Pin"),
		Telephone(DeviceFunction.Telephone, SwitchMode.ON, SwitchMode.ON, SwitchMode.ON, SwitchMode.ON,
				SwitchMode.ON, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON,
				SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, "Telephone"),
		Dmm(DeviceFunction.Dmm, SwitchMode.ON, SwitchMode.ON, SwitchMode.ON, SwitchMode.ON,
				SwitchMode.ON, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, "Dmm"),
		Tdr(DeviceFunction.Tdr, SwitchMode.ON, SwitchMode.ON, SwitchMode.ON, SwitchMode.ON,
				SwitchMode.ON, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, "TDR"),
		Barcode(DeviceFunction.Barcode, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON,
				SwitchMode.OFF, SwitchMode.OFF, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.ON, SwitchMode.ON, "Barcode"),
		DuplexPon(DeviceFunction.DuplexPon, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
				SwitchMode.IGNORE, SwitchMode.IGNORE, "DuplexPon");
		//@formatter:on
		private final DeviceFunction statementedFunction;

		/**
		 * Holds one mode per GpioPin for this function: ON pins are driven high by turnOn, OFF
		 * pins low, and IGNORE pins are left as they are.
		 */
		private final Map<GpioPin, SwitchMode> pinsStates = new HashMap<GpioPin, SwitchMode>();

		/** 功能占用标识，用于进程间同步此互斥对象 */
		private final SocketMutex __protectionMutex;

		/**
		 * <p>
		 * 为枚举功能机电平控制开关添加一个枚举常量定义<br/>
		 * </p>
		 * 
		 * @param statementedFunction
		 *          枚举功能所关联的设备功能 <br/>
		 * @param fiveIn1EnMode
		 *          对应{@link GpioPin#_5IN1_EN}的模式
		 * @param fiveIn1GpioMode
		 *          对应{@link GpioPin#_5IN1_GPIO}的模式
		 * @param fiveInBatEnMode
		 *          对应{@link GpioPin#_5IN_BAT_EN}的模式
		 * @param adsl5vEnMode
		 *          对应{@link GpioPin#ADSL_5V_EN}的模式
		 * @param adslClEnMode
		 *          对应{@link GpioPin#ADSL_CL_EN}的模式
		 * @param adslEnMode
		 *          对应{@link GpioPin#ADSL_EN}的模式
		 * @param back5vEnMode
		 *          对应{@link GpioPin#BACK_5V_EN}的模式
		 * @param backGpio1Mode
		 *          对应{@link GpioPin#BACK_GPIO1}的模式
		 * @param backGpio2Mode
		 *          对应{@link GpioPin#BACK_GPIO2}的模式
		 * @param batBackEnMode
		 *          对应{@link GpioPin#BAT_BACK_EN}的模式
		 * @param dslVbatEnMode
		 *          对应{@link GpioPin#DSL_VBAT_EN}的模式
		 * @param gpioRedlightMode
		 *          对应{@link GpioPin#GPIO_REDLIGHT}的模式
		 * @param lan13v3EnMode
		 *          对应{@link GpioPin#LAN1_3V3_EN}的模式
		 * @param onuBatEnMode
		 *          对应{@link GpioPin#ONU_BAT_EN}的模式
		 * @param optEnMode
		 *          对应{@link GpioPin#OPT_EN}的模式
		 * @param adslAudioSelMode
		 *          对应{@link GpioPin#SENTER_ADSL_AUDIO_SEL}的模式
		 * @param gpsEnMode
		 *          对应{@link GpioPin#SENTER_GPS_EN}的模式
		 * @param trackerEnMode
		 *          对应{@link GpioPin#TRACKER_EN}的模式
		 * @param trackerPwrEnMode
		 *          对应{@link GpioPin#TRACKER_PWR_EN}的模式
		 * @param uartIcPwrEnMode
		 *          对应{@link GpioPin#UART_IC_PWR_EN}的模式
		 * @param uartSel1Mode
		 *          对应{@link GpioPin#UART_SEL1}的模式
		 * @param uartSel2Mode
		 *          对应{@link GpioPin#UART_SEL2}的模式
		 * @param usbSelMode
		 *          对应{@link GpioPin#USB_SEL}的模式
		 * @param usbSsEnMode
		 *          对应{@link GpioPin#USB_SS_EN}的模式
		 * @param scanPowerMode
		 *          对应{@link GpioPin#SENTER_POWER}的模式
		 * @param startScanMode
		 *          对应{@link GpioPin#SENTER_START_SCAN}的模式
		 * @param typeName
		 *          用于生成此功能互斥对象名的其中一部份
		 */
		// @formatter:off
		private FunctionPower(DeviceFunction statementedFunction,
				SwitchMode fiveIn1EnMode,
				SwitchMode fiveIn1GpioMode,
				SwitchMode fiveInBatEnMode,
				SwitchMode adsl5vEnMode,
				SwitchMode adslClEnMode,
				SwitchMode adslEnMode,
				SwitchMode back5vEnMode,
				SwitchMode backGpio1Mode,
				SwitchMode backGpio2Mode,
				SwitchMode batBackEnMode,
				SwitchMode dslVbatEnMode,
				SwitchMode gpioRedlightMode,
				SwitchMode lan13v3EnMode,
				SwitchMode onuBatEnMode,
				SwitchMode optEnMode,
				SwitchMode adslAudioSelMode,
				SwitchMode gpsEnMode,
				SwitchMode trackerEnMode,
				SwitchMode trackerPwrEnMode,
				SwitchMode uartIcPwrEnMode,
				SwitchMode uartSel1Mode,
				SwitchMode uartSel2Mode,
				SwitchMode usbSelMode,
				SwitchMode usbSsEnMode,
				SwitchMode scanPowerMode,
				SwitchMode startScanMode,
				String typeName) {
			// The arguments map one to one, in order, onto the GpioPin keys below; adding a pin
			// means adding a parameter, a put, and a column to every constant.
			this.statementedFunction = statementedFunction;
			this.pinsStates.put(GpioPin._5IN1_EN, fiveIn1EnMode);
			this.pinsStates.put(GpioPin._5IN1_GPIO, fiveIn1GpioMode);

			this.pinsStates.put(GpioPin._5IN_BAT_EN, fiveInBatEnMode);

			this.pinsStates.put(GpioPin.ADSL_5V_EN, adsl5vEnMode);
			this.pinsStates.put(GpioPin.ADSL_CL_EN, adslClEnMode);
			this.pinsStates.put(GpioPin.ADSL_EN, adslEnMode);
			this.pinsStates.put(GpioPin.BACK_5V_EN, back5vEnMode);
			this.pinsStates.put(GpioPin.BACK_GPIO1, backGpio1Mode);
			this.pinsStates.put(GpioPin.BACK_GPIO2, backGpio2Mode);
			this.pinsStates.put(GpioPin.BAT_BACK_EN, batBackEnMode);
			this.pinsStates.put(GpioPin.DSL_VBAT_EN, dslVbatEnMode);
			this.pinsStates.put(GpioPin.GPIO_REDLIGHT, gpioRedlightMode);
			this.pinsStates.put(GpioPin.LAN1_3V3_EN, lan13v3EnMode);
			this.pinsStates.put(GpioPin.ONU_BAT_EN, onuBatEnMode);
			this.pinsStates.put(GpioPin.OPT_EN, optEnMode);
			this.pinsStates.put(GpioPin.SENTER_ADSL_AUDIO_SEL, adslAudioSelMode);
			this.pinsStates.put(GpioPin.SENTER_GPS_EN, gpsEnMode);
			this.pinsStates.put(GpioPin.TRACKER_EN, trackerEnMode);
			this.pinsStates.put(GpioPin.TRACKER_PWR_EN, trackerPwrEnMode);
			this.pinsStates.put(GpioPin.UART_IC_PWR_EN, uartIcPwrEnMode);
			this.pinsStates.put(GpioPin.UART_SEL1, uartSel1Mode);
			this.pinsStates.put(GpioPin.UART_SEL2, uartSel2Mode);
			this.pinsStates.put(GpioPin.USB_SEL, usbSelMode);
			this.pinsStates.put(GpioPin.USB_SS_EN, usbSsEnMode);
			this.pinsStates.put(GpioPin.SENTER_POWER, scanPowerMode);
			this.pinsStates.put(GpioPin.SENTER_START_SCAN, startScanMode);

			// The mutex is named from typeName rather than the constant name, so Onu's mutex uses
			// "Onu3Pin" and Tdr's uses "TDR".
			this.__protectionMutex = new SocketMutex("FunctionPowerStatementFlag." + typeName);

			// Each put uses a distinct key, so a GpioPin added without its own put leaves the map
			// short and enum initialization fails here.
			if (pinsStates.size() != GpioPin.values().length)
				throw new IllegalArgumentException();
		}

		// @formatter:on

		/**
		 * 功能关联对象<br/>
		 * <ul>
		 * <li>0 互斥</li>
		 * <li>1 可共存</li>
		 * <li>8 关系忽略</li>
		 * </ul>
		 * 
		 * @see {@link #getRelations()}
		 */
		private enum FunctionRelation {
			// @formatter:off
			//
			// 列顺序: Onu|CableTester|Pon|RedLight|Telephone|Dmm|Lookfor|Xdsl|Onu2Pin|Tdr|Barcode|DuplexPon
			P12(FunctionPower.DuplexPon, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0),//
			/**
			 * Each row fills its own column and every column to the right of it, and marks the
			 * rest 8, so each pair of functions is coded exactly once. For example, row P6 gives
			 * Pon against Barcode as 0 (exclusive), and Barcode's row P11 leaves the Pon column at
			 * 8.
			 */
			P11(FunctionPower.Barcode, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0),//
			P10(FunctionPower.Tdr, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0),//
			P9(FunctionPower.Onu2Pin, 8, 8, 8, 8, 8, 8, 8, 8, 0, 1, 1, 1),//
			P1(FunctionPower.Xdsl, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0, 1, 1),//
			P2(FunctionPower.Lookfor, 8, 8, 8, 8, 8, 8, 0, 0, 1, 0, 1, 1),//
			P3(FunctionPower.Dmm, 8, 8, 8, 8, 8, 0, 0, 0, 1, 0, 0, 0),//
			P4(FunctionPower.Telephone, 8, 8, 8, 8, 0, 0, 0, 0, 1, 0, 0, 0),//
			P5(FunctionPower.RedLight, 8, 8, 8, 0, 1, 1, 1, 1, 1, 1, 1, 1),//
			P6(FunctionPower.Pon, 8, 8, 0, 1, 1, 1, 1, 1, 1, 1, 0, 1),//
			P7(FunctionPower.CableTester, 8, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 1),//
			P8(FunctionPower.Onu, 0, 1, 1, 1, 1, 1, 0, 0, 0, 1, 1, 1);
			// @formatter:on

			private final FunctionPower functionPowerStatement;
			/**
			 * Holds one code per column, in the order of effectFunctions in the static block; the
			 * header comment above P12 names the same order.
			 */
			private final int[] relationCodes;

			private FunctionRelation(FunctionPower compareFunction, int... relationCodes) {
				this.functionPowerStatement = compareFunction;
				this.relationCodes = relationCodes;
			}

			/**
			 * Maps each function to the functions it has a rule with: false means they cannot be
			 * held together, true means they can, and an absent key means no rule.
			 */
			public static final Map<FunctionPower, Map<FunctionPower, Boolean>> info;

			static {
				Map<FunctionPower, Map<FunctionPower, Boolean>> relations = new HashMap<FunctionPower, Map<FunctionPower, Boolean>>();
				// This array must list the functions in the table's column order, because code i
				// in a row is applied to effectFunctions[i].
				FunctionPower[] effectFunctions = new FunctionPower[] { FunctionPower.Onu, FunctionPower.CableTester,
						FunctionPower.Pon, FunctionPower.RedLight, FunctionPower.Telephone, FunctionPower.Dmm, FunctionPower.Lookfor,
						FunctionPower.Xdsl, FunctionPower.Onu2Pin, FunctionPower.Tdr, FunctionPower.Barcode, FunctionPower.DuplexPon },
						allFunctions = FunctionPower.values();

				// Every function gets an empty map first, so lookups in collidingFunctions never
				// return null.
				for (FunctionPower eachFunction : allFunctions) {
					relations.put(eachFunction, new HashMap<FunctionPower, Boolean>());
				}
				for (FunctionRelation eachRelation : FunctionRelation.values()) {

					FunctionPower eachFunctionPowerStatement = eachRelation.functionPowerStatement;
					int[] statementCodes = eachRelation.relationCodes;

					for (int i = 0; i < statementCodes.length; i++) {
						Boolean relation = null;
						// Codes other than 0, 1 or 8 throw while the class is initialized, so a
						// mistyped table fails at first use.
						if (statementCodes[i] == 0) {
							relation = false;
						} else if (statementCodes[i] == 1) {
							relation = true;
						} else if (statementCodes[i] == 8) {
							continue;
						} else {
							throw new IllegalArgumentException();
						}
						// Each code is stored in both directions, so the triangular table yields a
						// symmetric map; for example Xdsl with Barcode (code 1 in row P1) becomes
						// true both ways.
						relations.get(eachFunctionPowerStatement).put(effectFunctions[i], relation);
						relations.get(effectFunctions[i]).put(eachFunctionPowerStatement, relation);
					}
				}
				for (FunctionPower function : FunctionPower.values()) {
					// Each inner map is replaced with a read-only view before the outer map is
					// wrapped, so callers cannot change the relations.
					relations.put(function, Collections.unmodifiableMap(relations.get(function)));
				}
				info = Collections.unmodifiableMap(relations);
			}

			/**
			 * 获取功能有关关系
			 */
			public static synchronized Map<FunctionPower, Map<FunctionPower, Boolean>> getRelations() {
				return info;
			}

		}

		/**
		 * 查询所指示功能进行使用时，当前状态下互斥的功能列表<br/>
		 * 输入参数为当前需要被检测是否可用的功能<br/>
		 * 返回的功能正被占用，且与所检测功能互斥
		 * 
		 * @param competitor
		 *          等检测对象
		 * @return 当前正在占用但与competitor互斥的功能
		 */
		public static Set<FunctionPower> collidingFunctions(FunctionPower competitor) {
			Set<FunctionPower> unableToUseFunctions = new HashSet<FunctionPower>();
			try {
				// The lock is held across the whole scan, so every isHeld result comes from one
				// moment.
				fileLocker.lock();

				// A function already held by this process is never blocked by others, so an empty
				// set is returned at once.
				if (competitor.isLockedHere())// 当前锁模式下，如果此功能已被锁定,那么不存在检测冲突
					return Collections.<FunctionPower> unmodifiableSet(new HashSet<FunctionPower>());

				// Every diagonal code is 0, so the competitor itself is in this map as exclusive;
				// if another process holds it, the competitor appears in its own result.
				Map<FunctionPower, Boolean> needCheck = new HashMap<FunctionPower, Boolean>(
						FunctionRelation.getRelations().get(competitor));
				Set<FunctionPower> keys = needCheck.keySet();
				for (FunctionPower fP : keys) {
					Boolean mode = needCheck.get(fP);
					// Functions that may coexist are skipped; only entries marked false are
					// checked.
					if (mode == null || mode)
						continue;

					if (fP == competitor && fP.isLockedHere())// 已经被锁定了的，可以无视依赖关系
						continue;

					// isHeld asks the mutex, so a function held by another process counts as a
					// collision.
					if (fP.isHeld()) {
						unableToUseFunctions.add(fP);
					}
				}
			} finally {
				fileLocker.unlock();
			}

			return Collections.unmodifiableSet(unableToUseFunctions);
		}

		/**
		 * 获取当前已被占用的功能
		 */
		private static Set<FunctionPower> functionsObtained() {
			// Scans every constant with isHeld; releaseUnusedPins calls it while holding
			// fileLocker, so the held set cannot change during the scan.
			Set<FunctionPower> resultSet = new HashSet<FunctionPower>();
			for (FunctionPower function : FunctionPower.values()) {
				if (function.isHeld()) {
					resultSet.add(function);
				}
			}
			return Collections.unmodifiableSet(resultSet);
		}

		/**
		 * turnOn writes no pins for Telephone, so telephoneOn0 uses this to raise the pins that
		 * need to be on; telephoneOn1 raises _5IN1_EN separately.
		 */
		private void enableAdslPins() {
			GpioPin._5IN_BAT_EN.setValue(true);
			GpioPin._5IN1_GPIO.setValue(true);
			GpioPin.ADSL_5V_EN.setValue(true);
			GpioPin.ADSL_EN.setValue(true);
			GpioPin.TRACKER_EN.setValue(true);
			GpioPin.ADSL_CL_EN.setValue(true);
			GpioPin.SENTER_ADSL_AUDIO_SEL.setValue(true);
		}

		private void enable5in1Pin() {
			GpioPin._5IN1_EN.setValue(true);
		}

		/**
		 * Xdsl's pins are set here instead of from its table, and ADSL_EN is driven low.
		 */
		private void enableXdslPins() {
			GpioPin.UART_IC_PWR_EN.setValue(true);
			GpioPin.ADSL_5V_EN.setValue(true);
			GpioPin.DSL_VBAT_EN.setValue(true);
			GpioPin.ADSL_EN.setValue(false);
		}

		/**
		 * 此功能是否已被占用
		 */
		public boolean isHeld() {
			// Returns the mutex's isLocked result under the file lock, so it reflects a hold taken
			// in any process.
			try {
				fileLocker.lock();
				return __protectionMutex.isLocked();
			} finally {
				fileLocker.unlock();
			}
		}

		/**
		 * 通过互斥对象尝试加锁检测此功能的占用状态
		 */
		public synchronized boolean isLockedElsewhere() {
			try {
				fileLocker.lock();
				return __protectionMutex.tryLock();
			} finally {
				fileLocker.unlock();
			}
		}

		/**
		 * 查看申请此功能的句柄是否在此进程
		 */
		public boolean isLockedHere() {
			// Returns true only when this process owns the mutex's socket, which is what obtain
			// and release use to tell their own hold apart.
			try {
				fileLocker.lock();
				return __protectionMutex.hasSocket();
			} finally {
				fileLocker.unlock();
			}
		}

		/**
		 * 注册占用此功能<br/>
		 * 此方法不会请求打开电源操作
		 */
		public synchronized boolean obtain() {
			try {
				fileLocker.lock();
				// Collisions are checked first; a function held elsewhere that is exclusive with
				// this one makes obtain return false without touching the mutex.
				Set<FunctionPower> unableToUseFunctions = collidingFunctions(this);
				// 存在互斥冲突时不能占用
				if (unableToUseFunctions.size() > 0) {
					StringBuilder stringBuilder = new StringBuilder();
					for (FunctionPower function : unableToUseFunctions) {
						stringBuilder.append(" ");
						stringBuilder.append(function.name());
					}
					SenterLog.info(logTag, "obtain:" + statementedFunction.name() + " failed with collision :" + stringBuilder);
					return false;
				}

				// 再确定功能是否在此进程下被锁定，未被锁定则重新加锁
				if (__protectionMutex.hasSocket()) {
					SenterLog.info(logTag, "obtain:" + statementedFunction.name() + " is locked here");
					return true;
				}
				SenterLog.error(logTag, "obtain:" + statementedFunction.name() + " is not locked here");
				// The result of lockSocket is returned as is, so obtain can still fail after the
				// collision check passes.
				boolean relocked = __protectionMutex.lockSocket();
				SenterLog.info(logTag, "obtain:" + statementedFunction.name() + " reLock success? " + relocked);
				return relocked;
			} finally {
				fileLocker.unlock();
			}
		}

		/**
		 * 释放此功能的占用句柄
		 * 
		 */
		public synchronized void release() {
			// Only a hold owned by this process is released; if another process holds the mutex,
			// this does nothing.
			try {
				fileLocker.lock();
				// 仅在此进程下已锁定时释放
				if (__protectionMutex.hasSocket())
					__protectionMutex.unlock();
			} finally {
				fileLocker.unlock();
			}
		}

		/**
		 * 使此功能下的GPIO对应务实输出为关
		 */
		public synchronized void turnOff() {
			try {
				fileLocker.lock();
				SenterLog.info(logTag, "takeEffectOff:" + statementedFunction.name());

				// The pins are handled before release because releaseUnusedPins returns early
				// unless this process still holds the function.
				releaseUnusedPins();
				release();
			} finally {
				fileLocker.unlock();
			}
		}

		/**
		 * 关闭此功能打开、且其它已占用功能不再需要的GPIO
		 */
		public synchronized void releaseUnusedPins() {
			try {
				fileLocker.lock();
				// If the function is not held here, the stack trace is logged and no pin changes.
				if (!isLockedHere()) {
					new IllegalStateException("function is not obtained here").printStackTrace();
					return;
				}

				// Collects every other held function, in any process, whose table might still need
				// a pin.
				Set<FunctionPower> activedFunctions = new HashSet<FunctionPower>(functionsObtained());
				activedFunctions.remove(this);
				for (GpioPin pin : GpioPin.values()) {
					// Only pins this function drives ON are lowered; OFF and IGNORE pins are left
					// alone, so turnOff never raises a pin.
					if (pinsStates.get(pin) != SwitchMode.ON) {// 忽略控制模式不为ON的情况
						continue;
					}
					boolean activable = false;
					Iterator<FunctionPower> interator = activedFunctions.iterator();
					while (interator.hasNext()) {
						FunctionPower next = interator.next();
						if (next.pinsStates.get(pin) != SwitchMode.ON) {
							continue;
						}

						activable = true;
						break;
					}
					// A pin drops only if no other held function marks it ON. For example, turning
					// Barcode off while Xdsl is held keeps UART_IC_PWR_EN high, because both mark
					// it ON, and lowers SENTER_POWER and SENTER_START_SCAN.
					if (!activable) {
						pin.setValue(false);
					}
				}
			} finally {
				fileLocker.unlock();
			}
		}

		/**
		 * 使此功能下的GPIO对应务实输出为开
		 */
		public synchronized void turnOn() {
			try {
				fileLocker.lock();
				SenterLog.info(logTag, "takeEffectOn:" + statementedFunction.name());

				// turnOn obtains the function when this process does not hold it yet, and throws
				// IllegalStateException if that fails, so no pin is written for a function blocked
				// by a collision.
				if (!isLockedHere())
					if (!obtain()) {
						throw new IllegalStateException();
					}

				if (statementedFunction == DeviceFunction.Xdsl) {
					enableXdslPins();

				} else if (statementedFunction == DeviceFunction.Telephone || statementedFunction == DeviceFunction.Tdr) {
					// 由调用方单独控制GPIO
				} else {
					// Walks the table in GpioPin order. For Barcode this raises UART_IC_PWR_EN,
					// SENTER_POWER and SENTER_START_SCAN, lowers UART_SEL1 and UART_SEL2, and
					// leaves the other pins untouched.
					for (GpioPin pin : GpioPin.values()) {
						SwitchMode pinOption = pinsStates.get(pin);
						if (pinOption == SwitchMode.ON) {
							pin.setValue(true);
						} else if (pinOption == SwitchMode.OFF) {
							pin.setValue(false);
						}
					}

				}
			} finally {
				fileLocker.unlock();
			}
		}
	}

	/***
	 * 功能受控GPIO枚举</br>
	 * 每个枚举实例对应一个GPIO控制节点，写入"1"为开，"0"为关
	 */
	private enum GpioPin implements PppoeControl.ToggleCallback {
		/**
		 * Each constant is a control file under one of two sysfs directories; the last two pins
		 * use a different directory from the rest.
		 */
		_5IN1_EN("/sys/senter_ctrl/", "5in1_en"), _5IN1_GPIO("/sys/senter_ctrl/", "5in1_gpio"), //
		_5IN_BAT_EN("/sys/senter_ctrl/", "5in_bat_en"), //
		ADSL_5V_EN("/sys/senter_ctrl/", "adsl_5v_en"), //
		ADSL_CL_EN("/sys/senter_ctrl/", "adsl_cl_en"), //
		ADSL_EN("/sys/senter_ctrl/", "adsl_en"), //
		BACK_5V_EN("/sys/senter_ctrl/", "back_5v_en"), //
		BACK_GPIO1("/sys/senter_ctrl/", "back_gpio1"), //
		BACK_GPIO2("/sys/senter_ctrl/", "back_gpio2"), //
		BAT_BACK_EN("/sys/senter_ctrl/", "bat_back_en"), //
		DSL_VBAT_EN("/sys/senter_ctrl/", "dsl_vbat_en"), //
		GPIO_REDLIGHT("/sys/senter_ctrl/", "gpio_redlight"), //
		LAN1_3V3_EN("/sys/senter_ctrl/", "lan1_3v3_en"), //
		ONU_BAT_EN("/sys/senter_ctrl/", "onu_bat_en"), //
		OPT_EN("/sys/senter_ctrl/", "opt_en"), //
		SENTER_ADSL_AUDIO_SEL("/sys/senter_ctrl/", "senter_adsl_audio_sel"), //
		SENTER_GPS_EN("/sys/senter_ctrl/", "senter_gps_en"), //
		TRACKER_EN("/sys/senter_ctrl/", "tracker_en"), //
		TRACKER_PWR_EN("/sys/senter_ctrl/", "tracker_pwr_en"), //
		UART_IC_PWR_EN("/sys/senter_ctrl/", "uart_ic_pwr_en"), //
		UART_SEL1("/sys/senter_ctrl/", "uart_sel1"), //
		UART_SEL2("/sys/senter_ctrl/", "uart_sel2"), //
		USB_SEL("/sys/senter_ctrl/", "usb_sel"), //
		USB_SS_EN("/sys/senter_ctrl/", "usb_ss_en"), //
		SENTER_POWER("/sys/hardware_scan_ctrl/", "senter_power"), //
		SENTER_START_SCAN("/sys/hardware_scan_ctrl/", "senter_start_scan");

		private final String identificationByName;
		private final String gpioNodeName;

		/**
		 * The full path is the directory plus the node name; gpioNodeName keeps only the node
		 * name.
		 */
		private GpioPin(String pathHeader, String pathEnd) {
			this.identificationByName = pathHeader + pathEnd;
			this.gpioNodeName = pathEnd;
		}

		/**
		 * 获取此Gpio节点的完整路径
		 */
		@Override
		public synchronized String getPath() {
			return identificationByName;
		}

		/**
		 * 控制此Gpio开关
		 */
		@Override
		public synchronized void setValue(boolean gpioValue) {
			// Writes "1" for true and "0" for false to the node through BusyBox.writeFile.
			BusyBox.writeFile((gpioValue ? "1" : "0"), getPath());
		}

		/**
		 * 读取gpio的开关状态
		 */
		@Override
		public synchronized Boolean isEnabled() {
			// Returns true only when the node reads exactly "1", ignoring case; any other content,
			// including surrounding whitespace, gives false.
			return "1".equalsIgnoreCase(BusyBox.readFile(getPath()));
		}
	}

	/**
	 * Sends the request to the local socket service with a timeout argument of 10000. A result
	 * that is not ok, or an IOException, gives false.
	 */
	private boolean disableEthernet() {
		try {
			OperateBean operate = new OperateBean();
			operate.setType(OperateType.disableEthernet);
			OperateResultBean result = LocalSocketClient.request(operate, OperateResultBean.class, 10000);
			if (result.isOk()) {
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Same request shape as disableEthernet, with a longer timeout argument of 15000.
	 */
	private boolean enableEthernet() {
		try {
			OperateBean operate = new OperateBean();
			operate.setType(OperateType.enableEthernet);
			OperateResultBean result = LocalSocketClient.request(operate, OperateResultBean.class, 15000);
			if (result.isOk()) {
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * @return 由ro.software.version第2、3段组成的版本号，解析失败时返回0
	 */
	private int getSystemVersionNumber() {
		int versionNumber = 0;
		// A missing ro.software.version falls back to the given default. The result is field 1
		// times 100 plus field 2, split on dots; for example "X.02.36.Y" gives 2*100+36 = 236. Too
		// few fields or non-numeric fields give 0.
		String versionString = SystemProperties.get("ro.software.version", "L4501903.01.01.CN");
		String[] fields = versionString.split("\\.");
		try {
			versionNumber = Integer.parseInt(fields[1]) * 100;
			versionNumber += Integer.parseInt(fields[2]);
			return versionNumber;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Sends startDHCP; startDhcp always calls stopDhcp before this.
	 */
	private boolean startDhcp6() {
		SenterLog.error("SystemCtlST327V5", "stopAllDhcpProcess in");
		try {
			OperateBean operate = new OperateBean();
			operate.setType(OperateType.startDHCP);
			OperateResultBean result = LocalSocketClient.request(operate, OperateResultBean.class, 10000);
			if (result.isOk()) {
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

	}

	private boolean stopDhcp() {
		SenterLog.error("SystemCtlST327V5", "stopAllDhcpProcess in");
		try {
			OperateBean operate = new OperateBean();
			operate.setType(OperateType.stopDHCP);
			OperateResultBean result = LocalSocketClient.request(operate, OperateResultBean.class, 10000);
			if (result.isOk()) {
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Returns true only on an ok result; a failed result and an IOException both fall through to
	 * false.
	 */
	private boolean stopPppoe4() {
		SenterLog.error("SystemCtlST327V5", "stopAllDhcpProcess in");
		try {
			OperateBean operate = new OperateBean();
			operate.setType(OperateType.stopPPPoE);
			OperateResultBean result = LocalSocketClient.request(operate, OperateResultBean.class, 10000);
			if (result.isOk())
				return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void telephoneOn0() {
		// turnOn obtains Telephone and writes no pins for it, so enableAdslPins must follow to
		// raise them.
		FunctionPower.Telephone.turnOn();
		FunctionPower.Telephone.enableAdslPins();
	}

	@Override
	public void telephoneOn1() {
		// Raises only _5IN1_EN; it neither checks nor obtains the Telephone function.
		FunctionPower.Telephone.enable5in1Pin();
	}

	@Override
	public void lookforOn() {
		FunctionPower.Lookfor.turnOn();
	}

	@Override
	public void lookforOff() {
		FunctionPower.Lookfor.turnOff();
	}

	@Override
	public void telephoneOff() {
		FunctionPower.Telephone.turnOff();
	}

	@Override
	public void redLightOn() {
		FunctionPower.RedLight.turnOn();
	}

	@Override
	public void redLightOff() {
		FunctionPower.RedLight.turnOff();
	}

	@Override
	public void ponPowerOn() {
		FunctionPower.Pon.turnOn();
	}

	@Override
	public void ponPowerOff() {
		FunctionPower.Pon.turnOff();
	}

	@Override
	public void stopNetcard() {
		disableEthernet();
	}

	@Override
	public void startNetcard() {
		enableEthernet();
	}

	@Override
	public void stopPPPoEDial() {
		stopPppoe4();
	}

	@Override
	public int startPPPoEDialWith(String user, String password) {
		SenterLog.error("SystemCtlST327V5", "startPPPoE in");
		try {
			OperateBean operate = new OperateBean();
			operate.setType(OperateType.startPPPoE);

			operate.setInnerPpPoEAccount(new InnerPPPoEAccount(user, password));
			// The account is sent inside the request with a timeout argument of 40000. The
			// service's message code is returned as is, and -239 is returned when the socket
			// request throws.
			OperateResultBean result = LocalSocketClient.request(operate, OperateResultBean.class, 40000);
			return result.getMsgCode();
		} catch (IOException e) {
			e.printStackTrace();
			return -239;
		}
	}

	@Override
	public int checkPPPoEState() {
		// When the parsed version is 235 or lower, including the 0 returned on a parse failure,
		// the socket is not queried and 1 is returned.
		if (getSystemVersionNumber() <= 235) {
			return 1;
		}
		try {
			OperateBean operate = new OperateBean();
			operate.setType(OperateType.getPppoeState);
			OperateResultBean result = LocalSocketClient.request(operate, OperateResultBean.class, 5000);
			return result.getMsgCode();
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException from the state query gives 3.
			return 3;
		}
	}

	@Override
	public void modemPowerOn() {
		FunctionPower.Xdsl.turnOn();
	}

	@Override
	public void modemPowerOff() {
		FunctionPower.Xdsl.turnOff();
	}

	@Override
	public void stopDhcpService() {
		stopDhcp();
	}

	@Override
	public void startDhcp() {
		SenterLog.error("SystemCtlST327V5", "startDHCP in");
		// Any running DHCP is stopped before it is started again; both results are ignored.
		stopDhcp();
		startDhcp6();
	}

	@Override
	public void dmmPowerOn() {
		FunctionPower.Dmm.turnOn();
	}

	@Override
	public void dmmPowerOff() {
		FunctionPower.Dmm.turnOff();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public boolean getPrivateStoargeAreaC(Context context) {
		// FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in apps that are in the
		// stopped state.
		Intent mIntent = new Intent("senter.system.action.CLOSE_GPS");
		mIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.sendBroadcast(mIntent);
		// sendBroadcast returns before receivers run, so the value returned is the GPS provider
		// state read right after the request, inverted.
		return !getPrivateStoargeArea(context);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public boolean getPrivateStoargeArea(Context context) {
		// Reports whether the GPS location provider is enabled at the time of the call.
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public boolean getPrivateStoargeAreaD(Context context) {
		// Asks receivers to turn GPS on, then returns the provider state read straight after the
		// broadcast.
		Intent mIntent = new Intent("senter.system.action.OPEN_GPS");
		mIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.sendBroadcast(mIntent);
		return getPrivateStoargeArea(context);

	}

	@Override
	public boolean getPrivateStoargeAreaN() {
		// True while either ONU variant is held by any process.
		return (FunctionPower.Onu2Pin.isHeld() || FunctionPower.Onu.isHeld());
	}

	@Override
	public void duplexPonPowerOn() {
		FunctionPower.DuplexPon.turnOn();
	}

	@Override
	public void duplexPonPowerOff() {
		FunctionPower.DuplexPon.turnOff();
	}

	@Override
	public void onuPowerOnWith(OnuPinMode onuMode) {
		FunctionPower pin;

		// Only the 3-pin and 2-pin modes map to a function; any other mode returns without
		// touching power.
		switch (onuMode) {
		case ONU3Pin:
			pin = FunctionPower.Onu;
			break;
		case ONU2Pin:
			pin = FunctionPower.Onu2Pin;
			break;
		default:
			return;
		}
		pin.turnOn();
	}

	@Override
	public void onuPowerOffWith(OnuPinMode onuMode) {
		FunctionPower pin;

		switch (onuMode) {
		case ONU3Pin:
			pin = FunctionPower.Onu;
			break;
		case ONU2Pin:
			pin = FunctionPower.Onu2Pin;
			break;
		default:
			return;
		}
		pin.turnOff();
	}

	@Override
	public void tdrPower(boolean isOn) {
		// turnOn obtains Tdr but writes no pins for it, so the pins are raised here in two groups,
		// with 20 ms between the groups and a 120 ms wait at the end.
		if (isOn) {
			FunctionPower.Tdr.turnOn();

			GpioPin._5IN1_EN.setValue(true);
			GpioPin.ADSL_5V_EN.setValue(true);
			GpioPin.ADSL_EN.setValue(true);
			GpioPin.TRACKER_EN.setValue(true);
			GpioPin.ADSL_CL_EN.setValue(true);
			SystemClock.sleep(20);
			GpioPin._5IN1_GPIO.setValue(true);
			GpioPin._5IN_BAT_EN.setValue(true);
			SystemClock.sleep(120);
		} else {
			// turnOff lowers Tdr's ON pins, the same set raised above, unless another held
			// function marks them ON, and then releases Tdr.
			FunctionPower.Tdr.turnOff();
		}
	}

	@Override
	public void cableTesterOn() {
		FunctionPower.CableTester.turnOn();
	}

	@Override
	public void cableTesterOff() {
		FunctionPower.CableTester.turnOff();
	}

	@Override
	public String ponSerialPortPath() {
		return "/dev/ttyMSM0";
	}

	@Override
	public String telephoneSerialPortPath() {
		return "/dev/ttyMSM2";
	}

	@Override
	public String cableTesterSerialPortPath() {
		// The cable tester uses the same serial port as PON.
		return ponSerialPortPath();
	}

	@Override
	public String duplexPonSerialPortPath() {
		return "/dev/ttyMSM2";
	}

	@Override
	public int telephoneBaudRate() {
		return 115200;
	}

	@Override
	public File getStorageFile() {
		// Returns a sysfs node path passed through DeviceFiles.path.
		return new File(DeviceFiles.path("/sys/senter_ctrl/9897_mode"));
	}

	@Override
	public boolean isNeedDealWithScreenAction() {
		return false;
	}

	@Override
	public boolean isTelephoneMicNeedPowerOn() {
		return true;
	}

	@Override
	public int duplexPonBaudRate() {
		return 9600;
	}

	@Override
	public boolean isUnsupported() {
		// True while Xdsl is held by any process.
		return FunctionPower.Xdsl.isHeld();
	}

	@Override
	public Set<DeviceFunction> checkCurrentFunctionsCollisionWith(DeviceFunction function) {
		Set<DeviceFunction> resutl = new HashSet<DeviceFunction>();
		// Every FunctionPower constant tied to the given DeviceFunction is checked, and their
		// colliding functions are merged as DeviceFunction values; an unknown function gives an
		// empty set.
		for (FunctionPower askFunction : FunctionPower.values()) {
			if (askFunction.statementedFunction == function) {
				for (FunctionPower eachFunction : FunctionPower.collidingFunctions(askFunction)) {
					resutl.add(eachFunction.statementedFunction);
				}
			}
		}

		return Collections.unmodifiableSet(resutl);
	}

	@Override
	public String[] getPppoeUserNameAndPassword() {
		// The empty-string defaults are never returned; every failure path returns null.
		String[] userNamePasswords = new String[] { "", "" };
		List<String> result = CommandRunner.run("cat /data/aimInfo");
		// Leading output lines that echo the command itself are dropped before parsing.
		while (result.size() > 0 && result.get(0).contains("cat /data/aimInfo")) {
			result.remove(0);
		}
		if (result.size() == 0 || result.get(0) == null) {
			return null;
		}
		String oneLine = result.get(0);
		if (oneLine.toUpperCase().contains("user".toUpperCase())) {
			// Runs of whitespace collapse to one space, so "user  u1   password  p1" splits into
			// four tokens and returns {"u1", "p1"}. A line with leading whitespace yields an empty
			// first token and five tokens, so it returns null.
			oneLine = oneLine.replaceAll("\\s+", " ");
			String[] userNameAndPassword = oneLine.split(" ");
			if (userNameAndPassword.length != 4) {
				return null;
			}
			// The first and third tokens must be "user" and "password", ignoring case; otherwise
			// null is returned even after the name has been stored.
			if (!userNameAndPassword[0].toLowerCase().equals("user".toLowerCase())) {
				return null;
			} else {

				userNamePasswords[0] = userNameAndPassword[1];
				if (!userNameAndPassword[2].toLowerCase().equals("password".toLowerCase())) {
					return null;
				} else {
					userNamePasswords[1] = userNameAndPassword[3];
				}
			}
			return userNamePasswords;
		}
		return null;
	}
}
