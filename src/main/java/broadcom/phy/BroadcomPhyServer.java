/*
 * Drives a DSL modem through a command connection, parses its text replies into key-value maps and
 * delivers them as Bundle lists to an Android Handler under one message code, with arg1 naming the
 * data kind. startServer runs run() on a short-lived thread; run() clears state and calls
 * initSocket, which connects the driver and starts two long-lived polling threads. One is a clock
 * that reports elapsed time about once a second. The other is a commander that calls the
 * condition, stats, PVC, error and bits tasks in turn on its own thread. The condition task issues
 * the stats command and caches the raw lines, which the stats and error tasks then parse, so that
 * order matters. App commands arrive through handleResult; the PVC and restore operations hold
 * lock, the monitor the polling tasks also take, so their command sequences do not overlap a poll.
 */
package broadcom.phy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import app.modem.dsl.DslCommands;
import app.modem.dsl.ModemCallback;
import app.modem.dsl.ModemDriver;
import app.modem.dsl.XdslException;
import app.modem.dsl.XdslLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * PHY server for Broadcom based DSL modems. It polls the modem over a command
 * connection and reports the parsed results to an Android Handler.
 */
public class BroadcomPhyServer implements ModemCallback, Runnable {

	/**
	 * Shared server handed out by getInstance; it is created there only while none exists.
	 */
	private static BroadcomPhyServer instance;
	private Handler handler;
	private static boolean initialized = false;
	/**
	 * Raw reply lines of the latest successful "adsl info --stats" command, saved by
	 * executeCommand; StatsTask and ErrorTask parse these instead of querying the modem again.
	 * Static, so shared by all instances.
	 */
	private static List<String> lastStatsLines;

	/**
	 * Message code for every report sent through postMessage; the kind of data travels in arg1 and
	 * a sub-kind or value in arg2.
	 */
	public static final int MSG_REPORT_ID = android.R.attr.cacheColorHint;

	public static final int CONNECTION_TYPE = 2;

	public static final int RETRY_LIMIT = 4;

	public static final long TIMEOUT_MS = 300000L;

	/**
	 * Created and connected by initSocket; while it is null, executeCommand returns false without
	 * sending.
	 */
	private ModemDriver phyConnection;

	private final String logTag = "BroadcomPhyServer";
	/**
	 * How many times the line has been seen entering showtime since the last run(); CommanderTask
	 * increments it, and ConditionTask publishes it in the first condition bundle.
	 */
	private int activeTimes = 0;

	/**
	 * Initialize a BroadcomPhyServer with an Android Handler to send event
	 * message
	 * 
	 * @param h
	 *            Handler
	 */

	public BroadcomPhyServer(Handler h) {
		XdslLog.logDebug(logTag, "BroadcomPhyServer初始化");
		handler = h;
		// The result lists are static, so a new server clears whatever an earlier instance left in
		// them.
		if (null != conditionResults) {
			conditionResults.clear();
		}
		if (null != paramResults) {
			paramResults.clear();
		}
		if (null != errorResults) {
			errorResults.clear();
		}
		if (null != bitsResults) {
			bitsResults.clear();
		}
		if (null != pvcResults) {
			pvcResults.clear();
		}
	}

	/**
	 * BroadcomPhyServer的单例类，对应一个相同的BroadcomModem
	 * 
	 * @param h
	 *            有效的Android Handler
	 * @return 有效的BroadcomPhyServer
	 * 
	 *         PhyServer实现为单例类
	 * 
	 */
	public static BroadcomPhyServer getInstance(Handler h, ModemDriver connection) {
		if (instance == null) {
			instance = new BroadcomPhyServer(h);
		}
		// The registry reset runs on every call, including when an existing instance is returned
		// and h is ignored.
		DslStatsRegistry.reset();
		return instance;
	}

	/**
	 * 根据sMode设定设备的ADSL模式
	 * 
	 * @return 始终为false
	 * @throws InterruptedException
	 */
	private Boolean setModemMode(String sMode) throws InterruptedException {

		if (null == sMode) {
			return false;
		}
		// A mode string containing the Multimode enum name picks the "--mod a" option; any other
		// non-null value, including an empty one, picks "--mod pm". A failure to send is only
		// printed.
		String guiType = sMode.contains(DslCommands.AdslMode.Multimode.name()) ? "adsl configure --mod a"
				: "adsl configure --mod pm";
		try {
			phyConnection.execute(guiType, 1000);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 增加设备的PVC
	 * 
	 * @param vpi
	 * @param vci
	 * @return 设定的结果
	 * @throws InterruptedException
	 */
	private Boolean addPvc(String index, String vpi, String vci)
			throws InterruptedException {

		// Holding lock keeps a polling task's command from landing between the two wan commands.
		synchronized (lock) {
			if (null == index) {
				return false;
			}
			if (!isNumeric(vpi) || !isNumeric(vci)) {
				return false;
			}
			// The part of the PVC name after the first '-' must be an integer, and the modem's
			// service index is one lower: a name ending "-1" with vpi 8 and vci 35 yields "wan add
			// service atm0/0_8_35 --protocol bridge". A name without '-' throws
			// ArrayIndexOutOfBoundsException, and a non-integer suffix throws
			// NumberFormatException; neither is caught here.
			index = index.split("-")[1];
			String guiType = "wan add interface atm 0." + vpi + "." + vci
					+ " --linktype eoa";
			boolean blRet = false;
			index = String.valueOf(Integer.parseInt(index) - 1);
			try {
				guiType = "wan add interface atm 0." + vpi + "." + vci
						+ " --linktype eoa";

				// The interface is created first because the service command refers to it. Only
				// the service command's reply decides the result: a null reply means failure, and
				// any list means success.
				phyConnection.execute(guiType, 3000);
				guiType = "wan add service atm" + index + "/0_" + vpi + "_"
						+ vci + " --protocol bridge";

				List<String> mresultModemAdsl = phyConnection.execute(guiType,
						3000);
				if (mresultModemAdsl == null) {

					XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$",
							"PVC设置结果" + "PVC设置失\u3000败");
				} else {
					blRet = true;
					XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$",
							"PVC设置结果" + "PVC设置成功");
				}
			} catch (IOException e) {
				e.printStackTrace();

			}
			// The PVC list is marked stale even after a failure, so the next PvcTask pass reloads
			// it with "wan show".
			pvcTask.requestRefresh();
			XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem"
					+ guiType);
			return blRet;
		}

	}

	/**
	 * Replaces the PVC named index with vpi/vci. A vpiOld of "-" means no existing entry was
	 * found, so only the add steps run; otherwise the old service and then the old interface are
	 * deleted first. Invalid input clears changingPvc so the commander does not stay paused.
	 */
	private Boolean changePvc(String index, String vpiOld, String vciOld,
			String vpi, String vci) throws InterruptedException {

		synchronized (lock) {
			if (index == null || vpi == null || vci == null
					|| index.length() == 0 || vpi.length() == 0
					|| vci.length() == 0 || !isNumeric(vpi)
					|| !isNumeric(vci)) {
				changingPvc = false;
				return false;
			}
			index = index.split("-")[1];
			String guiType = "";
			// As in addPvc, the suffix after '-' minus one is the service index; for example,
			// "x-2" gives atm1.
			index = String.valueOf(Integer.parseInt(index) - 1);
			if ("-".equals(vpiOld) || "-".equals(vpiOld)) {
				guiType = "wan add interface atm 0." + vpi + "." + vci
						+ " --linktype eoa";
			} else {
				guiType = "wan delete service atm" + index;
				XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$",
						"cmdSend2Modem" + guiType);
			}

			boolean blRet = false;
			try {
				// An existing PVC is removed before the new one is added
				if (!"-".equals(vpiOld) && !"-".equals(vpiOld)) {
					phyConnection.execute(guiType, 1000);
					guiType = "wan delete interface atm 0." + vpiOld + "."
							+ vciOld;
					phyConnection.execute(guiType, 1000);

					XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$",
							"cmdSend2Modem" + guiType);

					guiType = "wan add interface atm 0." + vpi + "." + vci
							+ " --linktype eoa";

				}
				// By this point guiType holds the new-interface command, whichever branch built
				// it.
				phyConnection.execute(guiType, 1000);
				XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$",
						"cmdSend2Modem" + guiType);

				guiType = "wan add service atm" + index + "/0_" + vpi + "_"
						+ vci + " --protocol bridge";

				List<String> mresultModemAdsl = phyConnection.execute(guiType,
						1000);
				XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$",
						"cmdSend2Modem" + guiType);
				if (mresultModemAdsl == null) {

					XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$",
							"PVC设置结果" + "PVC设置失\u3000败");
				} else {
					blRet = true;
					XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$",
							"PVC设置结果" + "PVC设置成功");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The one-second pause runs while lock is still held, so no poll starts before it
			// ends. The refresh is then requested whatever the outcome.
			Thread.sleep(1000);
			pvcTask.requestRefresh();
			XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem"
					+ guiType);

			return blRet;
		}
	}

	/**
	 * Accepts one or more digits 0-9 only; null, empty strings and signs fail.
	 */
	private static boolean isNumeric(String s) {
		return s != null && s.matches("\\d+");
	}

	/**
	 * Every report goes out 500 ms late. The long arguments are narrowed with an int cast, so
	 * values beyond int range lose their high bits; for example, an elapsed time above 2147483647
	 * ms wraps. Nothing is sent while no handler is set.
	 */
	private void postMessage(long messageID, long arg1, long arg2, Object obj) {

		if (null != this.handler) {

			Message newMessage = handler.obtainMessage((int) messageID,
					(int) arg1, (int) arg2, obj);
			this.handler.sendMessageDelayed(newMessage, 500);
		}
	}

	/**
	 * Builds dstBundles from src as copyMapsToBundles does, then stamps the current activeTimes as
	 * a string into the first bundle under the activation-count label, for example "3" after three
	 * showtime entries. Nothing is stamped when src yields no bundles.
	 */
	private void fillBundlesWithActiveTimes(List<Map<String, Object>> src,
			List<Bundle> dstBundles) {
		if (dstBundles == null) {
			return;
		}
		copyMapsToBundles(src, dstBundles);
		if (dstBundles.size() == 0) {
			return;
		}

		if (dstBundles.get(0) != null) {
			String key = DslCommands.DslKeys.ParamLabels.ACTIVED_TIMES_LABELS[DslCommands.DslKeys.ParamLabels.ActivedTimesId.idActivedTimes
					.ordinal()];
			dstBundles.get(0).putString(key, String.valueOf(activeTimes));
		}

	}

	/**
	 * Replaces the contents of dst with one Bundle per map while holding the list's monitor.
	 * Values are cast to String: an entry whose value has another type fails the cast and is
	 * printed and skipped, while the rest of that map is still copied. A null src leaves dst
	 * empty.
	 */
	private void copyMapsToBundles(List<Map<String, Object>> src,
			List<Bundle> dst) {
		if (dst == null) {
			return;
		}
		synchronized (dst) {
			dst.clear();
			if (null != src) {

				for (Map<String, Object> m : src) {
					Bundle newBundle = new Bundle();

					for (Map.Entry<String, Object> e : m.entrySet()) {
						try {
							newBundle.putString(e.getKey(), (String) e
									.getValue());

						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					dst.add(newBundle);
				}
			}

		}
	}

	/**
	 * Sends cmd and, on a usable reply, parses it into mResultList through the table registered
	 * for dslTable. The method is synchronized on the server, so only one command at a time runs
	 * through it. Timeouts below 500 ms are raised to 500.
	 */
	private synchronized boolean executeCommand(String cmd, String dslTable,
			List<Map<String, Object>> mResultList, int msTimeout)
			throws IOException, InterruptedException {
		if (msTimeout < 500) {
			msTimeout = 500;
		}
		boolean blRet = false;
		if (null == phyConnection) {
			return blRet;
		}

		ModemDriver connection = phyConnection;
		// Thread.interrupted() clears the flag, so it is set again before returning; the polling
		// loops depend on seeing it to stop.
		if (Thread.interrupted()) {
			Thread.currentThread().interrupt();
			return blRet;
		}
		List<String> receivedStringList = connection.execute(cmd, msTimeout);
		if (null == receivedStringList) {
			return blRet;
		}
		XdslLog.logVerbose(logTag, "handleInteractiveData:"
				+ "receivedStringList.size() = "
				+ receivedStringList.size());

		// A reply counts only when it has lines, contains no lock-failure line from the modem and
		// its first line is not blank. Otherwise false is returned and mResultList is left
		// untouched.
		if (receivedStringList.size() > 0
				&& !receivedStringList
						.contains("Could not run command due to lock failure")
				&& !("".equals(receivedStringList.get(0).trim()))) {

			DslStatsRegistry.getTableByCommand(dslTable, mResultList).load(
					receivedStringList);
			// Only this exact command string is cached, whatever table key was passed; caching it
			// lets the stats and error tasks parse the same reply without another round trip.
			if (cmd.equals("adsl info --stats")) {
				lastStatsLines = receivedStringList;
			}
			blRet = true;
		}

		return blRet;
	}

	/**
	 * Removes a PVC's service and then its interface under lock, using the same
	 * name-suffix-minus-one index as addPvc, and marks the PVC list for reloading.
	 */
	private Boolean deletePvc(String index, String vpi, String vci)
			throws InterruptedException {

		synchronized (lock) {
			if (index == null) {
				return false;
			}
			if (!isNumeric(vpi) || !isNumeric(vci)) {
				return false;
			}
			index = index.split("-")[1];
			String guiType = "wan delete service atm"
					+ String.valueOf(Integer.parseInt(index) - 1);
			try {
				phyConnection.execute(guiType, 3000);
				guiType = "wan delete interface atm 0." + vpi + "." + vci;
				phyConnection.execute(guiType, 3000);

			} catch (IOException e) {
				e.printStackTrace();
			}

			pvcTask.requestRefresh();

			XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem"
					+ guiType);
			return false;
		}

	}

	/**
	 * Sends the factory restore, then sleeps 60 s while still holding lock, which stalls the
	 * polling tasks that take lock, before reconnecting through initSocket and requesting a PVC
	 * reload. The result is true once the command was sent without an IOException, even if the
	 * reconnect fails.
	 */
	private Boolean restoreDefault() throws InterruptedException {

		boolean ret = false;
		synchronized (lock) {
			try {

				String cmd = "restoredefault";

				phyConnection.execute(cmd, 10000);

				ret = true;
				Thread.sleep(60 * 1000);
				initSocket();
				pvcTask.requestRefresh();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Dispatches on the EnumXdslOperations string in setting. An unknown or missing name makes
	 * valueOf throw, and the catch turns that into false; any exception also clears changingPvc so
	 * polling resumes.
	 */
	@Override
	public Boolean handleResult(Bundle setting) {

		// 处理来自APP层的事件，例如设定模式、修改PVC、恢复默认设置。
		boolean blRet = false;
		pvcChanging = false;

		try {
			DslCommands.DslOperation opcode = DslCommands.DslOperation
					.valueOf(setting.getString("EnumXdslOperations"));
			switch (opcode) {
			case ChangeModemPvc:

				// changingPvc pauses the commander's condition, stats, error and bits steps until
				// PvcTask ends a refresh. currentMode is reset to 0 because PvcTask counts its
				// failed reloads in it.
				changingPvc = true;

				DslCommands.currentMode = 0;
				String strPvcName = setting.getString(
						DslCommands.ConnectionField.Name.name()).trim();
				String vpi = setting.getString(
						DslCommands.ConnectionField.Vpi.name());
				String vci = setting.getString(
						DslCommands.ConnectionField.Vci.name());
				String vpiOld = "-";
				String vciOld = "-";

				// The old VPI/VCI are found by name in the last published PVC bundles. If nothing
				// matches, they stay "-" and changePvc only adds; if the name appears twice, the
				// later entry wins.
				for (int i = 0; i < pvcBundles.size(); i++) {

					if (strPvcName.equals((String) pvcBundles.get(i).get("name"))) {
						vciOld = (String) pvcBundles.get(i).get("VCI");
						vpiOld = (String) pvcBundles.get(i).get("VPI");
					}
				}
				XdslLog.logVerbose("changeValue～～～～～～～～", "PVC设置" + vpiOld
						+ "  /" + vciOld + "改为：" + vpi + "/" + vci);

				// A one-second timer counts the change's duration. It is cancelled at once on
				// success; otherwise PvcTimerTask stops it after 20 ticks.
				timer = new Timer();
				timerTask = new PvcTimerTask();

				timer.schedule(timerTask, 1000, 1000);
				blRet = pvcChanging = changePvc(strPvcName, vpiOld, vciOld,
						vpi, vci);

				if (blRet && timer != null) {
					timer.cancel();
					timer = null;
					timerTicks = 0;
				}
				break;
			case ChangeModemMode:
				// A missing mode string makes setModemMode return false without sending anything.
				blRet = setModemMode(setting
						.getString(DslCommands.AdslMode.KeyAimMode.name()));
				break;
			case Restorede:

				blRet = restoreDefault();
				break;

			}
		} catch (Exception ex) {
			blRet = false;
			changingPvc = false;
		}
		return blRet;
	}

	/**
	 * 应用层向底层解析返回解析之后的结果数据
	 * 
	 * @param dataKind
	 *            数据类型
	 * @return 根据数据类型提供的解析结果
	 */
	@Override
	public ArrayList<Bundle> parseResponse(DslCommands.DataKind dataKind) {
		// Returns the server's own lists, which the polling threads keep clearing and refilling.
		// Empty lists come back as null, except the PVC list, which is returned even when empty. A
		// null or unhandled kind gives null.
		if (dataKind == null) {
			return null;
		}
		switch (dataKind) {
		case Params:
			if (paramBundles.isEmpty()) {
				return null;
			}
			return paramBundles;

		case ErrorStatistics:
			if (errorBundles.isEmpty()) {
				return null;
			}
			return errorBundles;

		case Pvc:

			return pvcBundles;

		case ChannelBits:
			if (bitsBundles.isEmpty()) {
				return null;
			}
			return bitsBundles;
		case Condtion:
			if (conditionBundles.isEmpty()) {
				return null;
			}
			return conditionBundles;

		default:
			break;
		}
		return null;
	}

	@Override
	public void closeServer() {
		// 关闭Server
		XdslLog.logError(logTag, "closeServer");

		// Interrupts the init thread if it is still set, then interrupts the clock and commander
		// threads, whose loops call onStop as they end. The modem gets "quit" before the
		// connection is dropped, and a failure to send it does not prevent the disconnect.
		if ((null != thread) && !thread.isInterrupted()) {
			thread.interrupt();
			thread = null;
		}

		if (clockTask != null) {
			clockTask.stopThread();
		}
		if (commander != null) {
			commander.stopThread();
		}
		if (null != phyConnection) {
			try {
				phyConnection.execute("quit", 500);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			phyConnection.disconnect();
		}
	}

	@Override
	public void setHandler(Handler h) {
		handler = h;
		// Besides swapping the handler, this goes through getInstance, which resets the parsing
		// registry.
		getInstance(h, phyConnection);
	}

	@Override
	public void startServer() {
		// 开启Server
		if (null == thread || !thread.isAlive()) {

			// A new init thread starts only when none exists or the previous one has ended; each
			// such thread ends once run() returns from initSocket.
			thread = new Thread(this, "BroadcomPhyServer.initSocket");

			thread.start();
		}
	}

	/**
	 * Posts InitJustStart, connects a fresh driver, then reports either InitError with an
	 * exception bundle list or InitSuccess. Only on success are the clock and commander threads
	 * started, unless they are already running, and true returned.
	 */
	public boolean initSocket() {
		postMessage(MSG_REPORT_ID,
				DslCommands.DataKind.Report.getIdentify(),
				DslCommands.ReportKind.InitJustStart.getIdentify(), null);

		phyConnection = ModemDriver.forVendor("Broadcom");
		phyConnection.disconnect();
		try {

			if (!phyConnection.connect()) {
				postMessage(
						MSG_REPORT_ID,
						DslCommands.DataKind.Report.getIdentify(),
						DslCommands.ReportKind.InitError.getIdentify(),
						(new XdslException("Login fault", ""))
								.toBundleList());
				phyConnection.disconnect();

				return false;

			}
		} catch (InterruptedException e) {

			// An interrupt during connect ends initialisation without an InitError report.
			e.printStackTrace();
			XdslLog.logDebug(logTag, "initSocket:"
					+ "PhyServer初始化线程检测到Interrupt，退出");
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			postMessage(
					MSG_REPORT_ID,
					DslCommands.DataKind.Report.getIdentify(),
					DslCommands.ReportKind.InitError.getIdentify(),
					(new XdslException("Xdsl init fault", String.valueOf(e)))
							.toBundleList());
			phyConnection.disconnect();
			return false;
		}

		if (null == phyConnection) {

			postMessage(
					MSG_REPORT_ID,
					DslCommands.DataKind.Report.getIdentify(),
					DslCommands.ReportKind.InitError.getIdentify(),
					(new XdslException("Xdsl init fault,reason unknown", ""))
							.toBundleList());
			return false;
		}

		postMessage(
				MSG_REPORT_ID,
				DslCommands.DataKind.Report.getIdentify(),
				DslCommands.ReportKind.InitSuccess.getIdentify(), null);

		if (!clockTask.isRunning()) {
			clockTask.startThread();
		}
                
		if (!commander.isRunning()) {
			commander.startThread();
		}

		return true;
	}

	/**
	 * Resets state before connecting, so that a restart behaves like a first start. The
	 * commander's next pass runs all five data tasks once, the PVC list is reloaded and the
	 * activation count restarts at 0. The tasks' onStop hooks empty their result lists.
	 */
	@Override
	public void run() {
		DslStatsRegistry.reset();

		commander.firstRun = true;
		commander.conditionChanged = true;
		commander.lastActive = false;
		pvcTask.pending = true;
		activeTimes = 0;

		pvcTask.onStop();
		conditionTask.onStop();
		bitsTask.onStop();
		statsTask.onStop();

		initSocket();
	}

	/**
	 * Ticks once a second while a PVC change is under way. At the 20th tick it cancels its own
	 * timer, resets the count and clears pvcChanging. It runs on the Timer's thread and shares
	 * timer and timerTicks with handleResult.
	 */
	public class PvcTimerTask extends TimerTask {

		@Override
		public void run() {

			timerTicks++;
			if (timerTicks >= 20) {
				XdslLog.logInfo("改PVC没有成功，想重启连接", "改PVC没有成功，想重启连接");
				timer.cancel();
				timer = null;
				timerTicks = 0;
				pvcChanging = false;
			}

			XdslLog.logInfo("修改PVC计时开始，\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014", "修改PVC计时:"
					+ timerTicks + "秒");
		}

	}

	/**
	 * Monitor shared by the PVC and restore operations and by the polling tasks that talk to the
	 * modem, so their command sequences do not interleave.
	 */
	private Object lock = new Object();
	private Object pollLock = new Object();
	private Timer timer;// 定时器
	private PvcTimerTask timerTask;
	/**
	 * Seconds elapsed in the current PVC change, counted by PvcTimerTask.
	 */
	private int timerTicks = 0;
	/**
	 * Holds the outcome of the last PVC change; PvcTimerTask sets it to false when its 20 ticks
	 * run out.
	 */
	private boolean pvcChanging = false;
	/**
	 * Bundle lists posted to the handler and returned by parseResponse; each one is rebuilt in
	 * place by copyMapsToBundles.
	 */
	private ArrayList<Bundle> paramBundles = new ArrayList<Bundle>();
	private ArrayList<Bundle> errorBundles = new ArrayList<Bundle>();
	private ArrayList<Bundle> bitsBundles = new ArrayList<Bundle>();
	private ArrayList<Bundle> conditionBundles = new ArrayList<Bundle>();
	private ArrayList<Bundle> pvcBundles = new ArrayList<Bundle>();
	/**
	 * Parsed maps behind the bundle lists; they are static, so all instances share them and the
	 * constructor clears them.
	 */
	private static List<Map<String, Object>> conditionResults = new ArrayList<Map<String, Object>>();
	private StatsTask statsTask = new StatsTask();

	private static List<Map<String, Object>> paramResults = new ArrayList<Map<String, Object>>();
	private ErrorTask errorTask = new ErrorTask();
	private static List<Map<String, Object>> errorResults = new ArrayList<Map<String, Object>>();

	private ConditionTask conditionTask = new ConditionTask();
	private BitsTask bitsTask = new BitsTask();

	private CommanderTask commander = new CommanderTask();
	private PvcTask pvcTask = new PvcTask();
	private ClockTask clockTask = new ClockTask();

	private static List<Map<String, Object>> bitsResults = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> pvcResults = new ArrayList<Map<String, Object>>();

	private static int pvcRetryCount = 3;

	Thread thread = null;
	/**
	 * Set when a PVC change starts and cleared when PvcTask ends a refresh or changePvc rejects
	 * its input. While it is true, CommanderTask only refreshes PVCs.
	 */
	private boolean changingPvc = false;

	/**
	 * Base for the tasks that run repeatedly in their own thread, waiting at
	 * least intervalMs between two runs.
	 */
	abstract class PollingTask implements Runnable {
		protected String tag = "BroadcomModemAbstrace";
		/**
		 * Minimum spacing between two returns of waitInterval; some subclasses lower it in their
		 * constructors.
		 */
		protected long intervalMs = 5000;
		/**
		 * A value of 0 makes the first waitInterval call return without sleeping.
		 */
		long lastRunTime = 0l;

		public Thread thread = null;
		ArrayList<Map<String, Object>> resultMaps = new ArrayList<Map<String, Object>>();
		ArrayList<Bundle> resultBundles = new ArrayList<Bundle>();

		protected void sendMessage(int i) {

			if (handler == null) {
				return;
			}
			Message msg = handler.obtainMessage(i);
			handler.sendMessage(msg);
		}

		protected void sendMessageWithArgs(int i, int arg1, int arg2, Object o) {

			if (handler == null) {
				return;
			}
			Message msg = handler.obtainMessage(i, o);
			handler.sendMessage(msg);
		}

		protected void sendMessageWithObject(int i, Object o) {

			if (handler == null) {
				return;
			}
			Message msg = handler.obtainMessage(i, o);
			handler.sendMessage(msg);
		}

		/**
		 * Logs the caller's stack trace, then interrupts the thread if it is alive. It does not
		 * wait for the thread to end and returns true in every case.
		 */
		public boolean stopThread() {
			XdslLog.logInfo(tag, tag + "::" + "StopThisThread as below");
			new Exception().printStackTrace();
			if (null != thread && thread.isAlive()) {

				thread.interrupt();
			}
			return true;
		}

		/**
		 * Hook run when the thread loop ends; the subclasses clear their result lists here.
		 */
		protected void onStop() {
		}

		public ArrayList<Bundle> getBundles() {
			return resultBundles;
		}

		public abstract void runOnce() throws IOException,
				InterruptedException;

		public boolean isRunning() {
			return (null != thread && thread.isAlive());
		}

		/**
		 * Sleeps only for what remains of intervalMs since the last return: with intervalMs 3000,
		 * a last return at 10000 ms and a call at 11200 ms, it sleeps 1800 ms. An interrupt before
		 * or during the wait surfaces as InterruptedException, so callers stop instead of issuing
		 * another command.
		 */
		protected void waitInterval() throws InterruptedException {

			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
			long cur = (new Date()).getTime();
			if (cur - lastRunTime < this.intervalMs) {
				Thread.sleep(this.intervalMs - (cur - lastRunTime));
			}
			lastRunTime = (new Date()).getTime();
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
		}

		/**
		 * Starts a new thread only when none is alive, so repeated calls return the running
		 * thread.
		 */
		public Thread startThread() {
			XdslLog.logInfo(tag, tag + "::" + "runAsThread");
			new Exception().printStackTrace();
			if (!isRunning()) {
				thread = new Thread(this, tag);

				thread.start();
			}
			return thread;
		}

		/**
		 * Calls runOnce until the thread is interrupted. An InterruptedException ends the loop,
		 * while an IOException is only logged and the next pass begins. onStop runs when the loop
		 * ends through an interrupt.
		 */
		@Override
		public void run() {
			XdslLog.logError(tag, tag + "is Startings now");

			while (true && !Thread.currentThread().isInterrupted()) {

				try {
					if (Thread.currentThread().isInterrupted()) {
						XdslLog.logInfo(tag, tag + "::" + "run isInterrupted，退出");
						this.onStop();
						return;
					}
					XdslLog.logInfo(tag, tag + "::" + "runOnce");
					runOnce();
				} catch (InterruptedException e1) {

					e1.printStackTrace();
					XdslLog.logInfo(tag, tag + "::" + "run 收到中止线程的信号，退出");
					this.onStop();
					return;
				} catch (IOException ex) {
					ex.printStackTrace();

					XdslLog.logInfo(tag, tag + "::" + "run 异常 "
							+ ex.getMessage());
				}

			}
			this.onStop();

			XdslLog.logInfo(tag, tag + "::" + "run 执行完毕，退出");
		}

	}

	/**
	 * Fetches bit loading only while the config table reports showtime; otherwise the bit data is
	 * emptied. If no config table exists, the previous bundles are kept, and a ChannelBits report
	 * is posted on every pass.
	 */
	public class BitsTask extends PollingTask {
		public BitsTask() {

		}

		@Override
		protected void onStop() {
			bitsResults.clear();
			bitsBundles.clear();
		}

		@Override
		public void runOnce() throws IOException, InterruptedException {

			synchronized (lock) {
				// The interval wait happens while lock is held, so the PVC and restore operations
				// can wait up to this task's 5 s spacing.
				waitInterval();
				ConnectionStatusTable tblStats = (ConnectionStatusTable) DslStatsRegistry
						.getTable(DslStatsRegistry.DslTableType.idDslConfig);
				BitLoadingTable bitLoadingTable = (BitLoadingTable) DslStatsRegistry
						.getTableByCommand("adsl info --Bits", bitsResults);

				if (tblStats != null) {
					if (tblStats.isShowtime()) {

						if (true == executeCommand("adsl info --Bits",
								"adsl info --Bits", bitsResults, 1000)) {
							XdslLog.logInfo(
									tag,
									"^^^^^^^^^^^^^^^^^^^^^^^^发送过要BIT图的命令\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");

						} else {
							XdslLog.logInfo(
									tag,
									"^^^^^^^^^^^^^^^^^^^^^^^^要BIT图的命令没有发送成功\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
							bitsResults.clear();

						}
						copyMapsToBundles(bitsResults, bitsBundles);

					} else {
						bitsResults.clear();
						copyMapsToBundles(bitsResults, bitsBundles);
					}

				}

				postMessage(MSG_REPORT_ID,
						DslCommands.DataKind.ChannelBits.getIdentify(),
						0, bitsBundles);
			}
		}
	}

	/**
	 * Parses the cached stats lines into parameters without sending a command, so it reflects what
	 * ConditionTask last fetched.
	 */
	public class StatsTask extends PollingTask {
		public StatsTask() {
		}

		@Override
		protected void onStop() {
			paramResults.clear();
			paramBundles.clear();
		}

		@Override
		public void runOnce() {

			synchronized (lock) {
				// Skipped while no lines are cached, when the cache holds the lock-failure line,
				// or when any cached line is exactly empty.
				if (lastStatsLines != null && !lastStatsLines
						.contains("Could not run command due to lock failure")
						&& !lastStatsLines.contains("")) {

					XdslLog.logInfo(tag, "PHY开始解析－－－－－0");
					DslStatsRegistry.getTableByCommand("adsl info --stats",
							paramResults).load(lastStatsLines);
					XdslLog.logInfo(tag, "PHY开始解析－－－－－1");
					copyMapsToBundles(paramResults, paramBundles);
					XdslLog.logInfo(tag, "PHY开始解析－－－－－2");
					postMessage(MSG_REPORT_ID,
							DslCommands.DataKind.Params.getIdentify(), 0,
							paramBundles);
					XdslLog.logInfo(tag, "PHY开始解析－－－－－3");
				}
			}

		}
	}

	/**
	 * Runs the stats command and parses its reply into the condition table; as a side effect,
	 * executeCommand caches those lines for StatsTask and ErrorTask. On failure the condition maps
	 * are cleared, but the bundles keep their last content and no report is posted.
	 */
	public class ConditionTask extends PollingTask {
		public ConditionTask() {
		}

		@Override
		protected void onStop() {
			conditionResults.clear();
			conditionBundles.clear();
		}

		@Override
		public void runOnce() throws IOException, InterruptedException {

			synchronized (lock) {
				if (true == executeCommand(
						"adsl info --stats",
						"BROADCOM_COMM_DSL_MODEM_CONDITION",
						conditionResults, 2000)) {
					XdslLog.logInfo(tag, "cONFIG开始－－－－－0");
					fillBundlesWithActiveTimes(conditionResults,
							conditionBundles);
					XdslLog.logInfo(tag, "cONFIG开始－－－－－1");
					notifyCondition();
				} else {
					conditionResults.clear();

				}

			}
		}

		public void notifyCondition() {

			postMessage(MSG_REPORT_ID,
					DslCommands.DataKind.Condtion.getIdentify(), 0,
					conditionBundles);
		}
	}

	/**
	 * Parses the cached stats lines into error counters and posts them on every pass, whether or
	 * not the cache has changed.
	 */
	public class ErrorTask extends PollingTask {

		public ErrorTask() {
		}

		@Override
		protected void onStop() {
			errorResults.clear();
			errorBundles.clear();
		}

		@Override
		public void runOnce() {

			synchronized (lock) {
				XdslLog.logInfo(tag, "Err开始解析－－－－－0");
				DslStatsRegistry.getTableByCommand(
						"BROADCOM_COMM_DSL_ERR", errorResults).load(
						lastStatsLines);
				XdslLog.logInfo(tag, "Err开始解析－－－－－\uff12");
				copyMapsToBundles(errorResults, errorBundles);
				XdslLog.logInfo(tag, "Err开始解析－－－－－\uff13");
				postMessage(MSG_REPORT_ID,
						DslCommands.DataKind.ErrorStatistics.getIdentify(), 0,
						errorBundles);
				XdslLog.logInfo(tag, "Err开始解析－－－－－\uff14");

			}

		}
	}

	/**
	 * Reports the time elapsed since its first pass, as the arg2 of a Time report, about once a
	 * second.
	 */
	private class ClockTask extends PollingTask {

		long startTime;
		long elapsedMs = new Long(0);

		public ClockTask() {
			intervalMs = 1000;
			tag = "ThreadModemClock";
		}

		@Override
		public boolean stopThread() {
			return super.stopThread();
		}

		@Override
		public Thread startThread() {
			// Restarting zeroes startTime, so the count begins again at the next pass.
			stopThread();
			startTime = 0;
			return super.startThread();
		}

		@Override
		public void runOnce() throws InterruptedException {
			if (startTime == 0) {
				startTime = SystemClock.elapsedRealtime();
			}
			waitInterval();
			elapsedMs = SystemClock.elapsedRealtime() - startTime;
			postMessage(MSG_REPORT_ID,
					DslCommands.DataKind.Time.getIdentify(), elapsedMs, null);
		}
	}

	/**
	 * Reloads the PVC list with "wan show" only when a refresh is pending, so idle passes send
	 * nothing.
	 */
	private class PvcTask extends PollingTask {
		private long retryDelayMs = 10 * 1000;
		boolean pending = true;

		private PvcTask() {
		}

		@Override
		protected void onStop() {
			pvcResults.clear();
			pvcBundles.clear();

			pending = true;
			pvcRetryCount = 3;
		}

		@Override
		public void runOnce() throws InterruptedException {
			if (!pending) {
				return;
			}

			// pending is cleared before the work, so a requestRefresh arriving during the reload
			// schedules another one.
			pending = false;
			waitInterval();
			XdslLog.logInfo(tag, "************************开始wan show");
			boolean ok = refreshPvcs();
			// After a change, currentMode starts at 0. Each failed reload below 5 re-arms the task
			// and counts up, so six failures in a row (at 0 through 5) end the retries. Success or
			// that last failure clears changingPvc and lets the commander resume its other steps.
			if ((!ok) && (DslCommands.currentMode < 5)) {
				pending = true;
				DslCommands.currentMode += 1;
			} else {

				changingPvc = false;
			}
			XdslLog.logInfo(tag, "************************完成wan show");

		}

		/**
		 * Succeeds only when the reply parses and yields at least one PVC; the bundles are then
		 * rebuilt and a Pvc report is posted. A rejected reply clears only the maps and keeps the
		 * published bundles, while an IOException clears both.
		 */
		public boolean refreshPvcs() throws InterruptedException {
			synchronized (lock) {
				boolean blRet = false;
				try {
					boolean executed = executeCommand("wan show", "wan show",
							pvcResults, 2000);
					XdslLog.logInfo(tag, "mresultModemPvc.size()=="
							+ pvcResults.size());
					if (!executed) {
						pvcResults.clear();
					} else {
						if (pvcResults.size() != 0) {
							copyMapsToBundles(pvcResults, pvcBundles);
							XdslLog.logVerbose("PVC--------", "mresultModemPvc"
									+ String.valueOf(pvcResults));
							postMessage(
									MSG_REPORT_ID,
									DslCommands.DataKind.Pvc.getIdentify(), 0,
									pvcBundles);
							blRet = true;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					pvcResults.clear();
					copyMapsToBundles(pvcResults, pvcBundles);
				}
				return blRet;
			}
		}

		public void requestRefresh() {
			pending = true;
		}

	}

	/**
	 * Drives the data tasks from its own thread. The tasks it calls run on this thread, and each
	 * still spaces its own waitInterval.
	 */
	private class CommanderTask extends PollingTask {
		public CommanderTask() {

			intervalMs = 3000;
			tag = "ModemCommander";

		}

		/**
		 * Showtime state seen on the previous pass; a change from false to true counts as one
		 * activation.
		 */
		boolean lastActive = false;
		boolean firstRun = true;
		boolean conditionChanged = true;

		/**
		 * On the first pass after run(), each data task runs once, including a PVC reload because
		 * pending starts true, and a line already in showtime counts as one activation.
		 */
		private void runFirstTime() throws IOException, InterruptedException {
			if (firstRun) {

				conditionTask.runOnce();
				statsTask.runOnce();
				pvcTask.runOnce();

				ConnectionStatusTable statusTable = (ConnectionStatusTable) DslStatsRegistry
						.getTableByCommand(
								"BROADCOM_COMM_DSL_MODEM_CONDITION",
								conditionResults);
				lastActive = statusTable.isShowtime();
				if (lastActive == true) {
					activeTimes += 1;
					XdslLog.logInfo(tag + "第一次", "激活次数加1");
				}

				errorTask.runOnce();
				bitsTask.runOnce();
				firstRun = false;

			}
		}

		/**
		 * Clears the stats, error, bits and PVC results; the condition results are not touched
		 * here.
		 */
		@Override
		protected void onStop() {

			statsTask.onStop();
			errorTask.onStop();
			bitsTask.onStop();
			pvcTask.onStop();

			bitsTask.onStop();
		}

		@Override
		public void runOnce() throws InterruptedException {

			runAll();

		}

		/**
		 * Two waitInterval calls per pass mean that passes with short work start about 6 s apart:
		 * the first returns at t, the second sleeps until t+3000, and the next pass's first call
		 * waits until t+6000.
		 */
		public void runAll() throws InterruptedException {

			try {
				waitInterval();
				XdslLog.logInfo(tag, "Modem Dsl Pvc runonceall");

				runFirstTime();
				waitInterval();
				// The PVC refresh runs even during a PVC change; the other steps are skipped until
				// changingPvc clears.
				pvcTask.runOnce();
				if (!changingPvc) {
					conditionTask.runOnce();
					ConnectionStatusTable statusTable = (ConnectionStatusTable) DslStatsRegistry
							.getTableByCommand(
									"BROADCOM_COMM_DSL_MODEM_CONDITION",
									conditionResults);
					boolean active = statusTable.isShowtime();
					if (active != lastActive) {
						conditionChanged = true;
						if (active == true) {
							activeTimes += 1;
							XdslLog.logInfo(tag, "激活次数加1");
						}
						lastActive = active;
					}
					XdslLog.logInfo(tag, "Modem Dsl Config");
					// The stats and error steps must follow the condition step because they parse
					// the lines it cached.
					statsTask.runOnce();
					XdslLog.logInfo(tag, "Modem Dsl Param");
					errorTask.runOnce();
					XdslLog.logInfo(tag, "Modem Dsl ErrorCode");
					bitsTask.runOnce();
					XdslLog.logInfo(tag, "Modem Dsl ChannelBit");
				}
			} catch (IOException e) {
				e.printStackTrace();
				pvcResults.clear();

				// An IOException from any step ends the commander. A RunningError is reported
				// unless the thread is already interrupted, and the thread then interrupts itself
				// so the run loop exits and onStop clears the results.
				if (!Thread.currentThread().isInterrupted()) {

					postMessage(
							MSG_REPORT_ID,
							DslCommands.DataKind.Report.getIdentify(),
							DslCommands.ReportKind.RunningError
									.getIdentify(),
							(new XdslException(
									"Running Error detected", e))
									.toBundleList());
				}

				Thread.currentThread().interrupt();
			}
		}

	}

}
