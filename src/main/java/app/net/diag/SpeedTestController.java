/*
 * Drives a speed test on an external module over BluetoothChannel and turns the module's replies
 * into UI callbacks. Most outgoing orders are JSON shaped as {"param": {...}}, framed by
 * CommandOrder and sent with sendCommand under TIMEOUT_MS, and a timeout is reported to the UI as
 * code 225. Incoming frames reach ProtocolNotifyListener, which forwards them to the
 * ProtocolListener. The ProtocolResponseHandler given to that listener switches on the frame code
 * and calls the UICallback. The callback, the instance and the region code are static, so the most
 * recently constructed controller's callback serves every report.
 */
package app.net.diag;

import net.renvatec.command.CommandOrder;
import app.comm.FrameListener;
import app.bluetooth.BluetoothChannel;
import com.ralvivan.support.util.SenterLog;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;

import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.speedtestsdk.bean.netconfig.DhcpNetConfig;
import com.ralvivan.speedtestsdk.bean.netconfig.PppoeConfig;
import com.ralvivan.speedtestsdk.bean.netconfig.StaticIpConfig;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.CommandDispatcher;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeoutException;


import org.json.JSONException;
import org.json.JSONObject;

/*
 * 管理测速过程。
 */
public class SpeedTestController implements SpeedTestControl {

	private static String TAG = "SpeedManager11x";// 测速的LOG_TAG
	private static SpeedTestOpenApi.UICallback uiCallback = null;// 用于与界面交互的监听
	private ProtocolListener protocol = null;
	/**
	 * Static so the static ProtocolResponseHandler can answer a -63 frame with queryCurrentTime;
	 * each constructor call replaces it.
	 */
	private static SpeedTestController instance;// 为方便获取
	/**
	 * Set to the step of a -87 frame; stopSpeedTest refuses to send while it is still -1.
	 */
	public static int regionCode = -1;// 模块区域号，-1 表示尚未收到
	private static final int TIMEOUT_MS = 40000;// 测速操作约定的超时时间。
	private static boolean powerOffPending;// 为 true 时，下一次测速结果通知按断电确认上报。

	/**
	 * The listener installed by init reads the protocol field on each frame, so it forwards to the
	 * value assigned just after init.
	 */
	public SpeedTestController(ProtocolListener protocol, SpeedTestOpenApi.UICallback callback) {
		init();
		this.protocol = protocol;
		protocol.setCallback(new ProtocolResponseHandler());
		uiCallback = callback;
		instance = this;
	}

	@Override
	public void init() {
		// Each construction installs a fresh ProtocolNotifyListener on the channel through the
		// static setter.
		BluetoothChannel.setNotifyListener(new ProtocolNotifyListener());
	}

	@Override
	public boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean argSpeedTestBean) {
		// 向具体实现发送指令
		JSONObject jsonParm = new JSONObject();
		JSONObject jsonObjectRoot = new JSONObject();
		try {
			try {
				// A JSON object order becomes param as is, e.g. {"a":1} gives {"param":{"a":1}}.
				// Any other text goes into the still-empty jsonParm, e.g. abc gives
				// {"param":{"zjparam":"abc"}}.
				jsonParm = new JSONObject(argSpeedTestBean.speedTestOrder);
			} catch (JSONException e) {
				e.printStackTrace();
				// 指令内容不是 JSON 时原样放入 zjparam
				jsonParm.put("zjparam", argSpeedTestBean.speedTestOrder);
			}
			jsonObjectRoot.put("param", jsonParm);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 以 JSON 字符串作为指令内容发送。
		byte[] bytes = CommandOrder.StartSpeedTest.build(jsonObjectRoot.toString());
		try {
			// Blocks up to TIMEOUT_MS; a timeout reaches the UI as code 225, and an I/O error
			// returns false.
			BluetoothChannel.sendCommand(bytes, TIMEOUT_MS);

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (TimeoutException e) {
			e.printStackTrace();
			uiCallback.ReportTest(225, "通讯超时");
		}
		// True is returned once the order was sent.
		return true;
	}

	@Override
	public boolean setNetworkParam(SpeedTestOpenApi.Netconfigurate netconfigurate) {
		JSONObject jsonObjectRoot = new JSONObject();
		JSONObject jsonObjectParam = new JSONObject();
		boolean retValue = false;
		try {
			// Maps the config subtype to a networkMode string plus its fields, e.g. a PppoeConfig
			// gives {"param":{"networkMode":"0xC3","pppoeName":user,"pppoePassword":password}}. An
			// unrecognised or null config leaves param empty, but the order is still sent.
			if (netconfigurate instanceof DhcpNetConfig) {
				jsonObjectParam.put("networkMode", "0xC2");
				retValue = true;
			} else if (netconfigurate instanceof PppoeConfig) {
				jsonObjectParam.put("networkMode", "0xC3");
				jsonObjectParam.put("pppoeName", ((PppoeConfig) netconfigurate).user);
				jsonObjectParam.put("pppoePassword", ((PppoeConfig) netconfigurate).password);
				retValue = true;
			} else if (netconfigurate instanceof StaticIpConfig) {
				jsonObjectParam.put("networkMode", "0xC1");
				jsonObjectParam.put("staticIp", ((StaticIpConfig) netconfigurate).ip);
				jsonObjectParam.put("staticMask", ((StaticIpConfig) netconfigurate).mask);
				jsonObjectParam.put("staticGateway", ((StaticIpConfig) netconfigurate).gateway);
				jsonObjectParam.put("staticDns", ((StaticIpConfig) netconfigurate).dns);
				retValue = true;
			} else {
				retValue = false;
			}
			jsonObjectRoot.put("param", jsonObjectParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 构建协议格式
		byte[] bytes = CommandOrder.SetNetworkParamOrder.build(jsonObjectRoot.toString());
		// 发送
		try {
			BluetoothChannel.sendCommand(bytes, TIMEOUT_MS);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
			uiCallback.ReportTest(225, "通讯超时");
		}
		// True only when the config type was recognised; I/O errors and timeouts don't change it.
		return retValue;
	}

	@Override
	public boolean sendJsonParam(JSONObject object) {
		// Sends nothing and reports failure for any object.
		return false;
	}

	@Override
	public void sendSuperModuleUpdate() {
		// The update order carries no JSON body. Only a timeout reaches the UI, as code 225; an
		// I/O error is only printed.
		byte[] bytes = CommandOrder.SuperModulUpdateOrder.build();
		try {
			BluetoothChannel.sendCommand(bytes, TIMEOUT_MS);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
			uiCallback.ReportTest(225, "通讯超时");
		}
	}

	@Override
	public void resetSpeedTest() {
	}

	@Override
	public void queryCurrentTime() {
		JSONObject jsonParm = new JSONObject();
		Date now = new Date();
		// The device's local time as 14 digits, from year down to seconds, sent as param.time.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String time = simpleDateFormat.format(now);
		JSONObject jsonObjectRoot = new JSONObject();
		try {
			jsonParm.put("time", time);
			jsonObjectRoot.put("param", jsonParm);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		byte[] bytes = CommandOrder.GetCurrentTimeOrder.build(jsonObjectRoot.toString());
		try {
			// Uses write rather than sendCommand, so it waits for no reply and no timeout can be
			// reported. dispatch calls this when the module sends a -63 frame.
			BluetoothChannel.write(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	/**
	 * 测速功能 停止探测 指令接口
	 * 
	 * **/
	public boolean stopSpeedTest() {
		// No -87 frame has set a region yet, so code 226 goes to the UI and no order is sent.
		if (regionCode == -1) {
			uiCallback.ReportTest(226, "协议未获有效匹配");
			return false;
		}
		// 区域号为 310000 时不发送停止指令
		if (regionCode == 310000) {
			return false;
		}
		byte[] bytes = CommandOrder.StopSpeedTestOrder.build();
		try {
			BluetoothChannel.sendCommand(bytes, TIMEOUT_MS);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
			uiCallback.ReportTest(225, "通讯超时");
		}
		// True once the send was attempted, even after an I/O error or a timeout.
		return true;
	}

	/**
	 * 仅负责内容传递。
	 */
	private class ProtocolNotifyListener implements FrameListener {
		ProtocolNotifyListener() {
		}

		@Override
		public void onNotify(int step, int progress, int argSourceCode, Object object) {
			// Passes each frame on unchanged to whatever ProtocolListener the field holds at call
			// time.
			protocol.onNotify(step, progress, argSourceCode, object);
		}
	}

	/**
	 * Static, so it reaches the UI only through the static uiCallback and instance. Cases ending
	 * in break fall through to the read-state reset at the bottom; cases that return skip it.
	 */
	private static class ProtocolResponseHandler extends ProtocolCallback {
		@Override
		public void dispatch(int code, int step, int result, Object argObj) {
			SenterLog.debug(TAG, "Speed~~~~~~~~~~~~~~");
			// The cast folds the code into a signed byte, e.g. 0xA6 (166) matches case -90 and
			// 0xA8 (168) matches case -88.
			switch ((byte) code) {
				case -90:
					if (null == uiCallback) {
						return;
					}
					// Step 1 reports 114 with no text. Any other step reports 115, with specific
					// text for steps 17, 18 and 19 and generic text otherwise.
					switch (step) {
						case 1:
							uiCallback.ReportTest(114, null);
							break;
						case 19:
							uiCallback.ReportTest(115, "参数配置有误");
							break;
						case 17:
							uiCallback.ReportTest(115, "用户名密码错误");
							break;
						case 18:
							uiCallback.ReportTest(115, "网络不通");
							break;
						default:
							uiCallback.ReportTest(115, "网络配置失败");
					}
					break;
				case 46:
					if (null == uiCallback) {
						return;
					}
					// These cases return, so they reset the read state themselves before
					// reporting. The step is sent as text, e.g. step 3 sends "3".
					BluetoothChannel.resetReadState();
					uiCallback.ReportTest(17, "" + step);
					return;
				case 62:
					if (null == uiCallback) {
						return;
					}
					BluetoothChannel.resetReadState();
					// Text is the step formatted by CommandDispatcher.ByteUtils.bytesToHex, a dash, then the
					// result.
					uiCallback.ReportTest(227, "" + CommandDispatcher.ByteUtils.bytesToHex((byte) step) + "-" + result);
					return;
				case -88:
					if (null == uiCallback) {
						return;
					}
					// The flag is cleared before reporting, so only one -88 frame counts as the
					// power-off confirmation. Otherwise argObj must be a SpeedTestResultBean,
					// which is reported under the fixed code 168.
					if (powerOffPending) {// 正在关闭电源。
						powerOffPending = false;
						uiCallback.powerOffReport();
					} else {
						SpeedTestResultBean resultBean = (SpeedTestResultBean) argObj;
						SpeedTestOpenApi.SpeedTestResult speedTestResult = resultBean.toSpeedTestResult(resultBean);
						uiCallback.speedTestResultReport(168, speedTestResult);
					}
					break;
				case 12:
					// Unlike the other cases, a missing callback breaks rather than returns, so
					// the read state is still reset.
					if (null == uiCallback) {
						break;
					}
					SpeedTestResultBean resultBean = (SpeedTestResultBean) argObj;
					com.ralvivan.support.openapi.SpeedTestOpenApi.SpeedTestResult speedTestResult = resultBean.toSpeedTestResult(resultBean);
					// The frame's step is passed as the report code, unlike -88, which always uses
					// 168.
					uiCallback.speedTestResultReport(step, speedTestResult);
					SenterLog.debug(TAG, "准备发到界面的数据--》" + speedTestResult.speedResult);
					SenterLog.debug(TAG, "准备发到界面的数据--》" + resultBean.getPrimaryText() + ";" + resultBean.getSecondaryText());
					// Step 0 returns here and skips the read-state reset that other steps get.
					if (step == 0) {
						return;
					}
					break;
				case -63:
					instance.queryCurrentTime();
					break;
				case -87: // 获取区域码
					if (null == uiCallback) {
						return;
					}
					// Stored before reporting, so stopSpeedTest sees it. argObj must be a
					// SpeedModuleParser.SpeedModuleInfo.
					regionCode = step;// 设置当前区域号
					uiCallback.speedModulePropertyReport((SpeedModuleParser.SpeedModuleInfo) argObj);
					SenterLog.info(TAG, "收到区域号：" + regionCode);
					return;
				case -31:
					// Reports code 225, as a send timeout does, but with its own text, and returns
					// without resetting the read state.
					uiCallback.ReportTest(225, "模块超时未响应");
					return;
				default:
					// Unlisted codes are ignored and leave the read state untouched.
					return;
			}
			// 以 break 结束的分支最后复位读取状态
			BluetoothChannel.resetReadState();
		}
	}
}
