/*
 * Turns the JSON speed-test payload of a SpeedTestResult into display text. processResult parses
 * result.speedResult into a SpeedData and caches it in speedData. Every format method reads that
 * cached object rather than its result argument, so processResult has to run first.
 * formatResultWithSuffix picks its output by the numeric type: a full report with speeds and a
 * quality grade, an authorisation mismatch report, the bare current speed, or a fixed resource
 * message. Labels come from the static Context set by the constructor.
 */
package com.ralvivan.speedtest.banana.SpeedTest.format;

import android.content.Context;

import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.banana.SpeedTest.BlueBallSpeedTestActivity;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.support.openapi.SpeedTestOpenApi.SpeedTestResult;
import com.ralvivan.support.util.JsonUtils;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class SichuanRegion extends RegionControl{
	/**
	 * Static, so every instance shares it, and each new SichuanRegion replaces the Context that
	 * all instances use for getString.
	 */
	static Context context;

	public SichuanRegion(Context context_){
		context = context_;
	}


	/**
	 * Cached parse of the latest result; it is null until processResult runs and is replaced on
	 * each call.
	 */
	SpeedData speedData;
	
	@Override
	public SpeedTestResult processResult(SpeedTestResult result) {
		// The assignment expression both caches the parsed SpeedData and returns it, which works
		// because SpeedData extends SpeedTestResult. JSON keys missing from speedResult leave the
		// field defaults, so absent speeds read as 0.
		return speedData = JsonUtils.fromJson(result.speedResult, SpeedData.class);
	}

	@Override
	public String getVendorName() {
		return null;
	}

	@Override
	public String formatSummary(int type, SpeedTestResult result) {
		// Shows the peak download speed only when it is nonzero, with the unit fixed to Mbps,
		// whereas formatResultWithSuffix takes the unit from the caller. A zero peak gives an
		// empty string.
		if(speedData.maxSpeed != 0) return context.getString(R.string.key_max_speed)+"\r\n"+String.format("%.2f Mbps", NetTool.convertSpeedF("Mbps", (float) speedData.maxSpeed, 1024));
		return "";
	}


	
	@Override
	public String formatResult(int type, SpeedTestResult result) {
		// Same pattern as formatSummary, but for the average speed.
		if(speedData.avgSpeed != 0) return context.getString(R.string.key_avg_speed)+"\r\n"+String.format("%.2f Mbps", NetTool.convertSpeedF("Mbps", (float) speedData.avgSpeed, 1024));
		return "";
	}

	@Override
	public String formatResultWithSuffix(int type, SpeedTestResult result, String suffix) {
		// Types not matched below fall through and return this empty string.
		String ret = "";
		SpeedData.AuthInfo authInfo;
		// Type 10 builds the finished-test report. It starts with a heading line, then adds one
		// CRLF-terminated line per nonzero metric in the order bandwidth, average, max, min,
		// assess, and ends with the grade. For example, with bandWidth 0 and avgSpeed 50 the
		// bandwidth line is omitted and the average is the first metric line.
		if (type == 10) {

			double assessSpeed = speedData.assessSpeed;
			double maxSpeed = speedData.maxSpeed;
			double minSpeed = speedData.minSpeed;
			double avgSpeed = speedData.avgSpeed;
			double bandWidth = speedData.bandWidth;
			String appraise = speedData.other;

			ret = ret + context.getString(R.string.key_testover) +"\r\n";

			// Each metric is formatted to two decimals followed by the caller's suffix. The same
			// suffix is the unit passed to NetTool.convertSpeedF along with 1024.
			if (bandWidth != 0) ret = ret + context.getString(R.string.key_band) + String.format("%.2f "+suffix, NetTool.convertSpeedF(suffix, (float) bandWidth, 1024))
					+ "\r\n";
			String appraiseString = "";
			if (avgSpeed != 0) ret = ret + context.getString(R.string.key_avg_speed) + String.format("%.2f "+suffix, NetTool.convertSpeedF(suffix, (float) avgSpeed, 1024))+"\r\n";
			if (maxSpeed != 0) ret = ret + context.getString(R.string.key_max_speed) + String.format("%.2f "+suffix, NetTool.convertSpeedF(suffix, (float) maxSpeed, 1024))+ "\r\n";
			if (minSpeed != 0) ret = ret + context.getString(R.string.key_min_speed) + String.format("%.2f "+suffix, NetTool.convertSpeedF(suffix, (float) minSpeed, 1024))+ "\r\n";
			if (assessSpeed != 0) ret = ret + context.getString(R.string.key_assess_speed) + String.format("%.2f "+suffix, NetTool.convertSpeedF(suffix, (float) assessSpeed, 1024))+ "\r\n";
			// other holds a numeric grade code as text, and a non-numeric value makes
			// Integer.parseInt throw NumberFormatException. Codes 0 to 6 map to one-line grades.
			// Codes 1000 to 1011 map to three lines covering download, connectivity and the
			// overall verdict. Any other code leaves appraiseString empty, so only the grade label
			// is appended.
			if (appraise != null) {
				int appraiseCode = Integer.parseInt(appraise);
				// 	根据测速服务器测速返回的评估码得出评估结果
				if (appraiseCode == 0) {
					appraiseString = "很好";
				} else if (appraiseCode == 1) {
					appraiseString = "好";
				} else if (appraiseCode == 2) {
					appraiseString = "较好";
				} else if (appraiseCode == 3) {
					appraiseString = "一般";
				} else if (appraiseCode == 4) {
					appraiseString = "偏慢";
				} else if (appraiseCode == 5) {
					appraiseString = "无评估";
				} else if (appraiseCode == 6) {
					appraiseString = "未能获取服务器评估";
				} else if (appraiseCode == 1000) {
					appraiseString = "下载测速达标（很好）"+"\r\n"
							+"联通性测速达标"+"\r\n"
							+"测速结果达标";
				} else if (appraiseCode == 1001) {
					appraiseString = "下载测速达标（很好）"+"\r\n"
							+"联通性测速不达标"+"\r\n"
							+"测速结果不达标";
				} else if (appraiseCode == 1002) {
					appraiseString = "下载测速不达标（很好）"+"\r\n"
							+"联通性测速目的地址不可达"+"\r\n"
							+"测速结果不达标";

				} else if (appraiseCode == 1003) {
					appraiseString = "下载测速不达标（较好）"+"\r\n"
							+"联通性测速达标"+"\r\n"
							+"测速结果不达标";
				} else if (appraiseCode == 1004) {
					appraiseString = "下载测速不达标（较好）"+"\r\n"
							+"联通性测速不达标"+"\r\n"
							+"测速结果不达标";
				} else if (appraiseCode == 1005) {
					appraiseString = "下载测速不达标（较好）"+"\r\n"
							+"联通性测速目的地址不可达"+"\r\n"
							+"测速结果不达标";

				} else if (appraiseCode == 1006) {
					appraiseString = "下载测速不达标（一般）"+"\r\n"
							+"联通性测速达标"+"\r\n"
							+"测速结果不达标";
				} else if (appraiseCode == 1007) {
					appraiseString = "下载测速不达标（一般）"+"\r\n"
							+"联通性测速不达标"+"\r\n"
							+"测速结果不达标";
				} else if (appraiseCode == 1008) {
					appraiseString = "下载测速不达标（一般）"+"\r\n"
							+"联通性测速目的地址不可达"+"\r\n"
							+"测速结果不达标";

				} else if (appraiseCode == 1009) {
					appraiseString = "下载测速不达标（偏慢）"+"\r\n"
							+"联通性测速达标"+"\r\n"
							+"测速结果不达标";
				} else if (appraiseCode == 1010) {
					appraiseString = "下载测速达标（偏慢）"+"\r\n"
							+"联通性测速不达标"+"\r\n"
							+"测速结果不达标";
				} else if (appraiseCode == 1011) {
					appraiseString = "下载测速达标（偏慢)"+"\r\n"
							+"联通性测速目的地址不可达"+"\r\n"
							+"测速结果不达标";

				}

				// The quality label is prefixed here, and the grade ends the report with no
				// trailing CRLF.
				appraiseString = context.getString(R.string.key_assess_quality)+appraiseString;
				ret = ret + appraiseString;
			}
		}

		else if (type == 2) {
			ret = context.getString(R.string.key_net_channel_not_create);
		}else if (type == 19) {
			// authInfo is kept as a raw JsonObject in SpeedData, so here it is serialised back to
			// text and parsed again into the typed AuthInfo.
			authInfo = JsonUtils.fromJson(speedData.authInfo.toString(), SpeedData.AuthInfo.class);
			int checkCode = authInfo.checkCode;
			String taskId = authInfo.taskId;
			String accountNo = authInfo.accountNo;
			String sysNo = authInfo.sysNo;
			String aaaNasportId = authInfo.aaaNasportId;
			String sysNasportId = authInfo.sysNasportId;

			String errorString = "";
			// testType is a static field read from the activity; the value 17 wraps the report
			// with a mismatch heading and a closing hint.
			if (BlueBallSpeedTestActivity.testType == 17) {
				errorString = errorString
						+ "当前测速宽带信息与工时池中宽带信息比对不一致 ，请至宽带用户家中测试。" + "\r\n";
			}
			// Each identifier line is added only when the value is non-null and non-empty.
			if (null != taskId && !"".equals(taskId)) {
				errorString = errorString + "工单流水号 ：" + taskId + "\r\n";
			}
			if (null != accountNo && !"".equals(accountNo)) {
				errorString = errorString + "测速宽带帐号 ：" + accountNo + "\r\n";
			}
			if (null != sysNo && !"".equals(sysNo)) {
				errorString = errorString + "工单宽带账号 ：" + sysNo + "\r\n";
			}
			// checkCode 0 means the check passed, so no error line is written. Known codes append
			// a fixed message, and any other code falls to default; for example, code 42 gives the
			// unknown-error text followed by 42.
			if (checkCode != 0) {
				errorString = errorString + "错误信息：";
				switch (checkCode) {
					case 1:
						errorString = errorString + "帐号校验不一致" + "\r\n";
						break;
					case 2:
						errorString = errorString + "NASPORTID校验不一致" + "\r\n";
						break;
					case 3:
						errorString = errorString + "vlanid1校验不一致" + "\r\n";
						break;
					case 4:
						errorString = errorString + "vlanid2校验不一致" + "\r\n";
						break;
					case 5:
						errorString = errorString + "工单流水号不存在" + "\r\n";
						break;
					case 6:
						errorString = errorString + "您当前输入的工单状态为完成，请确认输入信息，谢谢！" + "\r\n";
						break;
					case 7:
						errorString = errorString + "您当前输入的工时池流水号工单状态为退单，请确认输入信息，谢谢！" + "\r\n";
						break;
					case 8:
						errorString = errorString + "您当前输入的工时池流水号工单状态为挂起，请确认输入信息，谢谢！" + "\r\n";
						break;
					case 9:
						errorString = errorString + "无法获取用户帐号信息，请连网进入四川掌管签到获取。" + "\r\n";
						break;
					case 10:
						errorString = errorString + "您输入的工单是智能组网工单，请在智慧门户下的智慧营维中进行测试，谢谢。" + "\r\n";
						break;
					case 31:
						errorString = errorString + "存量用户信息不存在。" + "\r\n";
						break;
					case 1001:
						errorString = errorString + "您当前输入的工时池流水号不存在或则输入有误，请确认后，重新输入，谢谢!" + "\r\n";
						break;
					case 1002:
						errorString = errorString + "您好,ip校验不通过，请您核实，谢谢！" + "\r\n";
						break;
					case 1003:
						errorString = errorString + "您当前输入的工单状态为完成，请核实,谢谢！" + "\r\n";
						break;
					case 1004:
						errorString = errorString + "您当前输入的工时池流水号工单状态为退单，请核实,谢谢！" + "\r\n";
						break;
					case 1005:
						errorString = errorString + "您当前输入的工时池流水号工单状态为挂起，请核实,谢谢！" + "\r\n";
						break;
					case 1006:
						errorString = errorString + "您的工单类型校验不通过，请核实，谢谢！" + "\r\n";
						break;
					default:
						errorString = errorString +"未知错误，错误码："+checkCode+"\r\n";
						break;
				}
			}
			if (null != aaaNasportId && !"".equals(aaaNasportId)) {
				errorString = errorString + "测速端口ID ：" + aaaNasportId + "\r\n";
			}
			if (null != sysNasportId && !"".equals(sysNasportId)) {
				errorString = errorString + "工单端口ID ：" + sysNasportId + "\r\n";
			}
			if (BlueBallSpeedTestActivity.testType == 17) {
				errorString = errorString
						+ "提示：只有在账号和端口ID一致的情况下才允许测速。" ;
			}
			// Returns directly; this report is built from authInfo alone and never touches the
			// speed fields.
			ret =errorString ;
			return ret;

		}else if (type == 168) {
			ret = context.getString(R.string.key_speedtest_initiative_stop);
		}else if (type == 3) {
			ret = context.getString(R.string.key_speedtest_url_err);
		}else if (type == 4) {
			ret = context.getString(R.string.key_net_break);
		}
		else if (type == 0) {
			// Type 0 returns only the current speed number to two decimals, with no unit text,
			// even though suffix selects the conversion.
			return String.format("%.2f", NetTool.convertSpeedF(suffix, (float) speedData.currentSpeed, 1024));
		}
		
		return ret;
	}

	@Override
	public int getCode() {
		return 0;
	}		
		
	
		
	private class SpeedData extends SpeedTestResult{
		@SerializedName("currentSpeed")private double currentSpeed=0d;
		
		@SerializedName("downPeakSpeed")private double maxSpeed=0d;
		
		@SerializedName("downAvgSpeed")private double avgSpeed=0d;
		
		@SerializedName("downMinSpeed")private double minSpeed=0d;
		
		@SerializedName("bandWidth")private double bandWidth=0d;	

		@SerializedName("assessSpeed")private double assessSpeed=0d;

		/**
		 * Grade code as text, parsed by formatResultWithSuffix for type 10.
		 */
		@SerializedName("other")private String other = "";
		/**
		 * Kept untyped and decoded into AuthInfo only for type 19; it stays null when the key is
		 * absent.
		 */
		@SerializedName("authInfo")private JsonObject authInfo = null;

		/**
		 * Typed view of authInfo. checkCode defaults to 0, so a missing checkcode key reads as a
		 * passed check.
		 */
		public class AuthInfo{
			@SerializedName("checkcode") private int checkCode = 0; //鉴权校验结果码，0 表示校验通过
			@SerializedName("taskID")private String taskId = null ;  //任务ID， 如果没有为null
			@SerializedName("aaa_No")private String accountNo = null; //测速宽带账号
			@SerializedName("sys_NO") private String sysNo = null;    //工单宽带账号
			@SerializedName("aaa_nasportID")private String aaaNasportId = null; //测速账号的nasportID
			@SerializedName("sys_nasportID")private String sysNasportId = null; //工时池工单nasportID
		}
	}

}
