/*
 * Parses a region-specific JSON speed-test result and formats its speeds, account details and
 * platform error codes as display text. processResult must get a non-empty result string before
 * any other call, because every formatting method and getCode reads the parsedResult it sets.
 * Speeds are doubles shown only when above zero, each passed through NetTool.convertSpeedF with a
 * factor of 1024 and printed with two decimals. Type 1 gives final figures, type 0 live figures,
 * type 19 a platform error, and a few other types map to string resources. The Context is a static
 * field set by the constructor.
 */
package com.ralvivan.speedtest.banana.SpeedTest.format;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.support.openapi.SpeedTestOpenApi.SpeedTestResult;
import com.ralvivan.support.util.JsonUtils;

/**
 * 辽宁移动
 */
public class LiaoNingCmccHandler extends RegionControl {
	private static final String REGION_NAME = "RegionLiaoNingCMCC";

	public LiaoNingCmccHandler(Context appContext) {
		context = appContext;
		// Sets the inherited RETRY_COUNT to 30 for this handler.
		RETRY_COUNT = 30;
	}

	static Context context;
	/**
	 * Last successfully parsed result; stays null until a non-empty string is parsed and is kept
	 * when later input is empty.
	 */
	private LiaoNingCmccResult parsedResult = null;

	@Override
	public SpeedTestResult processResult(SpeedTestResult spdResult) {
		// speedResult must be non-null since equals is called on it; empty input returns the
		// previous parsedResult unchanged.
		if (!spdResult.speedResult.equals(""))
			parsedResult = JsonUtils.fromJson(spdResult.speedResult, LiaoNingCmccResult.class);
		return parsedResult;
	}

	@Override
	public String getVendorName() {
		return null;
	}

	@Override
	public String formatResult(int type, SpeedTestResult spdResult) {
		String formatResult = "";
		if (type == 1) {
			// A missing key leaves the value at zero, which suppresses the block, so an absent
			// download speed yields an empty string.
			if (parsedResult.downloadSpeed > 0) {
				// Layout is label, CRLF, the value with two decimals, CRLF, then Mbps on its own
				// line; the conversion always targets Mbps, not a caller-chosen unit.
				formatResult += context.getString(R.string.key_downLoadSpeed) + "\r\n"
						+ String.format("%.2f", NetTool.convertSpeedF("Mbps", (float) parsedResult.downloadSpeed, 1024))
						+ "\r\n" + "Mbps";
			}
		} else if (type == 0) {
			// Type 0 shows the running average speed instead of the final download figure.
			if (parsedResult.avgSpeed > 0) {
				formatResult += context.getString(R.string.key_avg_speed) + "\r\n"
						+ String.format("%.2f", NetTool.convertSpeedF("Mbps", (float) parsedResult.avgSpeed, 1024))
						+ "\r\n" + "Mbps";
			}
		}
		return formatResult;
	}

	@Override
	public String formatResultWithSuffix(int type, SpeedTestResult spdResult, String capacityUnit) {
		String result_info = "";
		if (type == 4) {
			result_info = context.getString(R.string.key_net_break);
		} else if (type == 3) {
			result_info = context.getString(R.string.key_speedtest_url_err);
		} else if (type == 168) {
			result_info = context.getString(R.string.key_speedtest_initiative_stop);
		} else if (type == 2) {
			result_info = context.getString(R.string.key_net_channel_not_create);
		} else if (type == 19) {
			int ec = parsedResult.errorCode;
			if (ec == 1) {
				result_info = "平台交互异常";
			} else if (ec == 2) {
				result_info = "未知账号";
			} else if (ec == 3) {
				result_info = "上传结果失败";
			} else {
				result_info = "未定义平台异常";
			}
		} else if (type == 0) {
			// Only this live-speed case uses the caller's capacityUnit; every other speed in this
			// class is converted to Mbps.
			result_info = String.format("%.2f", NetTool.convertSpeedF(capacityUnit, (float) parsedResult.currentSpeed, 1024));
		} else if (type == 1) {
			// Each line below starts with CRLF and is added only when its text is non-null and
			// non-empty or its number is above zero, so missing fields leave no blank lines.
			result_info = "测速结束";
			if (parsedResult.clientIp != null && !"".equals(parsedResult.clientIp)) {
				result_info += "\r\n用户的IP：" + parsedResult.clientIp;
			}
			if (parsedResult.broadbandAccount != null && !"".equals(parsedResult.broadbandAccount)) {
				result_info += "\r\n宽带帐号：" + parsedResult.broadbandAccount;
			}
			if (parsedResult.serialNo != null && !"".equals(parsedResult.serialNo)) {
				result_info += "\r\n测速序列号：" + parsedResult.serialNo;
			}
			if (parsedResult.clientLocation != null && !"".equals(parsedResult.clientLocation)) {
				result_info += "\r\n用户归属地：" + parsedResult.clientLocation;
			}
			if (parsedResult.bandWidth != null && !"".equals(parsedResult.bandWidth)) {
				result_info += "\r\n签约带宽：" + parsedResult.bandWidth;
			}
			if (parsedResult.bdCodeRange != null && !"".equals(parsedResult.bdCodeRange)){
				result_info += "\r\n带宽范围：" + parsedResult.bdCodeRange;
			}
			if (parsedResult.reachState != null && !"".equals(parsedResult.reachState)) {
				result_info += "\r\n达标状态：" + parsedResult.reachState;
			}
			if (parsedResult.downloadSpeed > 0){
				result_info += "\r\n下行速率：" + String.format("%.2f", NetTool.convertSpeedF("Mbps", (float) parsedResult.downloadSpeed, 1024)) + "Mbps";
			}
			if (parsedResult.downloadPeakSpeed > 0) {
				result_info += "\r\n下行最大：" + String.format("%.2f", NetTool.convertSpeedF("Mbps", (float) parsedResult.downloadPeakSpeed, 1024)) + "Mbps";
			}
			if (parsedResult.uploadSpeed > 0){
				result_info += "\r\n上行速率：" + String.format("%.2f", NetTool.convertSpeedF("Mbps", (float) parsedResult.uploadSpeed, 1024)) + "Mbps";
			}
			if (parsedResult.uploadPeakSpeed > 0) {
				result_info += "\r\n上行最大：" + String.format("%.2f", NetTool.convertSpeedF("Mbps", (float) parsedResult.uploadPeakSpeed, 1024)) + "Mbps";
			}
		}
		return result_info;

	}

	@Override
	public int getCode() {
		// Comes from the JSON key currentSpeedTestMethod, so processResult must have parsed a
		// result first.
		return parsedResult.speedTestMethod;
	}

	@Override
	public String formatSummary(int type, SpeedTestResult spdResult) {
		String formatSummary = "";
		if (type == 1) {
			// Upload mirror of formatResult for type 1; for type 0 it shows maxSpeed where
			// formatResult shows avgSpeed.
			if (parsedResult.uploadSpeed > 0) {
				formatSummary += context.getString(R.string.upLoadSpeed) + "\r\n"
						+ String.format("%.2f", NetTool.convertSpeedF("Mbps", (float) parsedResult.uploadSpeed, 1024))
						+ "\r\n" + "Mbps";
			}
		} else if (type == 0) {
			if (parsedResult.maxSpeed > 0) {
				formatSummary += context.getString(R.string.key_max_speed) + "\r\n"
						+ String.format("%.2f", NetTool.convertSpeedF("Mbps", (float) parsedResult.maxSpeed, 1024))
						+ "\r\n" + "Mbps";
			}
		}
		return formatSummary;
	}

	/**
	 * Gson target for this region's JSON; absent keys leave strings null and numbers zero, which
	 * the formatters treat as "do not show".
	 */
	public class LiaoNingCmccResult extends SpeedTestResult {
		/**
		 * The value is filled from either the bandWidth or the downloadBandWidth key.
		 */
		@SerializedName(value = "bandWidth", alternate = "downloadBandWidth")
		String bandWidth; // 签约带宽
		@SerializedName(value = "broadbandAccount")
		String broadbandAccount; // 宽带帐号
		@SerializedName(value = "serialNo")
		String serialNo; // 序列号
		@SerializedName(value = "clientLocation")
		String clientLocation; // 用户归属地
		@SerializedName(value = "clientIp")
		String clientIp; // client ip
		/**
		 * Read only for type 19 in formatResultWithSuffix.
		 */
		@SerializedName(value = "errorCode")
		int errorCode;
		@SerializedName(value = "uploadSpeed")
		double uploadSpeed;
		@SerializedName(value = "uploadPeakSpeed")
		double uploadPeakSpeed;
		@SerializedName(value = "downloadSpeed")
		double downloadSpeed;
		@SerializedName(value = "downloadPeakSpeed")
		double downloadPeakSpeed;
		@SerializedName(value = "bdCodeRange")
		String bdCodeRange;
		@SerializedName(value = "reachState")
		String reachState;
		@SerializedName(value = "currentSpeedTestMethod")
		private int speedTestMethod = 0;
		@SerializedName(value = "currentSpeed")
		private double currentSpeed = 0.0;
		@SerializedName(value = "avgSpeed")
		private double avgSpeed = 0.0;
		@SerializedName(value = "maxSpeed")
		private double maxSpeed = 0.0;

	}
}
