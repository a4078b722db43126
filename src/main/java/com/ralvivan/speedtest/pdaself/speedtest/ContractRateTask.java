/*
 * Runs a contract-bandwidth download test and reports its progress and result. parseConfig stores
 * the listener and JSON config and calls requestRate, which asks the platform on the shared
 * executor for the contract rate and a download path, then starts a download against that single
 * URL. The callback in start turns each progress tick into display text on the shared statusInfo.
 * On completion it fills resultRecord, uploads it through uploadResults and reports the final
 * text. Platform, download and upload outcomes all reach the same ProgressListener as numeric
 * codes with a message.
 */
package com.ralvivan.speedtest.pdaself.speedtest;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.SpeedTestApplication;
import com.ralvivan.speedtest.pdaself.PdaDeviceTool;
import com.ralvivan.speedtest.pdaself.result.SpeedResult;
import com.ralvivan.speedtest.pdaself.result.TestResult;
import com.ralvivan.speedtest.pdaself.task.BaseSpeedTest;
import com.ralvivan.speedtest.pdaself.task.ProgressListener;
import com.ralvivan.speedtest.pdaself.task.SpeedCodes;
import com.ralvivan.speedtest.pdaself.task.SpeedController;
import com.ralvivan.speedtest.pdaself.task.TestParams;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.support.util.Endpoints;
import com.ralvivan.support.util.JsonUtils;
import app.logger.Logger;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合同带宽测试
 */
public class ContractRateTask extends BaseSpeedTest implements
		SpeedController {
	/**
	 * Log tag passed to every Logger call in this class.
	 */
	private static String TAG = "ContractRate";

	/**
	 * Set by reset; the next download callback consumes it, clears it and reports code 168 instead
	 * of the code it received.
	 */
	private boolean stopRequested;

	/**
	 * Assigned in parseConfig; every result path calls it, so parseConfig must run before
	 * requestRate or start.
	 */
	private ProgressListener callback;

	// 本次流程的状态信息
	private TestResult statusInfo;

	// 测速结果数据
	private SpeedResult testResult;

	/**
	 * resultRecord is created here because the completion branch writes into it and
	 * buildReportText reads its percent.
	 */
	public ContractRateTask(Context context) {
		super(context);
		stopRequested = false;
		statusInfo = new TestResult();
		testResult = new SpeedResult();
		resultRecord = new ResultRecord();
	}

	// 协议回复
	public class ContractResponse implements Serializable {

		/**
		 * One shape parses both platform replies: requestRate reads download, speed and starttime,
		 * while code carries the status of either the rate request or the upload.
		 */
		@SerializedName("identify")
		private String identify;
		@SerializedName("speed")
		private String speed;
		@SerializedName("starttime")
		private String startTime;
		@SerializedName("download")
		private String download;
		@SerializedName("code")
		private String code;
	}

	// 测试记录入库
	public class ResultRecord {
		/**
		 * Serialized whole to JSON and appended to the upload URL, so these keys are what the
		 * platform receives.
		 */
		@SerializedName("name")
		private String name;
		@SerializedName("average")
		private String average;
		@SerializedName("ip")
		private String ip;
		@SerializedName("speed")
		private String speed;
		@SerializedName("startTime")
		private String startTime;
		@SerializedName("stopTime")
		private String stopTime;
		@SerializedName("maxSpeed")
		public String maxSpeed;
		@SerializedName("downfilelarge")
		public String downloadLarge;
		@SerializedName("percent")
		public String percent;
	}

	public class TextTriple implements Serializable {
		public String first;
		public String second;
		public String third;
	}

	/**
	 * Filled only when the rate response holds a download path; the summary, the report and the
	 * completion branch read its speed and startTime, so they assume that request succeeded first.
	 */
	private ContractResponse contractInfo;
	/**
	 * Sent as the info query of the rate request; its "name" is copied into the uploaded record.
	 */
	private JSONObject params;
	private ResultRecord resultRecord;

	// 产生测试报告
	@Override
	public String buildReportText(SpeedResult testResult) {
		// 平均速率
		final double avgSpeed = testResult.downAvgSpeed;
		// 最大速率
		final double maxSpeed = testResult.downMaxSpeed;
		// 业务带宽
		final String contractSpeed = contractInfo.speed;
		// percent is written in the completion branch just before this method runs there.
		final String percent = resultRecord.percent;
		// 提示信息
		String reportText = context.getString(R.string.key_testover);
		// 平均速率
		if (avgSpeed != 0) {
			// Each line appears only when its value is nonzero; speeds go through convertSpeedF
			// with base 1024 before two-decimal formatting.
			reportText += "\r\n"
					+context.getString(R.string.
					key_avg_speed)
					+ String.format(
							Locale.ENGLISH,
							"%.2f " + "Mbps",
							NetTool.convertSpeedF("Mbps", (float)avgSpeed, 1024));
		}
		// 最大速率
		if (maxSpeed != 0) {
			reportText += "\r\n"
					+context.getString(R.string.
					key_max_speed)
					+ String.format(
							Locale.ENGLISH,
							"%.2f " + "Mbps",
							NetTool.convertSpeedF("Mbps", (float)maxSpeed, 1024));
		}
		// 业务带宽
		if (!"".equals(contractSpeed)) {
			reportText += "\r\n"
					+context.getString(R.string.
					key_band) + contractSpeed;
		}
		// 测速合格率
		if (!"".equals(percent)) {
			// percent already ends with a space from its "%.2f " format, so 85 shows as "85.00
			// %".
			reportText += "\r\n测速合格率：" + percent + " %";
		}


		return reportText;
	}

	@Override
	public void reset() {
		// The flag is set before stopTest so the callback fired by the stop sees it and reports a
		// user stop.
		stopRequested = true;
		stopTest();
	}

	@Override
	public void start(final TestParams config) {
		startDownload(config,
				(int serviceCode, //执行结果(常量代码表)
				 final String serviceResponseCode, //服务器返回的应答码
				 final SpeedResult dataRate, //测试结果数据
				 List<com.ralvivan.speedtest.pdaself.result.SpeedReport> DownloadResult //下载任务的文件结果
				) -> {

					if (stopRequested == true) {
						stopRequested = false;
						// 用户主动停止
						serviceCode = 168;
					}

					if (serviceCode != 0) {
						// 测速结束或出错
						switch (serviceCode) {
							// Code 2 is rewritten to 10 and falls through, so the listener only
							// ever sees 10 for both.
							case 2:
								// 与 10 同样处理
								serviceCode = 10;
							case 10:
								// 任务测速结果上传
								try {
									if (params != null) {
										// A JSONException here leaves the name unchanged and the
										// upload still proceeds.
										resultRecord.name = params.getString("name");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								resultRecord.speed = contractInfo.speed;
								// An empty, null or bare "M" speed defaults to "1 M", so the band
								// below parses to 1.
								if (resultRecord.speed == null
										|| "".equals(resultRecord.speed) || "M".equals(resultRecord.speed)) {
									resultRecord.speed = "1 M";
								}
								resultRecord.startTime = contractInfo.startTime;
								Date d = new Date();
								SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
								resultRecord.stopTime = sdf
										.format(d);
								// Removes every "M" and trims, so "100 M" gives 100; any other
								// leftover text makes parseInt throw NumberFormatException.
								int band = Integer.parseInt(resultRecord.speed.replace("M", "").trim());
								// 本次下载数据量
								resultRecord.downloadLarge = testResult.downLoadByte /1024 + "KByte";
								// The average is divided by the band number, converted to Mbps and
								// multiplied by 100, giving the pass percentage.
								resultRecord.percent = String.format(
										Locale.ENGLISH, "%.2f ",
										NetTool.convertSpeedF("Mbps",
												testResult.downAvgSpeed / band, 1024) * 100);
								resultRecord.average = String.format(
										Locale.ENGLISH, "%.2f " + "Mbps",
										NetTool.convertSpeedF("Mbps",
												testResult.downAvgSpeed,1024));
								resultRecord.maxSpeed = String.format(
										Locale.ENGLISH, "%.2f " + "Mbps",
										NetTool.convertSpeedF("Mbps",
												testResult.downMaxSpeed,1024));
								resultRecord.ip = "";
								// The IP is filled from PdaDeviceTool.getPppIp only when
								// SpeedCodes.currentCode is 34; otherwise it stays empty.
								if (SpeedCodes.currentCode == 34) {
									resultRecord.ip = PdaDeviceTool.getPppIp();
								}
								// The upload runs asynchronously, so the final report below goes
								// out first and the upload's own 161 or 226 arrives later.
								uploadResults();

								statusInfo.downloadText = "";
								statusInfo.speedText = resultRecord.percent + "%";
								statusInfo.summary = "";
								statusInfo.detail = buildReportText(testResult);

								break;
							case 168:
								// 用户手动停止
								statusInfo.message =context
										.getString(R.string.
										key_speedtest_initiative_stop);
								statusInfo.detail = "";
								// Returns early so the stop is reported once and skips the shared
								// onProgress at the end.
								callback.onProgress(serviceCode,
										statusInfo, testResult);
								return;
							case 230:
								statusInfo.message = "服务器错误";
								statusInfo.detail = statusInfo.message;
								break;
							case 228:
								// 服务器不可达
								statusInfo.message = "测速服务器不可达";
								statusInfo.detail = statusInfo.message;
								break;
							case 227:
								statusInfo.message = context
										.getString(R.string.
										key_net_break);
								statusInfo.detail = statusInfo.message;
								break;
							case 229:
								statusInfo.message = context
										.getString(R.string.
										key_speedtest_url_err);
								statusInfo.detail = statusInfo.message;
								break;
							// Unmapped codes are shown as the prefix followed by the raw number.
							default:
								statusInfo.message = "错误" + serviceCode;
								statusInfo.detail = statusInfo.message;
								break;
						}
					} else {
						// 记录当前测试结果
						testResult = dataRate;
						String avg =  String.format(
								Locale.ENGLISH, "%.2f",
								NetTool.convertSpeedF("Mbps", dataRate.currentSpeed,1024));
						// 构造测试结果显示
						statusInfo.downloadText = buildDetail(testResult);
						// 设置瞬时速率(Mbps)
						statusInfo.speedText = avg;
						// 设置带宽信息
						statusInfo.summary = buildSummary(testResult);
					}
					// Sent once per callback, for progress ticks, completion and every error
					// except the user stop.
					callback.onProgress(serviceCode,
							statusInfo, testResult);
				}
		);
	}

	@Override
	public void parseConfig(@Nullable JSONObject jsonConfig,
			ProgressListener callback) {
		// 记录平台的回调机制
		this.callback = callback;
		// Stored before requestRate because the background task reads params.
		params = jsonConfig;
		requestRate();
	}

	@Override
	public boolean isValidUrl(String url) {
		// 始终返回false
		return false;
	}

	@Override
	public String buildSummary(SpeedResult testResult) {

		final String contractSpeed = contractInfo.speed;

		// 提示信息
		String infoText = "";
		// 业务带宽
		if (!"".equals(contractSpeed)) {
			infoText +=context
					.getString(R.string.
							key_downLoadBand)
					+ "\r\n "
					+ contractSpeed
					+ "\r\n\r\n";
		}
		return infoText;
	}

	@Override
	public String formatSpeed(String rate) {

		// Returns null for every input.
		return null;
	}

	public void uploadResults() {

		// Runs on the shared executor, so the listener is called from that thread.
		SpeedTestApplication.executor.execute(new Runnable() {

			@Override
			public void run() {
					// 获取该第三方的上传服务器的地址uploadUrl
					String uploadUrl = Endpoints.url("http://speedtest-platform.example:8091")
							+ "/speedfile/services/contractrate/results/insert/?info="
							+ JsonUtils.toJson(resultRecord);
					// The record is appended as JSON text directly after "info=".
					Logger.logObject(TAG, uploadUrl);
					String descMsg = null;
					try {
						descMsg = SpeedTestApplication.pdaSelfManager
								.request(uploadUrl, null, null);
						Logger.logObject(TAG, "response = "+descMsg);
						// A null or empty reply, or one without "code", gives the generic failure
						// text. Code "1" reports success as 161. Codes 421 to 425 get specific
						// messages, and any other code leaves the message empty; all of these
						// non-success cases end in 226.
						if (descMsg != null) {
							if ("".equals(descMsg)) {
								descMsg = "上传服务器失败";
							} else if (!descMsg.contains("code")) {
								descMsg = "上传服务器失败";
							} else {
								ContractResponse response = JsonUtils
										.fromJson(descMsg, ContractResponse.class);
								descMsg = "";
								if (response.code.equals("1")) {
									descMsg = "上传服务器成功";
									statusInfo.message = descMsg;
									callback
											.onProgress(
													161,
													statusInfo, null);
									// Returns so success does not also send the 226 report below.
									return;
								} else if (response.code.equals("421")) {
									descMsg = "平台交互异常-421";
								} else if (response.code.equals("422")) {
									descMsg = "请求资源用户名密码有误-422";
								} else if (response.code.equals("423")) {
									descMsg = "请求资源超时-423";
								} else if (response.code.equals("424")) {
									descMsg = "文件无法下载-424";
								} else if (response.code.equals("425")) {
									descMsg = "上传服务器失败-425";
								}
							}
						} else {
							// 服务器处理错误
							descMsg = "上传服务器失败";
						}

					} catch (IOException e) {

						// 网络错误
						descMsg = "上传服务器失败";
						// A network failure is reported with the same 226 code as a rejected
						// upload.
						statusInfo.message = descMsg;
						callback
								.onProgress(
										226,
										statusInfo, null);
						e.printStackTrace();
						return;
					}
					statusInfo.message = descMsg;
					callback
							.onProgress(
									226,
									statusInfo, null);
			}
		});

	}

	protected void requestRate() {
		// The request and the following start both run on the executor thread, not the caller's.
		SpeedTestApplication.executor.execute(() -> {
				// 请求解析宽带参数信息

				// 获取该第三方的服务器的地址cloudAddr
				String cloudAddr = Endpoints.url("http://speedtest-platform.example:8091")
						+ "/speedfile/services/contractrate/contract/rate/?info="
						+ String.valueOf(params);
				Logger.logObject(TAG, cloudAddr);
				/*
				 * 服务器交互,返回String
				 */

				String rateStr = null;
				try {
					rateStr = SpeedTestApplication.pdaSelfManager.request(
							cloudAddr, null, null);
					Logger.logObject(TAG, "response = " + rateStr);
				}  catch (IOException e) {

					String descMsg = "平台交互异常";
					// 网络错误
					statusInfo.message = descMsg;
					statusInfo.detail = descMsg;
					callback
							.onProgress(
									225,//平台交互错误
									statusInfo, null);
					e.printStackTrace();
					return;
				}

				String descMsg = "";
				// Only a non-empty reply containing "download" counts as success and leads to a
				// download test.
				if ((rateStr != null) && !"".equals(rateStr) && rateStr.contains("download")) {
					// 服务返回，json解析，获取download
					contractInfo = JsonUtils
							.fromJson(rateStr,
									ContractResponse.class);
					// 请求文件地址
					String filePath =  Endpoints.url("http://speedtest-platform.example:8091/")
							+ contractInfo.download;
					Logger.logObject(TAG, "downloadUrl:" + filePath);
					List<String> urls = new ArrayList<>();
					urls.add(filePath);

					// Exactly one URL is tested.
					TestParams config = new TestParams(8, 15, 5, urls);
					start(config);
					return;
				} else {
					// 未请求到数据，则交互没有返回值

					if ((rateStr != null) && !"".equals(rateStr) && rateStr.contains("code")) {
						// 服务返回，json解析，获取code
						ContractResponse response = JsonUtils.fromJson(rateStr, ContractResponse.class);
						if (response != null) {
							final String error = response.code;
							if ("421".equals(error)) {
								descMsg = "平台交互异常-421";
							} else if ("422".equals(error)) {
								descMsg = "请求资源用户名密码有误-422";
							} else if ("423".equals(error)) {
								descMsg = "请求资源超时-423";
							} else if ("424".equals(error)) {
								descMsg = "文件无法下载-424";
							} else if ("425".equals(error)) {
								descMsg = "上传服务器失败-425";
							}
						}
					} else {
						descMsg = "该帐号无测速权限，平台未返回测速地址";
					}
					statusInfo.message = descMsg;
					statusInfo.detail = descMsg;
					callback
							.onProgress(
									225,
									statusInfo, null);
				}
		});
	}

	@Override
	public String buildDetail(SpeedResult testResult) {
		// 平均速率
		final double avgSpeed = testResult.downAvgSpeed;
		// 最大速率
		final double maxSpeed = testResult.downMaxSpeed;
		// When the maximum is shown but the average is zero, "-" stands in for the average; when
		// both are zero the text stays empty.
		String infoText = "";
		// 最大速率
		if (maxSpeed != 0) {
			infoText +=context
					.getString(R.string.
					key_max_speed)
					+ "\r\n"
					+ String.format(Locale.ENGLISH, "%.2f Mbps",NetTool.convertSpeedF("Mbps", (float)maxSpeed,1024));
		}
		// 平均速率
		if (avgSpeed != 0) {
			infoText += "\r\n"
					+context
					.getString(R.string.
					key_avg_speed)
					+ "\r\n" + String.format(Locale.ENGLISH, "%.2f Mbps",NetTool.convertSpeedF("Mbps", (float)avgSpeed,1024));
		} else if (!"".equals(infoText)) {
			infoText += "\r\n"
					+context
					.getString(R.string.
					key_avg_speed)
					+ "\r\n -";
		}
		return infoText;
	}
}
