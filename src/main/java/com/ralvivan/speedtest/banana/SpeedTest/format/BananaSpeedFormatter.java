/*
 * Turns speed-test results, whose speedResult field holds JSON, into display text as one
 * RegionControl subclass. processResult parses that JSON into the private ResultDetail and keeps
 * it in lastResult. formatResult and formatSummary read lastResult, so processResult must run
 * before them to show anything. formatResultWithSuffix parses src on its own and picks its text by
 * the codeTemp value. The Context sits in a static field, so each new instance replaces the one
 * every instance uses.
 */
package com.ralvivan.speedtest.banana.SpeedTest.format;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.support.openapi.SpeedTestOpenApi.SpeedTestResult;
import com.ralvivan.support.util.JsonUtils;

import java.util.HashMap;
import java.util.Locale;

public class BananaSpeedFormatter extends RegionControl {
	/**
	 * Maps codeNum values to text for the codeTemp 19 branch. Only "0" and "1" are filled, so any
	 * other code yields null from get, which prints as "null" after the semicolon.
	 */
	private HashMap<String, String> messages = new HashMap<String, String>();
	private static final String REGION_TAG = "RegionSampleCarrier";
	 static Context context;
	public BananaSpeedFormatter(Context appContext) {
		context = appContext;
		messages.put("0", "获取测速地址成功 ");
		messages.put("1", "测速地址异常(主备测速地址均异常）");
	}

	/**
	 * Written only by processResult and read by formatResult and formatSummary.
	 */
	ResultDetail lastResult;

	private class ResultDetail extends SpeedTestResult {

		@SerializedName("downPeakSpeed")
		private double peakSpeed = 0;// 峰值速率

		@SerializedName("downAvgSpeed")
		private double avgSpeed = 0;// 平均速率

		@SerializedName("currentSpeed")
		private double currentSpeed = 0;// 实时速率

		/**
		 * Gson fills this from either the "codeNum" or the "CodeNum" key.
		 */
		@SerializedName(value = "codeNum", alternate = "CodeNum")
		private String codeNum = "";

		@SerializedName("identify")
		private String identify = "";

		@SerializedName("name")
		private String name = "";
		@SerializedName("communicationCode")
		private String communicationCode = "";

		public String getCodeNum() {
			return codeNum;
		}

		public void setCurrentSpeed(double currentSpeed) {
			this.currentSpeed = currentSpeed;
		}
		
		public void setCodeNum(String codeNum) {
			this.codeNum = codeNum;
		}

		public String getCommunicationCode() {
			return communicationCode;
		}

		public void setAvgSpeed(double avgSpeed) {
			this.avgSpeed = avgSpeed;
		}
		
		public void setCommunicationCode(String communicationCode) {
			this.communicationCode = communicationCode;
		}

		public double getCurrentSpeed() {
			return currentSpeed;
		}

		public void setPeakSpeed(double peakSpeed) {
			this.peakSpeed = peakSpeed;
		}

		public void setIdentify(String identify) {
			this.identify = identify;
		}

		public double getAvgSpeed() {
			return avgSpeed;
		}

		public void setName(String name) {
			this.name = name;
		}

		public double getPeakSpeed() {
			return peakSpeed;
		}

	

		public String getIdentify() {
			return identify;
		}


		public String getName() {
			return name;
		}
	}

	@Override
	public String getVendorName() {
		return null;
	}

	@Override
	public SpeedTestResult processResult(SpeedTestResult src) {
		// Replaces lastResult on every call and returns that same object.
		lastResult = JsonUtils.fromJson(src.speedResult, ResultDetail.class);
		return lastResult;
	}

	@Override
	public String formatResult(int codeTemp, SpeedTestResult src) {
		String strBuffer = "";
		try {
			double avgspeed = lastResult.getAvgSpeed();
			if (avgspeed != 0) {
				// Locale.ENGLISH keeps a dot as the decimal separator on any device, so a
				// converted 12.5 prints as "12.50 Mbps". A zero average leaves the result empty.
				strBuffer = context.getString(R.string.key_avg_speed)
						+ "\r\n" + String.format(Locale.ENGLISH, "%.2f Mbps",
								NetTool.convertSpeedF("Mbps", (float) avgspeed,
										1024));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return strBuffer;
	}

	@Override
	public String formatResultWithSuffix(int codeTemp, SpeedTestResult src,
			String suffix) {
		// Starts from a default-built detail so that an empty speedResult still reaches the
		// branches below with zero speeds and empty strings.
		ResultDetail detail = new ResultDetail();
		if (!"".equals(src.speedResult)) {
			detail = JsonUtils.fromJson(src.speedResult, ResultDetail.class);
		}

		String strBuffer = "";

		// Codes 4, 3, 168 and 2 return a fixed string resource and never read detail.
		if (codeTemp == 4) {
			strBuffer = context.getString(R.string.key_net_break);
		} else if (codeTemp == 3) {
			strBuffer = context.getString(R.string.key_speedtest_url_err);
		} else if (codeTemp == 168) {
			strBuffer = context
					.getString(R.string.key_speedtest_initiative_stop);
		} else if (codeTemp == 2) {
			strBuffer = context
					.getString(R.string.key_net_channel_not_create);
		} else if (codeTemp == 1) {
			double avgspeed = detail.getAvgSpeed();
			double peakspeed = detail.getPeakSpeed();
			String communicationCode = detail.getCommunicationCode();// 上传服务器返回的字段
			String name = detail.getName();
			String identify = detail.getIdentify();
			// Code 1 builds a report with one line per item, separated by CRLF. It adds the
			// header, then identify, name, average, peak and upload status, each only when
			// non-empty or non-zero.
			strBuffer = context.getString(R.string.key_testover) + "\r\n";

			if (!"".equals(identify)) {
				strBuffer = strBuffer + "记录编号" + ":" + identify + "\r\n";
			}
			if (!"".equals(name)) {
				strBuffer = strBuffer + "用户帐号" + ":" + name + "\r\n";
			}
			// suffix is both the unit passed to convertSpeedF and the label printed after the
			// number, so the two always match, e.g. suffix "Mbps" gives "12.50 Mbps".
			if (avgspeed != 0) {
				strBuffer = strBuffer
						+ context.getString(R.string.key_avg_speed)
						+ String.format(
								Locale.ENGLISH,
								"%.2f " + suffix,
								NetTool.convertSpeedF(suffix, (float) avgspeed,
										1024)) + "\r\n";
			}

			if (peakspeed != 0) {
				strBuffer = strBuffer
						+ context.getString(R.string.key_max_speed)
						+ String.format(
								Locale.ENGLISH,
								"%.2f " + suffix,
								NetTool.convertSpeedF(suffix, (float) peakspeed,
										1024)) + "\r\n";
			}

			// A communicationCode of "0" prints the success line; any other non-empty value prints
			// the failure line.
			if (!"".equals(communicationCode)) {
				if ("0".equals(communicationCode)) {
					strBuffer = strBuffer + "上传服务器成功" + "\r\n";
				} else {
					strBuffer = strBuffer + "上传服务器失败" + "\r\n";
				}
			}

		} else if (0 == codeTemp) {// 返回的当前速率
			// Returns only the converted number with no unit or label, e.g. "3.20".
			double realspeed = detail.getCurrentSpeed();
			strBuffer = String.format(Locale.ENGLISH, "%.2f",
					NetTool.convertSpeedF(suffix, (float) realspeed, 1024));
		} else if (5 == codeTemp) {// json解析错误
			strBuffer = "JSON错误" + src;
		} else if (19 == codeTemp) {// 其它出错状态
			// For code 19 the text depends on communicationCode. "0" with a codeNum shows the code
			// plus its messages entry; "0" without one shows a fixed placeholder. "1" and "-1"
			// show fixed text, and any other value leaves the result empty.
			String codeNum = detail.getCodeNum();
			String comCode = detail.getCommunicationCode();
			if (!"".equals(comCode)) {
				if ("0".equals(comCode)) {
					if (!"".equals(codeNum)) {
						strBuffer = "平台交互正常返回结果：" + codeNum + ";"
								+ messages.get(codeNum);
					} else {
						strBuffer = "解析CodeNum";
					}
	
				} else if("1".equals(comCode)){
					strBuffer = "平台交互失败：result = 1";
				}else if("-1".equals(comCode)){
					strBuffer = "平台交互接口异常：result = -1";
				}
			}
		}
		return strBuffer;
	}

	@Override
	public int getCode() {
		return 0;
	}

	@Override
	public String formatSummary(int codeTemp, SpeedTestResult src) {
		String strBuffer = "";
		try {
			double peakspeed = lastResult.getPeakSpeed();
			if (peakspeed != 0) {
				strBuffer = context.getString(R.string.key_max_speed)
						+ "\r\n" + String.format(Locale.ENGLISH, "%.2f Mbps",
								NetTool.convertSpeedF("Mbps", (float) peakspeed,
										1024));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return strBuffer;
	}
}
