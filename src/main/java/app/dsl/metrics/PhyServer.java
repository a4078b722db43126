/*
 * Drives a command-line session with a DSL modem through ModemDriver and turns the replies into
 * Android Handler messages. startServer runs run() on a new thread, which resets poller state and
 * calls initSocket. initSocket connects and starts two threads: a one-second clock poller, and a
 * ModemCommander that calls every other poller's runOnce in a fixed order. Each query goes through
 * sendCommand and a DslDataRouter parser into a static list of string maps, then through
 * copyToBundles into a Bundle list that is posted with a DataKind identifier as arg1.
 * Configuration requests reach handleResult, which sets operationPending so most pollers skip
 * until a later wan show or profile read succeeds.
 */
package app.dsl.metrics;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import app.modem.dsl.DslCommands;
import app.modem.dsl.DslCommands.ConnectionField;
import app.modem.dsl.DslCommands.DataKind;
import app.modem.dsl.DslCommands.DslKeys;
import app.modem.dsl.DslCommands.DslOperation;
import app.modem.dsl.DslCommands.ReportKind;
import app.modem.dsl.ModemCallback;
import app.modem.dsl.ModemDriver;
import app.modem.dsl.XdslException;
import app.modem.dsl.XdslLog;
import com.ralvivan.support.util.SenterLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Polls a Broadcom DSL modem through ModemDriver and reports the results to a Handler.
public class PhyServer implements ModemCallback, Runnable {

	/** The "what" of every message sent to the handler. */
	private static final long MSG_XDSL_EVENT = 16843009L;

	public static final long FIVE_MINUTES_MS = 300000L;

	private static List<String> stringList;

	/**
	 * Parsed results, one map per record, filled by DslDataRouter parsers inside sendCommand;
	 * being static they are shared by every PhyServer instance, and the constructor empties most
	 * of them.
	 */
	private static List<Map<String, Object>> modemConditionList = new ArrayList<Map<String,Object>>();
	private static List<Map<String, Object>> statsList = new ArrayList<Map<String,Object>>();
	private static List<Map<String, Object>> errorCodeList = new ArrayList<Map<String,Object>>();
	private static List<Map<String, Object>> channelBitsList = new ArrayList<Map<String,Object>>();
	private static List<Map<String, Object>> pvcList = new ArrayList<Map<String,Object>>();
	private static List<Map<String, Object>> pbParamList = new ArrayList<Map<String,Object>>();

	private static List<Map<String, Object>> modeList = new ArrayList<Map<String,Object>>();
	private static List<Map<String, Object>> dslamList = new ArrayList<Map<String,Object>>();
	private static List<Map<String, Object>> snrList = new ArrayList<Map<String,Object>>();
	private static List<Map<String, Object>> hlogList = new ArrayList<Map<String,Object>>();
	private static List<Map<String, Object>> qlnList = new ArrayList<Map<String,Object>>();

	private static boolean ready = false;

	private static int retryCount = 3;
	/**
	 * Cleared by sendCommand when a statistics reply has more than 300 lines and set again by a
	 * shorter one; the stats, error and condition pollers only post while it is true.
	 */
	static boolean sendStats = true;
	static int callCount = 0;

	public String tag = "BroadcomPhyServer_VD";

	/**
	 * Set by initSocket; while it is null, sendCommand returns false without sending anything.
	 */
	private ModemDriver connection;

	/**
	 * Held by every poller around its query and by every configuration change, so a poll cannot
	 * run between the delete and add steps of a change.
	 */
	private Object lock = new Object();

	private int counter = 0;
	/**
	 * Outcome of the last PTM or PVC change made through handleResult, which sets it to false at
	 * the start of every call.
	 */
	private boolean lastOperationResult = false;

	/**
	 * These lists are the objects sent as Message.obj and returned by parseResponse; copyToBundles
	 * clears and refills them in place, so a receiver that keeps one sees later refills.
	 */
	private ArrayList<Bundle> paramBundles = new ArrayList<Bundle>();
	private ArrayList<Bundle> errorBundles = new ArrayList<Bundle>();
	private ArrayList<Bundle> channelBundles = new ArrayList<Bundle>();
	private ArrayList<Bundle> conditionBundles = new ArrayList<Bundle>();
	private ArrayList<Bundle> pvcBundles = new ArrayList<Bundle>();
	private ArrayList<Bundle> pbParamBundles = new ArrayList<Bundle>();

	private ArrayList<Bundle> modeBundles = new ArrayList<Bundle>();
	private ArrayList<Bundle> dslamBundles = new ArrayList<Bundle>();
	private ArrayList<Bundle> snrBundles = new ArrayList<Bundle>();
	private ArrayList<Bundle> hlogBundles = new ArrayList<Bundle>();
	private ArrayList<Bundle> qlnBundles = new ArrayList<Bundle>();


	/**
	 * Only clockPoller and commander get threads of their own in initSocket; all the others run
	 * inside ModemCommander.runAll on the commander thread, each throttled by its own lastRunTime.
	 */
	private StatsPoller statsPoller = new StatsPoller();
	private ErrorCodePoller errorCodePoller = new ErrorCodePoller();
	private ConditionPoller conditionPoller = new ConditionPoller();
	private ChannelBitsPoller channelBitsPoller = new ChannelBitsPoller();
	private PbParamPoller pbParamPoller = new PbParamPoller();

	private DslamPoller dslamPoller = new DslamPoller();
	private SnrPoller snrPoller = new SnrPoller();
	private HlogPoller hlogPoller = new HlogPoller();
	private QlnPoller qlnPoller = new QlnPoller();

	private ModemModePoller modePoller = new ModemModePoller();

	private ModemCommander commander = new ModemCommander();
	private WanShowPoller wanShowPoller = new WanShowPoller();
	private ClockPoller clockPoller = new ClockPoller();

	/**
	 * Kept by getInstance; the public constructor can still build other instances, which share the
	 * static lists.
	 */
	private static PhyServer instance;
	/**
	 * Thread that startServer creates to run run() and initSocket; closeServer interrupts it.
	 */
	Thread thread = null;

	/**
	 * True while a change from handleResult is in progress. Every poller except wan show, mode and
	 * clock returns early while it is set. A successful wan show or profile read clears it, as
	 * does an exception in handleResult.
	 */
	private boolean operationPending=false;
	/**
	 * Count of transitions into Showtime seen by ModemCommander since run() last reset it to 0;
	 * copyWithActiveTimes writes it into the first condition bundle.
	 */
	private int activeTimes=0;

	/**
	 * Consecutive failed wan show queries: failures one to five re-arm the query, the sixth in a
	 * row reconnects and resets it to 0.
	 */
	private int wanShowFailures = 0;
	/**
	 * Returns the live Bundle list for a DataKind, or null when that list is empty. Pvc and
	 * ModemMode lists are returned even when empty. A null argument, and kinds with no case such
	 * as HLOGinfo, QLNinfo and Time, give null.
	 */
	@Override
	public ArrayList<Bundle> parseResponse(DataKind dataKind) {
		if (dataKind != null) {
			switch (dataKind) {
				case Params:
					return paramBundles.isEmpty() ? null : paramBundles;
				case ErrorStatistics:
					return errorBundles.isEmpty() ? null : errorBundles;
				case ChannelBits:
					return channelBundles.isEmpty() ? null : channelBundles;
				case Condtion:
					return conditionBundles.isEmpty() ? null : conditionBundles;
				case Pvc:
					return pvcBundles;
				case PbParam:
					return pbParamBundles.isEmpty() ? null : pbParamBundles;
				case ModemMode:
					return modeBundles;
				case DsLAN:
					return dslamBundles.isEmpty() ? null : dslamBundles;
				case SNRinfo:
					return snrBundles.isEmpty() ? null : snrBundles;
				default:
					break;
			}
		}
		return null;
	}

	public final static int FLAG_TWO = 1 << 1;
	public final static int FLAG_FOUR = 1 << 2;
	public final static int CACHE_COLOR_HINT = android.R.attr.cacheColorHint;
	public final int MODE_ONE = 1;
	public final int MODE_TWO = 2;

	/**
	 * Creates the singleton on the first call only, so later handler arguments do not replace the
	 * stored handler here; every call clears DslDataRouter's cache.
	 */
	static public PhyServer getInstance(Handler enquireLinkSender, ModemDriver driver) {
		if (null == instance) {
			instance = new PhyServer(enquireLinkSender);
		}
		DslDataRouter.clearCache();
		return instance;
	}

	/**
	 * Stores the handler that receives every message and empties the shared static lists, except
	 * hlogList and qlnList, so a new instance does not start with results left by an earlier one.
	 */
	public PhyServer(Handler enquireLinkSender) {
		XdslLog.logDebug(tag, "BroadcomPhyServer初始化");
		this.handler = enquireLinkSender;
		if (modemConditionList != null)modemConditionList.clear();
		if (statsList != null)statsList.clear();
		if (errorCodeList != null)errorCodeList.clear();
		if (channelBitsList != null)channelBitsList.clear();
		if (pvcList != null)pvcList.clear();
		if (dslamList != null)dslamList.clear();
		if (pbParamList != null)pbParamList.clear();
		if (snrList != null)snrList.clear();
		if (modeList != null)modeList.clear();
	}

	/**
	 * Receiver of everything posted by sendMessage and the ModemPoller helpers; when it is null,
	 * messages are dropped.
	 */
	private Handler handler;

	/**
	 * Rebuilds the PTM WAN setup with four CLI commands in order: delete service, delete
	 * interface, add interface (with VLAN mux unless vi is "-"), add a bridge service tagged with
	 * VLAN vi. Only the last reply is checked, and without the success text a wan show reply
	 * decides instead. Nothing is sent when oldName or vi is null, empty, or holds whitespace or
	 * control characters.
	 */
	private Boolean changePtmVlan(String oldName, String pvi, String vi) throws InterruptedException {
		synchronized (lock) {
			if (oldName == null || vi == null) {
				return false;
			}

			if (oldName.length() == 0 || vi.length() == 0) {
				return false;
			}

			if (!isCommandArgument(vi)) {
				return false;
			}

			// pvi is the VPI that handleResult found for oldName in the last wan show table: "-"
			// selects ptm0, anything else, including null when no entry matched, selects ptm0.0.
			String cmdSend2Modem = "wan delete service " + "ptm0.0";
			if ("-".equals(pvi)){
				cmdSend2Modem = "wan delete service ptm0";
			}

			boolean retB = false;
			XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
			try {
				// Replies to the delete and add-interface steps are not checked; the key
				// "changepvc" makes sendCommand look for the success text instead of parsing.
				sendCommand(cmdSend2Modem, "changepvc", null, 0);
				cmdSend2Modem = "wan delete interface ptm 0 --priority both";
				XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
				sendCommand(cmdSend2Modem, "changepvc", null, 0);
				if ("-".equals(vi)){
					cmdSend2Modem = "wan add interface ptm 0 --priority normal";
				}else {
					cmdSend2Modem = "wan add interface ptm 0 --priority normal --vlanMux   enable";
				}

				XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
				sendCommand(cmdSend2Modem, "changepvc", null, 0);
				if ("-".equals(vi)){
					cmdSend2Modem = "wan add service ptm0/ --protocol bridge";
				}else {
					cmdSend2Modem = "wan add service ptm0/ --protocol bridge  --vlan " + vi;
				}

				XdslLog.logVerbose("doOperationChangePTM$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
				retB = sendCommand(cmdSend2Modem, "changepvc", null, 0);
				if (retB) {
					XdslLog.logVerbose("doOperationChangePTM$$$$$$$$$", "PTM设置结果" + "PTM设置成功");
				} else {
					// no confirmation from the modem, check the result with "wan show"
					retB = sendCommand("wan show", "changepvc", null, 0);
					XdslLog.logVerbose("doOperationChangePTM$$$$$$$$$", retB ? "PTM设置结果" + "PTM设置成功" : "PTM设置结果" + "pTM设置失　败");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The pause and resetPending also run after an IOException has cut the sequence short,
			// so the next commander cycle re-reads wan show, and its success clears
			// operationPending.
			Thread.sleep(1000);
			wanShowPoller.resetPending();
			XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
			return retB;
		}//end synchronize
	}

	/**
	 * Moves the bridged ATM connection named oldName to VPI/VCI pvi/vi. When oldPvi is "-", no old
	 * connection is known and only the interface and service are added; otherwise the old service
	 * and interface are deleted first. Null or empty oldName, pvi or vi, or any argument holding
	 * whitespace, returns false with nothing sent.
	 */
	private Boolean changeAtmPvc(String oldName, String oldPvi, String oldVi,String pvi, String vi) throws InterruptedException {
		synchronized (lock) {
		synchronized (lock) {
			if (oldName == null || pvi == null || vi == null) {
				return false;
			}

			if (oldName.length() == 0 || pvi.length() == 0 || vi.length() == 0) {
				return false;
			}

			if (!isCommandArgument(pvi) || !isCommandArgument(vi)
					|| !isCommandArgument(oldPvi) || !isCommandArgument(oldVi)) {
				return false;
			}
			// The number after the first "-" minus one is the atm index, e.g. "aal5-2" gives 1; a
			// name without that number throws, and handleResult turns this into false.
			int oldIndex = Integer.parseInt(oldName.split("-")[1]) - 1;
			boolean retB = false;
			String cmdSend2Modem="";
			// oldPvi is "-" when handleResult found no wan show entry named oldName.
			if ("-".equals(oldPvi)||"-".equals(oldPvi)){//建立的是第一个
				cmdSend2Modem = "wan add interface atm 0." + pvi + "." + vi +" --linktype eoa";
			}else {
				cmdSend2Modem = "wan delete service " + "atm" + oldIndex;
			}

			try {
				if (!("-".equals(oldPvi)||"-".equals(oldPvi))){
					XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
					sendCommand(cmdSend2Modem, "changepvc", null, 0);
					cmdSend2Modem = "wan delete interface atm 0." + oldPvi + "." + oldVi;
					XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
					sendCommand(cmdSend2Modem, "changepvc", null, 0);
					cmdSend2Modem = "wan add interface atm 0." + pvi + "." + vi+" --linktype eoa";
				}

				XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
				sendCommand(cmdSend2Modem, "changepvc", null, 0);
				// Example: oldIndex 1, pvi "8", vi "35" gives "wan add service atm1/0_8_35
				// --protocol bridge".
				cmdSend2Modem = "wan add service atm" + oldIndex + "/" + 0 + "_" + pvi + "_" + vi + " --protocol bridge";
				XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
				retB = sendCommand(cmdSend2Modem, "changepvc", null, 0);
				if (retB) {
					XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "PVC设置结果" + "PVC设置成功");
				} else {
					// no confirmation from the modem, check the result with "wan show"
					retB = sendCommand("wan show", "changepvc", null, 0);
					XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", retB ? "PVC设置结果" + "PVC设置成功" : "PVC设置结果" + "PVC设置失　败");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			Thread.sleep(1000);
			wanShowPoller.resetPending();
			XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
			return retB;
		}//end of synchronized
		}//end of synchronized
	}


	/**
	 * Replaces the first connection with one of the kind that name contains (aal, pppoa or ipoe),
	 * using buildDeleteCommand and buildAddCommand. The old pair is deleted only when oldPvi and
	 * oldVi are both not "-", which means handleResult found an aal5-1, pppoa-1 or ipoe-1 entry.
	 * user and password may be null, since isCommandArgument accepts null; only the pppoa service
	 * command uses them.
	 */
	private Boolean changePvc(String oldName, String oldPvi, String oldVi,
			String name,String vpi, String vci, String user, String password) throws InterruptedException {
		synchronized (lock) {
		synchronized (lock) {
			if (name == null || vpi == null || vci == null) {
				return false;
			}

			if (name.length() == 0 || vpi.length() == 0|| vci.length() == 0) {
				return false;
			}

			if (!isCommandArgument(vpi) || !isCommandArgument(vci)
					|| !isCommandArgument(user) || !isCommandArgument(password)
					|| !isCommandArgument(oldPvi) || !isCommandArgument(oldVi)) {
				return false;
			}

			String cmdSend2Modem = "";
			boolean retB = false;

			try {
				if (!("-".equals(oldPvi)||"-".equals(oldVi))) {//不是第一次建立

					// Service before interface when deleting; the add steps below run in the
					// reverse order, interface first and then the service on it.
					cmdSend2Modem = buildDeleteCommand(2, oldName, oldPvi, oldVi);
					XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
					sendCommand(cmdSend2Modem, "changepvc", null,1000);
					cmdSend2Modem = buildDeleteCommand(1, oldName, oldPvi, oldVi);
					XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
					sendCommand(cmdSend2Modem, "changepvc", null,1000);
				}
				cmdSend2Modem = buildAddCommand(1, name, vpi, vci, user, password);
                XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
                // Each step passes its own reply timeout to the driver: 1000 ms for the deletes,
                // 1500 ms for the adds.
                sendCommand(cmdSend2Modem, "changepvc", null,1500);
				cmdSend2Modem = buildAddCommand(2, name, vpi, vci, user, password);
				// The service command can carry the PPPoA password, so only its masked form is
				// logged.
				XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + maskPassword(cmdSend2Modem));
				retB = sendCommand(cmdSend2Modem, "changepvc", null,1500);
				String resultText;
				if (retB) {
					resultText = "PVC设置结果" + "PVC设置成功";
				} else {
					// no confirmation from the modem, check the result with "wan show"
					retB = sendCommand("wan show", "changepvc", null,1000);
					resultText = retB ? "PVC设置结果" + "PVC设置成功" : "PVC设置结果" + "PVC设置失　败";
				}
				XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", resultText);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Thread.sleep(1000);
			wanShowPoller.resetPending();
			return retB;
		}}
	}

	/** Tells whether a value can be passed to the modem CLI as one single argument. */
	private static boolean isCommandArgument(String value) {
		// null is accepted so optional values such as user and password pass; callers that need a
		// value check null themselves first.
		if (value == null) {
			return true;
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// A single whitespace or control character rejects the whole value, e.g. "8 35" fails
			// while "35" passes.
			if (Character.isWhitespace(c) || Character.isISOControl(c)) {
				return false;
			}
		}
		return true;
	}

	/** Hides the PPPoA password of a modem command before it is logged. */
	private static String maskPassword(String cmd) {
		if (cmd == null) {
			return null;
		}
		// Everything from " --password " up to the last " --firewall" is replaced: "... --password
		// p1 --firewall enable ..." becomes "... --password ****** --firewall enable ...". With no
		// " --firewall" after the password, the rest of the command is dropped.
		int start = cmd.indexOf(" --password ");
		if (start < 0) {
			return cmd;
		}
		int end = cmd.lastIndexOf(" --firewall");
		return cmd.substring(0, start) + " --password ******" + (end < start ? "" : cmd.substring(end));
	}

	/**
	 * Builds the CLI command that removes the old connection: atmType 1 gives the interface
	 * command, 2 the service command, chosen by whether oldName contains aal, pppoa or ipoe. Any
	 * other type or name gives null. The index is parsed for both types, so oldName must end in
	 * "-" and a number: "pppoa-1" gives "wan delete service pppoa0".
	 */
	private String buildDeleteCommand(int atmType, String oldName, String oldPvi, String oldVi) {
		String cmd = null;
		SenterLog.info(tag,"Oldname = "+oldName+";OldVpi = "+oldPvi+" OldVci = "+oldVi);
		int oldIndex =  Integer.parseInt(oldName.split("-")[1]) - 1;

		switch (atmType) {
			case 1:
				// interface
				if (oldName.contains("aal")) {
					cmd = "wan delete interface atm 0." + oldPvi + "."+oldVi;
				} else if (oldName.contains("pppoa")) {
					cmd = "wan delete interface atm 0." + oldPvi + "."+oldVi;
				} else if (oldName.contains("ipoe")) {
					cmd = "wan delete interface atm 0." + oldPvi + "."+oldVi;
				}
				break;
			case 2:
				// service
				if (oldName.contains("aal")) {
					cmd = "wan delete service " + "atm" + oldIndex;
				} else if (oldName.contains("pppoa")) {
					cmd = "wan delete service " + "pppoa" + oldIndex;
				} else if (oldName.contains("ipoe")) {
					cmd = "wan delete service " + "atm" + oldIndex;
				}
				break;
		}
		SenterLog.info(tag,"组装的指令--->"+cmd);
		return cmd;
	}

	/**
	 * Counterpart of buildDeleteCommand for the new connection, with the same index rule. Example:
	 * name "ipoe-1", vpi "0", vci "35", atmType 2 gives "wan add service atm0/0_0_35 --protocol
	 * ipoe --nat enable --connid 0 --gatewayifname atm0 --dnsifname atm0".
	 */
	private String buildAddCommand(int atmType, String name, String vpi, String vci, String user, String password) {
		String cmd = null;
		SenterLog.info(tag,"name = "+name+";Vpi = "+vpi+" Vci = "+vci);
		int index =  Integer.parseInt(name.split("-")[1]) - 1;

		switch (atmType) {
			case 1:
				// interface
				if (name.contains("aal")) {
					cmd = "wan add interface atm 0." + vpi + "."+vci+" --linktype eoa";
				} else if (name.contains("pppoa")) {
					cmd = "wan add interface atm 0." + vpi + "."+vci+" --linktype PPPoA "+" --encap llc";
				} else if (name.contains("ipoe")) {
					cmd = "wan add interface atm 0." + vpi + "."+vci+" --linktype EoA --encap llc";
				}
				break;
			case 2:
				// service
				if (name.contains("aal")) {
					cmd = "wan add service atm" + index + "/" + 0 + "_" + vpi + "_" + vci + " --protocol bridge";
				} else if (name.contains("pppoa")) {
					cmd = "wan add service atm" + index + "/" + 0 + "_" + vpi + "_" + vci + " --protocol pppoa --username "+user+" --password "+password+" --firewall enable --nat enable --connid 0";
				} else if (name.contains("ipoe")) {
					cmd = "wan add service atm" + index + "/" + 0 + "_" + vpi + "_" + vci + " --protocol ipoe --nat enable --connid 0 --gatewayifname atm0 --dnsifname atm0";
				}
				break;
		}
		SenterLog.info(tag,"组装的指令--->"+maskPassword(cmd));
		return cmd;
	}

	/**
	 * Posts to the handler after 500 ms. The long arguments are narrowed to int, so an arg2 above
	 * Integer.MAX_VALUE, such as a clock span longer than about 24.8 days in milliseconds, keeps
	 * only its low 32 bits.
	 */
	private void sendMessage(long what, long arg1, long arg2,Object obj) {
		if(handler != null) {
			Message message = handler.obtainMessage((int)what, (int)arg1, (int)arg2,obj);
			handler.sendMessageDelayed(message, 100 * 5);
		}
	}

	/** 将获取到的列表息存入Bundle */
	private void copyToBundles(List<Map<String, Object>> mapList, List<Bundle> bundles) {
		// Refills the Bundle list in place while holding its monitor, one Bundle per map, each
		// value stored as a String. A value that is not a String throws ClassCastException, which
		// is caught per key so only that key is skipped. A null mapList leaves the list empty.
		if (null != bundles) {
            synchronized (bundles) {
                bundles.clear();

                if (null != mapList) {
                    for (Map<String, Object> map : mapList) {
                        Bundle bundle = new Bundle();
                        for (String key : map.keySet()) {
                            try {
                                bundle.putString(key, (String) map.get(key));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        bundles.add(bundle);
                    }
                }
            }
		}
	}

	/**
	 * Runs one CLI command and interprets its reply lines; timeouts below 100 ms are raised to
	 * 100. For the key "changepvc" the result is whether any line holds the success text. For
	 * other keys, the parser that DslDataRouter.forCommand picks for the key fills list, and its
	 * result is returned.
	 */
	private synchronized boolean sendCommand(String command, String key,List<Map<String, Object>> list,int timeout) throws IOException, InterruptedException {
		if (timeout < 100){
			timeout =100;
		}
		if (null == connection) {
			return false;
		}

		List<String> receivedStringList;

		ModemDriver modemDriver = this.connection;
		// Thread.interrupted clears the flag, so it is set again before returning; throttle and
		// the poller loop rely on it to stop.
		if (Thread.interrupted()) {
			Thread.currentThread().interrupt();
			return false;
		}

		receivedStringList = modemDriver.execute(command, timeout);
		if(receivedStringList == null){
			XdslLog.logWarn("打", "收到的数不完整");

			return false;
		}

		int size = receivedStringList.size();
		XdslLog.logWarn("打", "收到的数据大小"+size);
		XdslLog.logVerbose(tag, "handleInteractiveData:receivedStringList.size() = "
				+ receivedStringList.size());

		// A reply whose first line is blank counts as no reply, even when later lines hold data.
		if (size > 0 && !"".equals(receivedStringList.get(0).trim())) {
			boolean retB;
			// All three statistics pollers send the command "adsl info --stats", and that is what
			// matches here. A reply over 300 lines clears sendStats and returns false without
			// parsing; a shorter one sets it again before parsing.
			if( command.equals("BROADCOM_COMM_DSL_MODEM_CONDITION")||command.equals("BROADCOM_COMM_DSL_ERR")||command.equals("adsl info --stats")){
				if (size > 300) {
					// too many lines for the statistics, the data is not forwarded
					sendStats = false;
					return false;
				}
				sendStats = true;
				retB = DslDataRouter.forCommand(key,list).parse(key,receivedStringList);
			}else if (key.equals("changepvc")) {
				// The reply is not parsed into list; any single line with the success text is
				// enough.
				for (int i = 0; i < size; i++){
					if (receivedStringList.get(i).contains("was configured successfully")){
						return true;
					}
				}
				return false;
			}else{
				retB = DslDataRouter.forCommand(key,list).parse(key,receivedStringList);
			}
			return retB;
		} else return false;
	}

	/**
	 * Turns a mode bit mask into "adsl configure --mod <letters>" and saves the profile. Bits
	 * 0x8000 down to 0x0100 each add their letters in that order, and 0x0100 also adds the
	 * profile. Mode 0, or a positive mode below 0x100 (fewer than three hex digits), returns false
	 * with nothing sent.
	 */
	private Boolean configureDsl(int mode) throws InterruptedException {
		synchronized (lock) {
			if (mode == 0) {
				return false;
			}

			String hexMode = Integer.toHexString(mode);
			if (hexMode.length() < 3) {
				return false;
			}
			// The profile is the mode's low byte. E.g. mode 0x1C0 (VDSL2 with 17a and 30a) gives
			// "0xc0", and the command "adsl configure --mod v --profile 0xc0".
			hexMode = String.format("0x%02x", mode & 0xFF);
			String cmdSend2Modem = "adsl configure --mod ";

			// Example: mode 0x8100 adds "d" and "v", giving "adsl configure --mod dv --profile
			// 0x00".
			if ((mode & 0x8000) != 0) {
				cmdSend2Modem += "d";
			}

			if ((mode & 0x4000) != 0) {
				cmdSend2Modem += "l";
			}

			if ((mode & 0x2000) != 0) {
				cmdSend2Modem += "t";
			}

			if ((mode & 0x1000) != 0) {
				cmdSend2Modem += "2";
			}

			if ((mode & 0x0800) != 0) {
				cmdSend2Modem += "p";
			}

			if ((mode & 0x0400) != 0) {
				cmdSend2Modem += "e";
			}

			if ((mode & 0x0200) != 0) {
				cmdSend2Modem += "mM3M5";
			}

			if ((mode & 0x0100) != 0) {
				cmdSend2Modem += "v";
			}

			if ((mode & 0x0100) != 0) {
				cmdSend2Modem += " --profile " + hexMode;
			}

			boolean retB = false;
			try {
				// The configure reply is not checked; any non-null reply to the save command, even
				// an empty list, makes the result true.
				connection.execute(cmdSend2Modem,1000);
				cmdSend2Modem = "adsl profile --save";
				List<String> list = connection.execute(cmdSend2Modem,1000);
				if (list != null) {
					retB = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			Thread.sleep(1000);
			// Re-arms the profile read so the next commander cycle posts the new mode, and its
			// success clears operationPending.
			modePoller.resetPending();
			return retB;
		}//end of synchronized
	}


	/**
	 * Reads the WAN connection table with "wan show" into pvcList and pvcBundles, which
	 * handleResult searches for the old VPI/VCI of a connection. It queries only while pending is
	 * set: at creation, after a stop, after a change calls resetPending, after a failure, and on
	 * every cycle in IPoE mode.
	 */
	private class WanShowPoller extends ModemPoller {
		boolean pending = true;

		/**
		 * Empties the table and re-arms the query so that the next start reads it again.
		 */
		@Override
		protected void onStop() {
			pvcList.clear();
			pvcBundles.clear();
			pending = true;
			retryCount = 3;
		}

		@Override
		public void runOnce() throws InterruptedException {
			if (!pending)return;
			// pending is cleared before the query, so each path below that wants a retry must set
			// it again.
			pending = false;
			XdslLog.logInfo(tag, "************************\u5f00\u59cbwan show");

			boolean retB = checkWanShow();
			// Failures one to five re-arm the query and increment DslCommands.currentMode; the
			// sixth in a row resets the count and reconnects through initSocket without re-arming.
			// Any success resets the count and clears operationPending.
			if(!retB && wanShowFailures < 5){
				pending = true;
				wanShowFailures++;
				DslCommands.currentMode++;
			}else if (wanShowFailures >= 5 && !retB ){
				wanShowFailures = 0;
				initSocket();
				XdslLog.logInfo(tag, "************************\u51fa\u73b0\u732b\u4e0d\u5411\u4e0a\u8fd4\u6570\u91cd\u65b0\u521d\u59cb\u5316Socket%%%%%%%%%%%%%%%%");
			}else if(retB){
				wanShowFailures = 0;
				operationPending = false;
			}
			//IPoE模式下面需要实时监控
			PvcParser pvcParser = (PvcParser) DslDataRouter.forQuery( DslDataRouter.QueryType.idGetAtmVcIntf);
			if (pvcParser != null && pvcParser.isIpoe()){
				pending = true;
				SenterLog.info(tag,"IPoE模式 需要实时监控wan show 状态");
			}
			XdslLog.logInfo(tag, "********isChangePVCnow***********\u5b8c\u6210wan show"+operationPending);
		}

		/**
		 * Sends wan show under lock. Success copies pvcList into pvcBundles and posts them as
		 * DataKind.Pvc. A failed query empties pvcList but leaves pvcBundles holding the last
		 * copy, while an IOException empties both. Returns whether the query succeeded.
		 */
		public boolean checkWanShow() throws InterruptedException {
			synchronized (lock) {
				boolean result = false;
				try {
					result = sendCommand("wan show", "wan show", pvcList,0);

					XdslLog.logInfo(tag, "mresultModemPvc.size()==" + pvcList.size() + "retB=" + result);
					if (!result) {
						pvcList.clear();
					} else {
						copyToBundles(pvcList, pvcBundles);
						XdslLog.logVerbose(tag, "mresultModemPvc" + pvcList);
						PhyServer.this.sendMessage(MSG_XDSL_EVENT, DataKind.Pvc.getIdentify(), 0, pvcBundles);
						result = true;
					}
				} catch (IOException e) {
					e.printStackTrace();
					pvcList.clear();
					copyToBundles(pvcList, pvcBundles);
				}
				return result;
			}
		}
		/**
		 * Called after each configuration change so that the next commander cycle re-reads the
		 * table.
		 */
		public void resetPending() {
			pending = true;
		}
	}

	/**
	 * Posts, about once a second on its own thread, the milliseconds elapsed since the thread's
	 * first step as a DataKind.Time message with the span in arg2. startTime 0 means not yet set.
	 */
	private class ClockPoller extends ModemPoller {

		long startTime;
		long timeSpan = 0L;

		public ClockPoller() {
			intervalMs = 1000;
			tag = "ThreadModemClock";
		}

		@Override
		public boolean stopThread() {
			return super.stopThread();
		}

		/**
		 * stopThread only interrupts; if the old thread is still alive, super.startThread returns
		 * it instead of starting another, with startTime already zeroed.
		 */
		@Override
		public Thread startThread() {
			stopThread();
			startTime = 0;
			return super.startThread();
		}

		@Override
		public void runOnce() throws InterruptedException {
			if (startTime == 0){
				startTime = SystemClock.elapsedRealtime();
			}
			// With intervalMs 1000, a step that follows the previous one by 300 ms sleeps 700 ms
			// here before measuring.
			throttle();
			timeSpan = SystemClock.elapsedRealtime() - startTime;
			PhyServer.this.sendMessage(MSG_XDSL_EVENT, DataKind.Time.getIdentify(),timeSpan,null);
		}
	}

    /**
     * 统计数据的获取器
     */
    public class StatsPoller extends ModemPoller {
        public StatsPoller() {
        }
		@Override
		protected void onStop() {
			statsList.clear();
			paramBundles.clear();
		}

        /**
         * Skips while a change is pending, without touching lastRunTime. Otherwise it throttles to
         * the default 2000 ms between its own queries and sends adsl info --stats with the same
         * key. It posts DataKind.Params only when the query succeeded and sendStats is set.
         */
        @Override
        public void runOnce() throws IOException, InterruptedException {
            synchronized (lock) {
                if (operationPending) {
                    return;
                }
                throttle();

				boolean ret = sendCommand("adsl info --stats", "adsl info --stats", statsList, 500);
				if (!ret){
					SenterLog.debug(tag, "adsl info --stats    \u547d\u4ee4\u6ca1\u6709\u6536\u5230\u732b\u7684\u8fd4\u56de\u6570\u636e\uff01----PHY");
					statsList.clear();
				}
				if (sendStats) {
					if(ret){
						copyToBundles(statsList,paramBundles);
						PhyServer.this.sendMessage(MSG_XDSL_EVENT, DataKind.Params.getIdentify(), 0, paramBundles);
						SenterLog.debug(tag, "adsl info --stats    \u53d1\u9001\u6d88\u606f\u66f4\u65b0\u6570\u636e\u3000\u3000\u3000\u3000----PHY");
					}
				}
			}
        }
    }

    /**
     * 误码统计获取器
     */
    public class ErrorCodePoller extends ModemPoller {
        public ErrorCodePoller() {
        }
		@Override
		protected void onStop() {
			errorCodeList.clear();
			errorBundles.clear();
		}

        /**
         * Same flow as StatsPoller with the key BROADCOM_COMM_DSL_ERR, so DslDataRouter picks a
         * different parser for the same command's reply; posts DataKind.ErrorStatistics.
         */
        @Override
        public void runOnce() throws IOException, InterruptedException {
            synchronized (lock) {
				if (operationPending) {
					return;
				}
				throttle();
				boolean ret = sendCommand("adsl info --stats", "BROADCOM_COMM_DSL_ERR", errorCodeList, 500);
				if (!ret){
					SenterLog.debug(tag, "adsl info --stats    \u547d\u4ee4\u6ca1\u6709\u6536\u5230\u732b\u7684\u8fd4\u56de\u6570\u636e\uff01----\u8bef\u7801");
					errorCodeList.clear();
				}
				if (sendStats) {
					if(ret){
						copyToBundles(errorCodeList, errorBundles);
						PhyServer.this.sendMessage(MSG_XDSL_EVENT, DataKind.ErrorStatistics.getIdentify(), 0, errorBundles);
					}
				}

			}
        }

    }

    /**
     * 猫当前连接状态获取器
     */
    public class ConditionPoller extends ModemPoller {
        public ConditionPoller() {
        }

        @Override
        protected void onStop() {
        	modemConditionList.clear();
			conditionBundles.clear();
        }

        /**
         * Reads the connection state with the key BROADCOM_COMM_DSL_MODEM_CONDITION and no
         * throttle of its own, so it queries on every commander cycle. On success the bundles get
         * the activation count and are posted as DataKind.Condtion.
         */
        @Override
        public void runOnce() throws IOException, InterruptedException {
            synchronized (lock) {
                if (operationPending) {
                    return;
                }

				boolean retB = sendCommand("adsl info --stats", "BROADCOM_COMM_DSL_MODEM_CONDITION", modemConditionList, 500);
				if(retB){
					XdslLog.logVerbose("打","mresultModemConditon"+modemConditionList.size());
                }else{
					modemConditionList.clear();
					SenterLog.debug(tag, "adsl info --stats    \u547d\u4ee4\u6ca1\u6709\u6536\u5230\u732b\u7684\u8fd4\u56de\u6570\u636e\uff01");
				}
				if (sendStats) {
					if(retB){
						copyWithActiveTimes(modemConditionList,conditionBundles);
						publishCondition();
					}

				}

			}
        }
        public void publishCondition() {
            PhyServer.this.sendMessage(MSG_XDSL_EVENT, DataKind.Condtion.getIdentify(), 0, conditionBundles);
        }

    }

    /**
     * Copies like copyToBundles, then writes activeTimes as a string into the first Bundle only,
     * under the label DslKeys gives for idActivedTimes; an empty result gets no count.
     */
    private void copyWithActiveTimes(List<Map<String, Object>> list, List<Bundle> bundles) {
        if(bundles == null){
        	return;
		}
        copyToBundles(list,bundles);
        if(bundles.size() == 0)return;

        if(bundles.get(0) != null){
            String activeTimesLabel = DslKeys.ParamLabels.ACTIVED_TIMES_LABELS[DslKeys.ParamLabels.ActivedTimesId.idActivedTimes.ordinal()];
            bundles.get(0).putString(activeTimesLabel,String.valueOf(activeTimes));
        }
    }

    /**
     * HLOG 数据获取器，仅在连接 Showtime 时查询
     */
    public class HlogPoller extends ModemPoller {
        /**
         * Set once empty bundles have been posted after the line left Showtime, so that clearing
         * is posted only once per drop; the next Showtime query clears it.
         */
        boolean pending = false;

        public HlogPoller() {
        }

        @Override
        protected void onStop() {
        	hlogList.clear();
         	hlogBundles.clear();
        }

        /**
         * Does nothing when the idDslConfig parser is null. In Showtime it queries adsl info
         * --Hlog and posts only when the row count is one of the listed sizes, other counts being
         * held back. Outside Showtime it posts empty bundles once.
         */
        @Override
        public void runOnce() throws IOException, InterruptedException {
            synchronized (lock) {
                if (operationPending) {
                    return;
                }
                throttle();
                OperStatusParser myParser = (OperStatusParser) DslDataRouter.forQuery(DslDataRouter.QueryType.idDslConfig);

                if( myParser != null){
                    if(myParser.isShowtime()){
						boolean retB = sendCommand("adsl info --Hlog", "adsl info --Hlog", hlogList, 500);
						if(!retB){
							hlogList.clear();
						}

                        int dataLenth = hlogList.size();
                        // A failed query clears the list, so size 0 matches and empty bundles are
                        // posted; a reply parsed into 300 rows is not posted.
                        if((dataLenth == 256)||(dataLenth == 512)||(dataLenth == 4096)||(dataLenth == 8192)||(dataLenth == 0)||(dataLenth == 4105)||(dataLenth == 8201)){
                            copyToBundles(hlogList, hlogBundles);
                            PhyServer.this.sendMessage(MSG_XDSL_EVENT, DataKind.HLOGinfo.getIdentify(), 0, hlogBundles);
                        }
                        pending = false;
                    }else if(!pending){
						XdslLog.logInfo(tag,"^^^^^^^^^^^^^^^^^^^^^^^^\u8981HLOG\u56fe\u4fe1\u606f\u6e05\u7a7a\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
                        hlogList.clear();
						copyToBundles(hlogList, hlogBundles);
                        pending = true;
                        PhyServer.this.sendMessage(MSG_XDSL_EVENT, DataKind.HLOGinfo.getIdentify(), 0, hlogBundles);
                    }
                }
            }
        }
    }

    /**
     * QLN 数据获取器，仅在连接 Showtime 时查询
     */
    public class QlnPoller extends ModemPoller {
        boolean pending = false;

        public QlnPoller() {
        }

        @Override
        protected void onStop() {
        	qlnList.clear();
         	qlnBundles.clear();
        }

        /**
         * Same Showtime-gated flow as HlogPoller with adsl info --QLN and DataKind.QLNinfo; its
         * accepted row counts do not include 8201.
         */
        @Override
        public void runOnce() throws IOException, InterruptedException {
            synchronized (lock) {
                if (operationPending) {
                    return;
                }
                throttle();
                OperStatusParser myParser = (OperStatusParser) DslDataRouter.forQuery(DslDataRouter.QueryType.idDslConfig);

                if( myParser != null){
                    if(myParser.isShowtime()){
						boolean retB = sendCommand("adsl info --QLN", "adsl info --QLN", qlnList, 500);
						if(!retB){
							qlnList.clear();
						}

                        int dataLenth = qlnList.size();
                        if((dataLenth == 256)||(dataLenth == 512)||(dataLenth == 4096)||(dataLenth == 8192)||(dataLenth == 0)||(dataLenth == 4105)){
                            copyToBundles(qlnList, qlnBundles);
                            PhyServer.this.sendMessage(MSG_XDSL_EVENT, DataKind.QLNinfo.getIdentify(), 0, qlnBundles);
                        }
                        pending = false;
                    }else if(!pending){
						XdslLog.logInfo(tag,"^^^^^^^^^^^^^^^^^^^^^^^^\u8981QLN\u56fe\u4fe1\u606f\u6e05\u7a7a\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
                        qlnList.clear();
						copyToBundles(qlnList, qlnBundles);
                        pending = true;
                        PhyServer.this.sendMessage(MSG_XDSL_EVENT, DataKind.QLNinfo.getIdentify(), 0, qlnBundles);
                    }
                }
            }
        }
    }

    /**
     * Same Showtime-gated flow as HlogPoller with adsl info --SNR and DataKind.SNRinfo; it accepts
     * 0, 256, 512, 4096, 8192 and 4105 rows, and its timeout 0 is raised to 100 ms by sendCommand.
     */
    public class SnrPoller extends ModemPoller {
        boolean pending = false;

        public SnrPoller() {
        }

        @Override
        protected void onStop() {
        	snrList.clear();
         	snrBundles.clear();
        }

        @Override
        public void runOnce() throws IOException, InterruptedException {
            synchronized (lock) {
                if (operationPending) {
                    return;
                }
                throttle();

				OperStatusParser myParser = (OperStatusParser) DslDataRouter.forQuery(DslDataRouter.QueryType.idDslConfig);

                if( myParser != null){
                    if(myParser.isShowtime()){
						boolean retB = sendCommand("adsl info --SNR", "adsl info --SNR", snrList, 0);
						if(!retB){
							snrList.clear();
						}

                        int snrLenth = snrList.size();
                        if((snrLenth == 256)||(snrLenth == 512)||(snrLenth == 4096)||(snrLenth == 8192)||(snrLenth == 0)||(snrLenth == 4105)){
                            copyToBundles(snrList, snrBundles);
                            PhyServer.this.sendMessage(MSG_XDSL_EVENT, DataKind.SNRinfo.getIdentify(), 0, snrBundles);
                        }
                        pending = false;
                    }else if(!pending){
						XdslLog.logInfo(tag,"^^^^^^^^^^^^^^^^^^^^^^^^\u8981SNR\u56fe\u4fe1\u606f\u6e05\u7a7a\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
                        snrList.clear();
						copyToBundles(snrList, snrBundles);
                        pending = true;
                        PhyServer.this.sendMessage(MSG_XDSL_EVENT, DataKind.SNRinfo.getIdentify(), 0, snrBundles);
                    }
                }
			}
        }
    }

    /**
     * 猫DSLAM运营商获取器
     */
    public class DslamPoller extends ModemPoller {
		/**
		 * Re-armed at creation, on stop, on each new Showtime by ModemCommander, and after a
		 * failed or incomplete read; cleared when a query returns true.
		 */
		boolean pending = true;
		public DslamPoller() {
		}
		@Override
		protected void onStop() {
			dslamList.clear();
			dslamBundles.clear();
			pending = true;
		}
		@Override
		public void runOnce() throws InterruptedException {
			// Skips while a change is pending, and runs the vendor query at most once per arming.
			if( operationPending){
				return;
			}
			if(!pending){
				return;
			}
			pending = false;
			if(!queryVendor()){
				pending = true;
			}
		}
		/**
		 * Sends adsl info --vendor. A successful parse still counts as failure when any value is
		 * "-", and only a result with no "-" value is posted as DataKind.DsLAN. A success with an
		 * empty list returns true without posting. An IOException empties both list and bundles.
		 */
		public boolean queryVendor() throws InterruptedException{
			synchronized (lock) {
				boolean resultB = false;
				try {
					resultB = sendCommand("adsl info --vendor", "adsl info --vendor", dslamList,500);
					if (resultB) {
						if (dslamList.size() != 0) {
							// an entry with a "-" value is not complete yet
							for (Map<String, Object> map : dslamList) {
								Set<String> keys = map.keySet();
								for (String key : keys) {
									if ("-".equals(map.get(key))) {
										resultB = false;
									}
								}
							}
							if (resultB) {
								copyToBundles(dslamList, dslamBundles);
								PhyServer.this.sendMessage(MSG_XDSL_EVENT, DataKind.DsLAN.getIdentify(), 0, dslamBundles);
							}
						}
					} else {
						dslamList.clear();
					}
				} catch (IOException e) {
					e.printStackTrace();
					dslamList.clear();
					copyToBundles(dslamList, dslamBundles);
				}
				return resultB;
			}
		}
	}

    /**
     * Same Showtime-gated flow as HlogPoller with adsl info --Bits and DataKind.ChannelBits; here
     * the post-once flag is named running, and count keeps the last row count.
     */
    public class ChannelBitsPoller extends ModemPoller {
        boolean running = false;
        int count = 1;
        public ChannelBitsPoller() {
        }

        @Override
        protected void onStop() {
        	channelBitsList.clear();
			channelBundles.clear();
        }

        @Override
        public void runOnce() throws IOException, InterruptedException {
            synchronized (lock) {

                if (operationPending ) {
                    return;
                }
                throttle();

				OperStatusParser myParser = (OperStatusParser) DslDataRouter.forQuery(DslDataRouter.QueryType.idDslConfig);
				XdslLog.logVerbose(tag, "===============mresultChannelbit() = " + channelBitsList.size());

                if( myParser != null){
                    if(myParser.isShowtime()){
						if (true == sendCommand("adsl info --Bits", "adsl info --Bits", channelBitsList, 500)){
							XdslLog.logInfo(tag,"^^^^^^^^^^^^^^^^^^^^^^^^\u53d1\u9001\u8fc7\u8981BIT\u56fe\u7684\u547d\u4ee4\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
						}else{
							XdslLog.logInfo(tag,"^^^^^^^^^^^^^^^^^^^^^^^^\u8981BIT\u56fe\u7684\u547d\u4ee4\u6ca1\u6709\u53d1\u9001\u6210\u529f\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
							channelBitsList.clear();
						}

						int bitsLenth = channelBitsList.size();
						count = bitsLenth;
						//处理从猫取到数据的多少不定，有可能会以出现4105特殊数
						if((bitsLenth == 256)||(bitsLenth == 512)||(bitsLenth == 4096)||(bitsLenth == 8192)||(bitsLenth == 0)||(bitsLenth == 4105)||
								(bitsLenth == 8201)){
							copyToBundles(channelBitsList, channelBundles);
							PhyServer.this.sendMessage(MSG_XDSL_EVENT, DataKind.ChannelBits.getIdentify(), 0, channelBundles);
						}
						running = false;
                    }else if(!running){
						XdslLog.logInfo(tag,"^^^^^^^^^^^^^^^^^^^^^^^^\u8981BIT\u56fe\u4fe1\u606f\u6e05\u7a7a\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
                        channelBitsList.clear();
                        copyToBundles(channelBitsList, channelBundles);
                        running = true;
                        PhyServer.this.sendMessage(MSG_XDSL_EVENT, DataKind.ChannelBits.getIdentify(), 0, channelBundles);
                    }
                }
            }
        }
    }


	/**
	 * 猫PB参数信息获取器
	 */
    public class PbParamPoller extends ModemPoller {
         public PbParamPoller() {
        }
		@Override
		protected void onStop() {
			pbParamList.clear();
			pbParamBundles.clear();
		}
        /**
         * Queries adsl info --pbParams on every commander cycle, with no throttle or Showtime
         * check, and posts DataKind.PbParam only on success; a failure empties the list but leaves
         * the last posted bundles.
         */
        @Override
        public void runOnce() throws IOException, InterruptedException {
            synchronized (lock) {
                if (operationPending ) {
                    return;
                }
				boolean retB = sendCommand("adsl info --pbParams", "adsl info --pbParams", pbParamList, 0);
				if(!retB){
					pbParamList.clear();
				}

                if (retB) {
					copyToBundles(pbParamList, pbParamBundles);
					PhyServer.this.sendMessage(MSG_XDSL_EVENT, DataKind.PbParam.getIdentify(), 0, pbParamBundles);
                }
            }
        }

    }

    /**
     * 猫运行模式(类型)获取器，查询 "adsl profile --show"
     */
    public class ModemModePoller extends ModemPoller {
        /**
         * Re-armed at creation, on stop, after a failed read and by configureDsl or
         * restoreDefault; cleared before each read.
         */
        boolean pending = true;
        public ModemModePoller() {
        }

        @Override
        protected void onStop() {
			modeList.clear();
			modeBundles.clear();
            pending = true;
        }

        /**
         * Catches both exceptions itself, so an IOException here never reaches the handler in
         * runAll; a successful read clears operationPending.
         */
        @Override
        public void runOnce() {
            if (!pending){
                return;
            }
            pending = false;
            XdslLog.logInfo(tag, "************************\u5f00\u59cbshow  ");

            boolean retB = false;
            try {
                retB = queryMode();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if( retB == false){
                pending = true;
            }else{
                operationPending = false;
            }
            XdslLog.logInfo(tag, "************************\u5b8c\u6210 show");

        }

        /**
         * Returns true only when the reply parsed into at least one row, which is then posted as
         * DataKind.ModemMode; a parse with no rows returns false, so the read is retried next
         * cycle.
         */
        public boolean queryMode() throws IOException, InterruptedException{
            synchronized (lock) {
                boolean result = false;

                boolean retB = false;
                retB = sendCommand("adsl profile --show", "adsl profile --show", modeList, 0);
                if (!retB) {
                    modeList.clear();
                } else {
                    if (modeList.size() != 0){
                        copyToBundles(modeList, modeBundles);
                        PhyServer.this.sendMessage(MSG_XDSL_EVENT, DataKind.ModemMode.getIdentify(), 0, modeBundles);
                        result =true;
                    }
                }
                return result;
            }
        }

        public void resetPending() {
            pending = true;
        }
    }

    /**
     * ModemCommander 每4秒运行一次，依次调用各个获取器进行查询，并统计激活次数。
     */
    private class ModemCommander extends ModemPoller {
        /**
         * Showtime state of the previous cycle; each change from false to true counts one
         * activation.
         */
        boolean lastConnected = false;

        public ModemCommander() {
            // The 4000 ms interval paces the throttle call inside runAll; the base loop calls
            // runOnce again as soon as a cycle returns.
            intervalMs = 4000;
            tag = "ModemCommander";
        }

        @Override
        protected void onStop() {
            // Clears the results of most pollers it drives when its loop ends; condition, SNR,
            // HLOG and QLN results are not cleared here.
            statsPoller.onStop();
            errorCodePoller.onStop();
            channelBitsPoller.onStop();
            wanShowPoller.onStop();
            channelBitsPoller.onStop();
            dslamPoller.onStop();
            modePoller.onStop();
            pbParamPoller.onStop();
        }

        @Override
        public void runOnce() throws InterruptedException {
            runAll();
        }

        /**
         * wan show and profile are read first, so a success can clear operationPending before the
         * data pollers check it in the same cycle. The condition read comes next, and its Showtime
         * state drives the activation count.
         */
        public void runAll() throws InterruptedException {
			try {
				wanShowPoller.runOnce();//猫Dsl Pvc
				XdslLog.logInfo(tag, "Modem Dsl Pvc runonceall");

				modePoller.runOnce();
				XdslLog.logInfo(tag, "Modem Dsl mode runonceall");

                throttle();

                conditionPoller.runOnce();
                XdslLog.logInfo(tag,"Modem Dsl Config");

                //激活时间
                OperStatusParser oParser = (OperStatusParser) DslDataRouter.forCommand("BROADCOM_COMM_DSL_MODEM_CONDITION",modemConditionList);
                boolean connected = oParser.isShowtime();
				String string = (String) oParser.getOperStatus();
				XdslLog.logInfo("打印一下猫当前的连接状态",string);
                // Example: Showtime false, true, true, false, true over five cycles adds 2 to
                // activeTimes and re-arms the vendor query twice.
                if (connected != lastConnected) {
                    if (true == connected){
                        activeTimes += 1;
                        XdslLog.logInfo(tag, "激活次数加1");
						dslamPoller.pending = true;
                    }
                    lastConnected = connected;
                }

                statsPoller.runOnce();//猫Dsl Param
                XdslLog.logInfo(tag,"Modem Dsl Param");

                errorCodePoller.runOnce();//猫Dsl ErrorCode
                XdslLog.logInfo(tag,"Modem Dsl ErrorCode");

                dslamPoller.runOnce();//猫Dsl DSLAM
                XdslLog.logInfo(tag,"Modem Dsl DSLAM");

                pbParamPoller.runOnce();//猫Dsl PbParam
                XdslLog.logInfo(tag,"Modem Dsl PbParam");

                channelBitsPoller.runOnce();//猫Dsl ChannelBit
                XdslLog.logInfo(tag,"Modem Dsl ChannelBit");

                snrPoller.runOnce();
                XdslLog.logInfo(tag,"Modem Dsl SNR");

                hlogPoller.runOnce();
                XdslLog.logInfo(tag,"Modem Dsl Hlog");

                qlnPoller.runOnce();

            } catch (IOException e) {
				// An IOException from a poller ends the cycle. The wan show and mode lists are
				// emptied, and a RunningError report is posted unless the thread was already
				// interrupted. The interrupt then makes ModemPoller.run leave its loop and call
				// onStop.
				e.printStackTrace();

				pvcList.clear();
				modeList.clear();

				if (!Thread.currentThread().isInterrupted()) {
					PhyServer.this.sendMessage(MSG_XDSL_EVENT, DataKind.Report.getIdentify(),
							ReportKind.RunningError.getIdentify(), new XdslException("Running Error detected", e).toBundleList());
				}

				Thread.currentThread().interrupt();
			}
        }
    }

    /**
     * Posts InitJustStart, gets a driver from ModemDriver.forVendor, disconnects it and connects
     * again. A refused connect or any exception posts InitError and returns false; an interrupt
     * returns false without a report. On success it posts InitSuccess and starts only those
     * threads that are not alive, so a call from WanShowPoller just reconnects.
     */
    public boolean initSocket() {
		sendMessage(MSG_XDSL_EVENT, DataKind.Report.getIdentify(),
				ReportKind.InitJustStart.getIdentify(), null);
		connection = ModemDriver.forVendor("Broadcom_VD");
		// Kill last socket.
		connection.disconnect();

		// Create new socket.
		try {
			if (!this.connection.connect()) {
				sendMessage(MSG_XDSL_EVENT, DataKind.Report.getIdentify(),
						ReportKind.InitError.getIdentify(), new XdslException("Login fault", "").toBundleList());
				this.connection.disconnect();
				return false;
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
			XdslLog.logDebug(tag, "initSocket:PhyServer初始化线程检测到Interrupt，退出");
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(MSG_XDSL_EVENT, DataKind.Report.getIdentify(),
					ReportKind.InitError.getIdentify(), new XdslException("Xdsl init fault", String.valueOf(e)).toBundleList());
			this.connection.disconnect();
			return false;
		}

		if (null == this.connection) {
			sendMessage(MSG_XDSL_EVENT, DataKind.Report.getIdentify(),
					ReportKind.InitError.getIdentify(), new XdslException("Xdsl init fault,reason unknown", "").toBundleList());
			return false;
		}

		sendMessage(MSG_XDSL_EVENT, DataKind.Report.getIdentify(),
				ReportKind.InitSuccess.getIdentify(), null);
		if (!clockPoller.isRunning()) {
			clockPoller.startThread();
		}
		if (!commander.isRunning()) {
			commander.startThread();
		}
		return true;
    }

    @Override
    public void setHandler(Handler handler) {
    	// Later messages go to the new handler; the getInstance call also clears DslDataRouter's
    	// cache.
    	this.handler = handler;
    	getInstance(handler,this.connection);
    }

    @Override
    public void closeServer() {
		// Interrupts the init thread and both poller threads without waiting for them, then sends
		// quit with a 500 ms timeout and disconnects; the commander's onStop runs later on its own
		// thread.
		XdslLog.logError(tag, "closeServer");
		if (thread != null && !thread.isInterrupted()) {
			thread.interrupt();
			thread = null;
		}
		if (null != clockPoller) {
			clockPoller.stopThread();
		}

		if (null != commander) {
			commander.stopThread();
		}

		if (null != connection) {
			try {
				connection.execute("quit", 500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			connection.disconnect();
		}

    }

    @Override
    public void startServer() {
		// Starts run() on a new thread unless the previous one is still alive, so repeated calls
		// during start-up do nothing.
		if (thread == null || !thread.isAlive()) {
			thread = new Thread(this, "BroadcomPhyServer.initSocket");
			thread.start();
		}
    }

    @Override
    public Boolean handleResult(Bundle resultBundle) {

        boolean result = false;
        Boolean retV = false;
        lastOperationResult = false;
        try {
            // An unknown name or a missing bundle key ends in the catch and returns false.
            DslOperation operation = DslOperation.valueOf(resultBundle.getString("EnumXdslOperations"));
            switch (operation) {
                case ChangeModemMode: {
                    // configure the DSL modes
                    operationPending = true;
                    int mode = resultBundle.getInt("order");
                    retV = configureDsl(mode);
                    break;
                }
                case Restorede: {
                    // restore the factory defaults
                    operationPending = true;
                    result = restoreDefault();
                    retV = result;
                    break;
                }
                case ChangeModemPtm: {
                    // change the PTM VLAN
                    operationPending = true;
                    // currentMode is reset for each change and increased by each failed wan show
                    // afterwards.
                    DslCommands.currentMode = 0;
                    String name = null;
                    String oldName = resultBundle.getString(ConnectionField.Name.name()).trim();
                    String oldVpi = null;
					// The VPI of the entry with the same name in the last wan show table; it stays
					// null when none matches, which changePtmVlan turns into the ptm0.0 service
					// name.
					for(int i=0;i<pvcBundles.size();i++) {
						name = (String) pvcBundles.get(i).get("name");
						if (oldName.equals(name)){
							oldVpi = (String) pvcBundles.get(i).get("VPI");
						}
					}
                    // The new VLAN id is read from the Vpi field of the request.
                    String vi = resultBundle.getString(ConnectionField.Vpi.name());
                    XdslLog.logVerbose("changeValue\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e", "Ptm设置" +oldName+ "~" + vi);
                    result = changePtmVlan(oldName,oldVpi,vi);
                    lastOperationResult = result;
                    retV = result;
                    break;
                }
                case Delete6Pvc: {
                    // delete the additional PVCs
                    result = deletePvcs();
                    retV = result;
                    break;
                }
                case ChangeModemPvc: {
                    // change the ATM PVC
                    operationPending = true;
                    DslCommands.currentMode = 0;
                    String pvcOldName = resultBundle.getString(ConnectionField.Name.name()).trim();
                    String pvi = resultBundle.getString(ConnectionField.Vpi.name());
                    String vi = resultBundle.getString(ConnectionField.Vci.name());
                    String oldPvi = "-";
                    String oldVi = "-";
					// Both stay "-" when no entry has this name, which makes changeAtmPvc only
					// add; when several entries match, the last one wins.
					for (int i = 0; i < pvcBundles.size(); i++) {
						if (pvcOldName.equals((String) pvcBundles.get(i).get("name"))) {
							oldVi = (String) pvcBundles.get(i).get("VCI");
							oldPvi = (String) pvcBundles.get(i).get("VPI");
						}
					}
                    XdslLog.logVerbose("changeValue\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e", "PVC设置" + oldPvi + "  /" + oldVi + "改为：" + pvi + "/" + vi);

                    result = changeAtmPvc(pvcOldName,oldPvi,oldVi,pvi, vi);
                    lastOperationResult = result;
                    retV = result;
                    break;
                }
                case ChangeModemPvcHaveRouteModeSwitch: {
                    // change the PVC with PPPoA/IPoE settings
                    operationPending = true;
                    DslCommands.currentMode = 0;

					String newPVCName = resultBundle.getString(ConnectionField.Name.name()).trim();

                    String newPVCVpi = resultBundle.getString(ConnectionField.Vpi.name());
					String newPVCVci = resultBundle.getString(ConnectionField.Vci.name());
					String newPVCUser= resultBundle.getString(ConnectionField.Username.name());
					String newPVCPassword= resultBundle.getString(ConnectionField.Password.name());

					String oldPVCName = "-";
					String oldVpi = "-";
					String oldVci = "-";
					// The existing first connection is whichever of aal5-1, pppoa-1 and ipoe-1
					// appears last in the table; with none, all three old values stay "-" and
					// changePvc only adds.
					for (int i =0 ; i<pvcBundles.size(); i++){
						String name = (String) pvcBundles.get(i).get("name");
						if ("aal5-1".equals(name)||"pppoa-1".equals(name)||"ipoe-1".equals(name)){
							oldVci = (String) pvcBundles.get(i).get("VCI");
							oldVpi = (String) pvcBundles.get(i).get("VPI");
							oldPVCName = name;
						}
					}
					XdslLog.logVerbose(tag, "changeValue\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5ePVC设置oldName" + oldPVCName+ oldVpi+"  /"+oldVci + "改为：" + "new name="+newPVCName+newPVCVpi+"/"+newPVCVci);
					result = changePvc(oldPVCName,oldVpi,oldVci,newPVCName,newPVCVpi,newPVCVci,newPVCUser,newPVCPassword);
					lastOperationResult = result;
					retV = result;
					break;
                }
                default:
                    break;
            }
        } catch (Exception ex) {//成功失败都算
            retV = false;
            operationPending = false;
        }
		return retV;
    }

    /**
     * Sends restoredefault with a 10 s timeout and waits 60 s while holding the lock, so every
     * poller blocks meanwhile. It then reconnects through initSocket and re-arms the wan show and
     * profile reads. It returns true once the command was sent, whatever initSocket returns.
     */
    private Boolean restoreDefault() throws InterruptedException {
        synchronized (lock) {
			boolean result = false;

        	try {
				connection.execute( "restoredefault" ,10000);
				result = true;
				Thread.sleep(60000);
				this.initSocket();
				wanShowPoller.resetPending();
				modePoller.resetPending();
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}

			return result;
        }
    }
    /**
     * Deletes, service first and then interface, every connection in the last wan show list except
     * names containing pppo, ptm0 or aal5-1. With two or fewer entries it returns false and sends
     * nothing. Entries whose VPI or VCI is "-" are not sent, and an IOException stops with false.
     */
    public boolean deletePvcs() throws InterruptedException {
		synchronized (lock) {
			boolean retB = false;
			if (pvcList == null || (pvcList != null && pvcList.size() <= 2)) {
				return retB;
			}

			String name = "";
			String vpi ="";
			String vci ="";
            for (int i = 0; i < pvcList.size(); i++) {
                name = (String) pvcList.get(i).get("name");
                vpi = (String) pvcList.get(i).get("VPI");
                vci = (String) pvcList.get(i).get("VCI");

				if(name.contains("pppo")||name.contains("ptm0")||name.contains("aal5-1")){
					continue;
				}
				// Example: "aal5-3" at VPI "0", VCI "36" gives "wan delete service atm2" and then
				// "wan delete interface atm 0.0.36".
				int oldIndex =  Integer.parseInt(name.split("-")[1]) - 1;
				try {
					String cmdSend2Modem;
					if (!("-".equals(vpi)||"-".equals(vci))){
						cmdSend2Modem = "wan delete service " + "atm" + oldIndex;
						XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
						sendCommand(cmdSend2Modem, "changepvc", null,1000);
						cmdSend2Modem = "wan delete interface atm 0."+vpi+"."+vci;
						XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem"+cmdSend2Modem);
						sendCommand(cmdSend2Modem, "changepvc", null,1000);
					}
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
				Thread.sleep(500);
            }//end for()
            retB = true;
            wanShowPoller.resetPending();
			return retB;
		}
    }

    @Override
    public void run() {
        // Resets session state before connecting: the router cache, last Showtime state and
        // activation count. It re-arms the wan show, vendor and profile reads and empties the wan
        // show, condition, bit and statistics results, then runs initSocket on this thread.
        DslDataRouter.clearCache();
		commander.lastConnected = false;
		wanShowPoller.pending = true;
		dslamPoller.pending = true;
		activeTimes = 0;
		modePoller.pending = true;
        wanShowPoller.onStop();
        conditionPoller.onStop();
        channelBitsPoller.onStop();
        statsPoller.onStop();
        initSocket();
    }

    /**
     * Base for the pollers: run() calls runOnce until the thread is interrupted and calls onStop
     * on the way out. An InterruptedException ends the loop, while an IOException is logged and
     * the loop continues. intervalMs is 2000 unless a subclass sets it.
     */
    abstract class ModemPoller implements Runnable {
		public Thread thread = null;
		protected String tag = "BroadcomModemAbstrace";
        protected long intervalMs = 2000;
		long lastRunTime = 0;
		ArrayList<Map<String, Object>> statsMaps = new ArrayList<Map<String, Object>>();
		ArrayList<Bundle> bundles = new ArrayList<Bundle>();


        /**
         * These helpers post at once, without the 500 ms delay of PhyServer.sendMessage.
         */
        protected void sendMessage(int what) {
			if (handler != null) {
				Message msg = handler.obtainMessage(what);
				handler.sendMessage(msg);
			}
		}

		protected void sendMessageWithArgs(int what, int arg1, int arg2, Object data) {
			if (handler != null) {
				Message msg = handler.obtainMessage(what, data);
				handler.sendMessage(msg);
		
			}
		}

		protected void sendMessageWithObject(int what, Object data) {
			if (handler != null) {
				Message msg = handler.obtainMessage(what, data);
				handler.sendMessage(msg);
		
			}
		}

		/**
		 * Runs one polling step.
		 */
		public abstract void runOnce() throws IOException, InterruptedException;

		/**
		 * Only interrupts; it does not wait, so onStop runs later on the poller's own thread.
		 * Always returns true.
		 */
		public boolean stopThread() {
			XdslLog.logInfo(tag, tag + "::StopThisThread as below");
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			return true;
		}

		protected void onStop() {
		}

		public ArrayList<Bundle> getBundles() {
			return bundles;
		}

		public boolean isRunning() {
			return (thread != null && thread.isAlive());
		}

		/**
		 * Sleeps so that at least intervalMs pass between the ends of successive calls: with
		 * intervalMs 2000 and 500 ms since the last call, it sleeps 1500 ms. The first call does
		 * not sleep, since lastRunTime starts at 0. Thread.sleep also throws when interrupted
		 * while sleeping.
		 */
		protected void throttle() throws InterruptedException {
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}

			long currTime = new Date().getTime();
			long intervalInc = currTime - lastRunTime;

			if (intervalInc < intervalMs) {
				Thread.sleep(intervalMs - intervalInc);
			}

			lastRunTime = new Date().getTime();

			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
		}

		/**
		 * Starts a thread named after tag only when none is alive, and returns the current thread
		 * either way; the printed Exception only logs the calling stack.
		 */
		public Thread startThread() {
			XdslLog.logInfo(tag, tag + "::runAsThread");
			new Exception().printStackTrace();
			if (!isRunning()) {
				thread = new Thread(this, tag);
				thread.start();
			}
			return thread;
		}

		@Override
		public void run() {
			XdslLog.logError(tag, tag + "is Startings now");
			// The loop condition and the inner check both read the interrupt flag; either way out
			// reaches onStop exactly once.
			while (!Thread.currentThread().isInterrupted()) {
				try {
					if (Thread.currentThread().isInterrupted()) {
						XdslLog.logInfo(tag, tag + "::run isInterrupted，退出");
						onStop();
						return;
					} else {
						XdslLog.logInfo(tag, tag + "::runOnce");
						runOnce();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					XdslLog.logInfo(tag, tag + "::run 收到中止线程的信号，退出");
					onStop();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					XdslLog.logInfo(tag, tag + "::run 异常 " + e.getMessage());
				}
			}
			onStop();
			XdslLog.logInfo(tag, tag + "::run 执行完毕，退出");
		}
	}

}
