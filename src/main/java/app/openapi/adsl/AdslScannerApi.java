/*
 * Answers XML requests for four device operations: reading DSL line rates, stopping the DSL line,
 * scanning a barcode and measuring 1490nm optical power. dispatch takes the name inside the
 * CALL_METHOD element and passes it to one handler, and each handler returns an XML string
 * declared as GBK whose RESULTCODE comes from ErrorCode. DSL reads go through one shared static
 * AdslRateService. Its queryAdslRateDirect path fills AdslRateCollector from StXdsl PhyParams, and
 * its queryAdslRate path fills ParamTable from XdslManager Bundles. Failures on every path become
 * RESULTCODE/REASON replies built by ResponseBuilder.buildErrorResponse.
 */
package app.openapi.adsl;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import app.modem.dsl.DslCommands;
import app.modem.dsl.XdslManager;
import app.device.system.SystemOper;

import com.ralvivan.support.openapi.StBarcodeScanner;
import com.ralvivan.support.openapi.StPonTest;
import com.ralvivan.support.openapi.StXdsl;
import com.ralvivan.support.openapi.StXdsl.ErrorStats;
import com.ralvivan.support.openapi.StXdsl.ErrorStats.ErrorStatsType;
import com.ralvivan.support.openapi.StXdsl.PhyParams.PhyParamsType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <h1>ADSL线速、条形码扫描、光功率模块的定义及实现</h1>
 * <ul><li>调能接口的入口函数是{@link #dispatch(String)}</li>
 * <li>读取ADSL线速状态-{@link #CMD_GET_ADSL_RATE}</li>
 * <li>停止ADSL线路-{@link #CMD_CLOSE_ADSL_RATE}</li>
 * <li>读取条码-{@link #CMD_GET_SCANNER}</li>
 * <li>读取光功率-{@link #CMD_GET_LIGHT_DATA}</li>
 * <li>本类中提供了实现入口函数所需全部功能的方法或类
 * <ul><li>{@link ErrorCode}-错误码定义</li>
 * <li>{@link ResponseBuilder}-用以生成XML响应包的方法封装类。主要接口{@link ResponseBuilder#buildErrorResponse(String, int, String)}</li>
 * <li>{@link AdslRateService.AdslRateCollector}-Adsl线速的数据抓取及响应包生成</li>
 * <li>{@link AdslRateService.ParamTable}-Adsl线速数据抓取及响应包生成</li>
 * <li>{@link AdslRateService}-封装两种方法完成Adsl线速数据抓取和响应包生成</li>
 * </ul></li>
 * </ul>
 */
public class AdslScannerApi {
	//模块版本号
	public static final String VERSION = "1.0";

	/**
	 * <p>普通模式</p>
	 */
	public static final String STANDARD_MODE = "standerd";
	/**
	 * 读取ADSL线速状态
	 */
	public static final String CMD_GET_ADSL_RATE = "getADSLRate";
	/**
	 * 停止ADSL线路
	 * 
	 */
	public static final String CMD_CLOSE_ADSL_RATE = "closeADSLRate";
	/**
	 * 读取条码
	 */
	public static final String CMD_GET_SCANNER = "getScanner";
	/**
	 * 读取光功率
	 */
	public static final String CMD_GET_LIGHT_DATA = "getLightData";
	private static final String CLIENT_CLASS_NAME = "com.ralvivan.function.openapi.Client";

	/**
	 * Created once when the class loads, with a null Context that the AdslRateService constructor
	 * does not use. It is shared by all DSL requests, so the service's synchronized methods put
	 * those requests in sequence.
	 */
	private static AdslRateService instance = new AdslRateService(null);

	/**
	 * <p>描述：入口函数<br>
	 * <strong>1、输入参数</strong><br>
	 * 1) cmd 传入包装数据包后的字符串xml，里面包含的是调能指令</br>
	 * <strong>2、输出参数</strong><br>
	 * 1) 结果xml字符串<br>
	 * 2) 失败返回包含错误码及错误原因的xml字符串</br>
	 * 
	 * @param cmd 请求xml
	 * @return 响应xml
	 */
	public static String dispatch(String cmd) {
		// Everything depends on the platform singleton being present. When it is absent, the whole
		// raw request text, not a method name, is echoed in SERVICE_NAME of an UnknownPlatform
		// (-6) reply.
		if (SystemOper.getInstance() != null) {
			String rt = null;
			String methodName = null;
			// extractMethodName returns null when there is no opening CALL_METHOD tag. The
			// fallback text matches no command, so such a request ends as an UnknownCmd (-1) reply
			// whose SERVICE_NAME is "unknown cmd".
			methodName = ResponseBuilder.extractMethodName(cmd);
			if (methodName == null)
				methodName = "unknown cmd";
			if (methodName.trim().equals(CMD_GET_ADSL_RATE)) {
				// Recreates the shared service if the static field has been cleared. The close
				// branch below uses the field as it is, without this check.
				if (instance == null) {
					instance = new AdslRateService(null);
				}
				// getADSLRate is served by the StXdsl/collector path. closeADSLRate, on the next
				// branch, goes through queryAdslRate, which stops the XdslManager line and replies
				// with code 0.
				rt = instance.queryAdslRateDirect(methodName.trim());
				String log = "executeXML2:" + rt;
			}
			else if (methodName.trim().equals(CMD_CLOSE_ADSL_RATE))
				rt = instance.queryAdslRate(methodName.trim());
			else if (methodName.trim().equals(CMD_GET_LIGHT_DATA)) {
				// Both non-DSL handlers are static synchronized, so a light-power read and a
				// barcode scan share the class lock and cannot overlap.
				rt = readLightPower(methodName.trim());
			}
			else if (methodName.trim().equals(CMD_GET_SCANNER)) {
				rt = scanBarcode(methodName.trim());
			} else {
				// Any name not matched above, including the "unknown cmd" fallback, is reported
				// under its own trimmed name with UnknownCmd (-1).
				rt = ResponseBuilder.buildErrorResponse(methodName.trim(), ErrorCode.UnknownCmd.getErrorId(),
						ErrorCode.UnknownCmd.getErrorMessage());
			}
			return rt;
		} else {
			return ResponseBuilder.buildErrorResponse(cmd, ErrorCode.UnknownPlatform.getErrorId(),
					ErrorCode.UnknownPlatform.getErrorMessage());
		}
	}

	/**
	 * Blocks in the scanner singleton until scan returns. A null result or an interruption both
	 * produce BarcodeCantBeFound (-2). A non-null barcode, even an empty one, produces a success
	 * reply.
	 */
	private static synchronized String scanBarcode(String methodName) {
		String barcode = null;
		try {
			barcode = StBarcodeScanner.getInstance().scan();
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Restores the interrupt status that catching InterruptedException cleared, so code
			// further up the calling thread can still see it.
			Thread.currentThread().interrupt();
			barcode = null;
		}
		if (barcode == null) {
			return ResponseBuilder.buildErrorResponse(methodName, ErrorCode.BarcodeCantBeFound.getErrorId(),
					ErrorCode.BarcodeCantBeFound.getErrorMessage());
		} else {
			return ResponseBuilder.buildScannerResponse(barcode);
		}
	}

	/**
	 * Makes up to five attempts, and each one uses up an attempt whether start fails, getPower
	 * returns null or the reading is for another wavelength. The first matching reading is
	 * formatted with two decimals, so -18.456 becomes "-18.46dBm". Locale.ENGLISH keeps the
	 * decimal separator a dot.
	 */
	private static synchronized String readLightPower(String methodName) {
		String lightPower = null;

		try {
			for (int i = 0; i < 5; i++)
				if (StPonTest.getInstance().start(StPonTest.WaveLength.WL1490nm)) {
					StPonTest.OpticalPower op = StPonTest.getInstance().getPower();
					if (op != null && op.getWaveLenth() == StPonTest.WaveLength.WL1490nm) {
						lightPower = String.format(java.util.Locale.ENGLISH, "%.2fdBm", op.getPowerByDbm());
						break;
					}
				}
			// Runs after a break and after all five attempts are used, but is skipped if start or
			// getPower throws first.
			StPonTest.getInstance().stop();
		} catch (Exception e) {
			// The exception is absorbed here. The reply depends only on whether lightPower was set
			// before the throw, so a failure inside stop() after a good reading still gives a
			// success reply.
			String errorMsg = "读取光功率值出现导常：" + e.getMessage();
		}
		if (lightPower == null) {
			return ResponseBuilder.buildErrorResponse(methodName, ErrorCode.CantMeasureOP.getErrorId(),
					ErrorCode.CantMeasureOP.getErrorMessage());
		} else {
			// Same single-row, single-column layout as buildScannerResponse, with PARAM_ID
			// "light_power" and RESULTCODE 0. The value is the formatted dBm string.
			StringBuilder sb = new StringBuilder();
			sb.append("<?xml version=")
					.append("\"")
					.append("1.0")
					.append("\"")
					.append("  ")
					.append("encoding=")
					.append("\"")
					.append("GBK")
					.append("\"")
					.append("?>")
					.append("<SERVICE>")
					.append("<SERVICE_NAME>")
					.append(CMD_GET_LIGHT_DATA)
					.append("</SERVICE_NAME>")
					.append("<OUTPUTDATAS>")
					.append("<RESULTCODE>")
					.append(String.valueOf(ErrorCode.Success.getErrorId()))
					.append("</RESULTCODE>")
					.append("<REASON>") // 失败的原因
					.append("</REASON>")
					.append("<RESULTS SETS=")
					.append("\"")
					.append("1")
					.append("\"")
					.append(">")/* 结果集的数量 */
					.append("<RESULT ROWS=")
					.append("\"")
					.append("1")
					.append("\"") /* 行数 */
					.append(" COLS=")
					.append("\"")
					.append("1")
					.append("\"")
					.append(">")/* 列数 */
					.append("<ROW ROWNUM=")
					.append("\"")
					.append("1")
					.append("\"") /* 行号 */
					.append(">")
					.append("<COL COLNUM=") /* 列号 */
					.append("\"")
					.append("1")
					.append("\"")
					.append(" PARAM_ID =")
					.append("\"")
					.append("light_power")
					.append("\"")
					.append(" PARAM_NAME=") // 每一列的名称
					.append("\"")
					.append("光功率")
					.append("\"")
					.append(">")
					.append(lightPower)
					.append("</COL>")
					.append("</ROW>")
					.append("</RESULT>")
					.append("</RESULTS>")
					.append("</OUTPUTDATAS>")
					.append("</SERVICE>");
			return sb.toString().toString();
		}
	}

	/**
	 * Repeats the outer command names. buildScannerResponse resolves CMD_GET_SCANNER to this
	 * class's copy, while the DSL builders use the outer AdslScannerApi constants, so the two sets
	 * must keep equal values.
	 */
	public static class ResponseBuilder {
		public static final String CMD_GET_ADSL_RATE = "getADSLRate";
		public static final String CMD_CLOSE_ADSL_RATE = "closeADSLRate";
		public static final String CMD_GET_SCANNER = "getScanner";
		public static final String CMD_GET_LIGHT_DATA = "getLightData";

		/**
		 * Returns the trimmed text between the first opening and the first closing CALL_METHOD
		 * tag. For example, "<CALL_METHOD> getScanner </CALL_METHOD>" gives "getScanner". With no
		 * opening tag it returns null. With an opening tag but no closing tag, end is -1 and
		 * substring throws StringIndexOutOfBoundsException. A null cmd throws NullPointerException
		 * at indexOf.
		 */
		public static String extractMethodName(String cmd) {
			final String start_name = "<CALL_METHOD>";
			final String end_name = "</CALL_METHOD>";

			int start = cmd.indexOf(start_name);
			int end = cmd.indexOf(end_name);

			if (start >= 0) {
				String method = cmd.substring(start + start_name.length(), end).trim();
				return method;
			}
			return null;
		}

		public static String mapToRequest(HashMap<String, String> map) {
			return null;
		}

		public static String mapToResponse(HashMap<String, String> map) {
			return null;
		}

		/*
		 * <?xml version="1.0" encoding="GBK"?> <SERVICE>
		 * <SERVICE_NAME>getScanner</SERVICE_NAME> <OUTPUTDATAS>
		 * <RESULTCODE>0</RESULTCODE> <REASON></REASON> <RESULTS SETS="1">
		 * <RESULT ROWS="1" COLS="1"> <ROW ROWNUM="1"> <COL COLNUM="1" PARAM_ID =
		 * "scannerno" PARAM_NAME="条形码">121321321</COL> </ROW> </RESULT>
		 * </RESULTS> </OUTPUTDATAS> </SERVICE>
		 */
		public static String buildScannerResponse(String barcode) {
			// Puts the barcode into the single COL with PARAM_ID "scannerno", as-is and without
			// any escaping, under RESULTCODE 0 and an empty REASON.
			return ("<?xml version=\"1.0\"  encoding=\"GBK\"?>" + "<SERVICE>" + "<SERVICE_NAME>" + CMD_GET_SCANNER
					+ "</SERVICE_NAME>" + "<OUTPUTDATAS>" + "<RESULTCODE>" + String.valueOf(ErrorCode.Success.getErrorId())
					+ "</RESULTCODE>" + "<REASON>" + "</REASON>" + "<RESULTS SETS=" + "\"1\"" + ">" + "<RESULT ROWS=" + "\"1\""
					+ " COLS=" + "\"1\"" + ">" + "<ROW ROWNUM=" + "\"1\"" + ">" + "<COL COLNUM=" + "\"1\"" + " PARAM_ID ="
					+ "\"scannerno\"" + " PARAM_NAME=" + "\"条形码\">" + barcode + "</COL>" + "</ROW>" + "</RESULT>"
					+ "</RESULTS>" + "</OUTPUTDATAS>").trim() + "</SERVICE>";
		}

		/**
		 * Produces OUTPUTDATAS with only RESULTCODE and REASON and no RESULTS element. The close
		 * command also uses it, with Success (0, "成功"), as its acknowledgement. methodName and
		 * errorMessage are inserted as given.
		 */
		public static String buildErrorResponse(String methodName, int errorCode, String errorMessage) {
			StringBuilder sb = new StringBuilder();
			sb.append("<?xml version=").append("\"").append("1.0").append("\"").append("  ").append("encoding=")
					.append("\"").append("GBK").append("\"").append("?>").append("<SERVICE>").append("<SERVICE_NAME>")
					.append(methodName).append("</SERVICE_NAME>").append("<OUTPUTDATAS>").append("<RESULTCODE>")
					.append(String.valueOf(errorCode)).append("</RESULTCODE>").append("<REASON>").append(errorMessage)
					.append("</REASON>").append("</OUTPUTDATAS>").append("</SERVICE>");

			return sb.toString().toString();
		}

	}

	/**
	 * Holds both DSL data paths side by side. ParamTable is filled from XdslManager Bundles by
	 * queryAdslRate, and AdslRateCollector is filled from StXdsl PhyParams by queryAdslRateDirect.
	 * Both methods answer closeADSLRate by stopping the XdslManager line, and both lock this one
	 * instance.
	 */
	public static class AdslRateService {
		ParamTable table;
		AdslRateCollector collector;
		XdslManager line;

		public AdslRateService(Context instance) {
			table = new ParamTable();
			collector = new AdslRateCollector();
			line = XdslManager.getInstance();
		}

		/**
		 * Reads MAXUPSPEED at index 6. Null, or exactly "0", means inactive. Because every Param
		 * starts with the value "0", the line reads as inactive until a Bundle supplies a maximum
		 * upstream speed. "0kbps" counts as active here, unlike in AdslRateCollector.isActive.
		 */
		private boolean isLineActive() {
			String maxupspeed = table.get(ParamTable.ParamIndex.INDEX_6).getValue();
			if (maxupspeed == null)
				return false;
			else if ("0".equals(maxupspeed))
				return false;
			return true;
		}

		/**
		 * Each Bundle names a group in "phy_name". Every Param from index 1 up whose groupName
		 * equals that group takes the Bundle entry keyed by its phyName. For example, a Bundle
		 * named "NameVl_MaxSpeed" fills MAXUPSPEED from "phy_up" and MAXDWSPEED from "phy_down". A
		 * missing key stores null. A Bundle with no "phy_name" makes equals throw
		 * NullPointerException. An empty list returns false and changes nothing.
		 */
		private boolean updateParams(List<Bundle> dslData) {
			if (dslData == null || dslData.size() == 0) {
				return false;
			}
			for (int i = 0; i < dslData.size(); i++) {
				Bundle bu = dslData.get(i);
				String dslphy = (String) bu.get("phy_name");

				for (int j = 1; j < table.params.size(); j++) {
					ParamTable.Param p = table.params.get(j);

					if (dslphy.equals(p.getGroupName())) {
						p.setValue((String) bu.get(p.getPhyName()));
					}

				}
			}

			boolean chooseFastOrIn = true;

			// UPSPEED and DWSPEED share the fast-rate group, so the loop above has already filled
			// them from the fast values. The choice below overwrites them. Fast is chosen when
			// DOWNFAST is non-blank and starts with neither "0" nor "-": "8128" picks fast, while
			// "0", "0kbps" or "-1" pick interleaved.
			String value = table.get(ParamTable.ParamIndex.INDEX_9).getValue();
			chooseFastOrIn = (value == null ? false : (value.trim().length() == 0 ? false : (value.trim().startsWith("0") ? false
					: (value.trim().startsWith("-") ? false : true))));
			if (chooseFastOrIn) {
				table.get(ParamTable.ParamIndex.INDEX_1).setValue(
						table.get(ParamTable.ParamIndex.INDEX_10).getValue()); // upspeed=fastupspeed
				table.get(ParamTable.ParamIndex.INDEX_2).setValue(
						table.get(ParamTable.ParamIndex.INDEX_9).getValue()); // dwspeed=fastdwspeed
			} else {
				table.get(ParamTable.ParamIndex.INDEX_1).setValue(
						table.get(ParamTable.ParamIndex.INDEX_12).getValue()); // upspeed=interupspeed
				table.get(ParamTable.ParamIndex.INDEX_2).setValue(
						table.get(ParamTable.ParamIndex.INDEX_11).getValue()); // dwspeed=interdwspeed
			}
			// 拼接各参数的日志文本（未输出），取不到的参数忽略
			for (int i = 0; i < table.params.size(); i++) {
				// get(0) returns null, so the first pass throws NullPointerException, and the
				// catch absorbs it.
				try {
					String log = table.get(i).getDescription() + ":" + table.get(i).getValue();
				} catch (Exception ex) {
				}
			}
			// Reports true for any non-empty input. queryAdslRate ignores the result and relies on
			// isLineActive instead.
			return true;
		}

		/**
		 * Starts the line and, if the first query gives null or an empty list, waits 5 seconds and
		 * queries once more. Only a null result after that gives DslDataReadFail (-4). An empty
		 * list leaves the table unchanged, so isLineActive then judges the previous values. An
		 * interruption during start is only printed, and the query still runs.
		 */
		synchronized public String queryAdslRate(String methodName) {
			if (methodName.equals(CMD_GET_ADSL_RATE)) {
				// 查询线速
				try {
					line.start();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				List<Bundle> dslData = line.query(DslCommands.DataKind.Params);
				if (dslData == null || dslData.size() <= 0) {
					SystemClock.sleep(5000);
					dslData = line.query(DslCommands.DataKind.Params);
				}
				if (dslData == null) {
					return ResponseBuilder.buildErrorResponse(methodName, ErrorCode.DslDataReadFail.getErrorId(),
							ErrorCode.DslDataReadFail.getErrorMessage());
				}
				updateParams(dslData);
				if (!isLineActive())
					return ResponseBuilder.buildErrorResponse(methodName, ErrorCode.DslHavntActived.getErrorId(),
							ErrorCode.DslHavntActived.getErrorMessage());
				return table.toXml();
			} else if (methodName.equals(CMD_CLOSE_ADSL_RATE)) {
				// Stopping the line is acknowledged through buildErrorResponse with Success, so
				// the reply carries code 0 and no RESULTS element.
				line.stop();
				return ResponseBuilder.buildErrorResponse(methodName, ErrorCode.Success.getErrorId(), ErrorCode.Success.getErrorMessage());
			} else {
				// Any other name gets the current table contents without refreshing them.
				return table.toXml();
			}
		}

		/**
		 * 
		 * @param methodName
		 *            method name
		 * @return xml string in protocal
		 */
		synchronized public String queryAdslRateDirect(String methodName) {
			// Calls StXdsl start at most twice. Two false results give InnerError (-8), and an
			// interruption during either call gives OperationBeenCancelled (-7) at once.
			if (methodName.equals(CMD_GET_ADSL_RATE)) {
				try {
					boolean startFlag = StXdsl.getInstance().start();
					if (startFlag == false) {
						startFlag = StXdsl.getInstance().start();
					}
					if (startFlag == false) {
						return ResponseBuilder.buildErrorResponse(methodName, ErrorCode.InnerError.getErrorId(),
								ErrorCode.InnerError.getErrorMessage());
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					return ResponseBuilder.buildErrorResponse(methodName, ErrorCode.OperationBeenCancelled.getErrorId(),
							ErrorCode.OperationBeenCancelled.getErrorMessage());
				}

				// Xdsl phy
				StXdsl.PhyParams dslData = StXdsl.getInstance().getPhyParams();

				// No params (the manager stopped on a line error) or fewer than four available types
				// is taken to mean the line has not produced data yet. The read is retried once after
				// 5 seconds and then reported as DslDataReadFail.
				if (dslData == null || dslData.getAvailableTypes().length < 4) {
					// if didn't cost enough time, no available data
					SystemClock.sleep(5000);
					dslData = StXdsl.getInstance().getPhyParams();
					if (dslData == null || dslData.getAvailableTypes().length < 4) {
						// if still cant read dsl data
						return ResponseBuilder.buildErrorResponse(methodName, ErrorCode.DslDataReadFail.getErrorId(),
								ErrorCode.DslDataReadFail.getErrorMessage());
					}
				}
				// Merges the new readings into the collector before the activity check. A line
				// with MaxSpeedUp null, "0" or "0kbps" gives DslHavntActived (-5) instead of data.
				collector.updatePhyParams(dslData);
				if (!collector.isActive()) {
					return ResponseBuilder.buildErrorResponse(methodName, ErrorCode.DslHavntActived.getErrorId(),
							ErrorCode.DslHavntActived.getErrorMessage());
				}
				return collector.toXml();
			} else if (methodName.equals(CMD_CLOSE_ADSL_RATE)) {
				// Closing stops the XdslManager line held by this service, which is the same call
				// queryAdslRate makes, and not the StXdsl instance started above.
				line.stop();
				return ResponseBuilder.buildErrorResponse(methodName, ErrorCode.Success.getErrorId(), ErrorCode.Success.getErrorMessage());
			} else {
				// Names other than the two commands are answered from ParamTable, not from the
				// collector.
				return table.toXml();
			}
		}

		/**
		 * Collect parameters from {@link StXdsl.PhyParams} and {@link StXdsl.ErrorStats},
		 * and make xml string for responding.<br>
		 * The values are put into {@link AdslRateCollector#values}, and the
		 * response columns are built in the order of
		 * {@link AdslRateCollector#requestedTypes}, described by
		 * {@link AdslRateCollector#mapping}.
		 */
		public static class AdslRateCollector {
			StXdsl.PhyParams.PhyParamsType[] phyTypes = new PhyParamsType[] {};
			/**
			 * keys whose match {@link PhyParamsType},
			 * {@link ErrorStatsType} or other
			 */
			Object requestedTypes[] = { "CurrentSpeedUp", "CurrentSpeedDw", PhyParamsType.SNRMarginUp,
					PhyParamsType.SNRMarginDw, PhyParamsType.MaxSpeedDw, PhyParamsType.MaxSpeedUp,
					PhyParamsType.LineAttnDw, PhyParamsType.LineAttnUp, PhyParamsType.FastChannelRateDw,
					PhyParamsType.FastChannelRateUp, PhyParamsType.InterleavedRateDw, PhyParamsType.InterleavedRateUp,
					PhyParamsType.TxPowerDw, PhyParamsType.TxPowerUp, StXdsl.ErrorStats.ErrorStatsType.HecDw,
					StXdsl.ErrorStats.ErrorStatsType.HecUp, StXdsl.ErrorStats.ErrorStatsType.FecDw,
					StXdsl.ErrorStats.ErrorStatsType.FecUp, StXdsl.ErrorStats.ErrorStatsType.SFErrDw,
					StXdsl.ErrorStats.ErrorStatsType.SFErrUp, };
			/**
			 * container of key-value,the key as the <code>Key</code> in
			 * {@link ParamMapping}
			 */
			public HashMap<Object, String> values = new HashMap<Object, String>();
			/**
			 * param mapping
			 */
			private ParamMapping mapping = new ParamMapping();

			/**
			 * Being private, it can be called only from code inside AdslScannerApi.
			 * AdslRateService creates one collector for each service.
			 */
			private AdslRateCollector() {
			}

			/**
			 * Empties the accumulated readings under the same lock that the update and toXml
			 * methods hold.
			 */
			public void clear2() {
				synchronized (values) {
					values.clear();
				}
			}

			/**
			 * Adds every non-null error-statistic type reported as available, together with its
			 * data. The HEC, FEC and SFErr columns in toXml come only from entries placed by this
			 * method, because queryAdslRateDirect supplies PhyParams only.
			 */
			public void updateErrorStats(ErrorStats ds) {
				synchronized (values) {
					ErrorStatsType[] errotySubTypes = ds.getAvailableTypes();
					if (errotySubTypes != null) {

						for (ErrorStatsType v : errotySubTypes) {
							if (v != null) {
								values.put(v, ds.getData(v));
							}
						}
					}
				}
			}

			/**
			 * Entries accumulate across calls because values is never cleared here, so a type
			 * missing from a later reading keeps its earlier value. After merging, it applies the
			 * same fast-or-interleaved rule as ParamTable.updateParams. For example,
			 * FastChannelRateDw "0" copies InterleavedRateUp and InterleavedRateDw into the two
			 * current-speed keys. An absent source stores null, and toXml then skips that column.
			 */
			public void updatePhyParams(StXdsl.PhyParams p) {
				synchronized (values) {

					StXdsl.PhyParams.PhyParamsType[] phyTypes = p.getAvailableTypes();
					if (phyTypes != null) {

						for (StXdsl.PhyParams.PhyParamsType t : phyTypes) {
							if (t != null) {
								values.put(t, p.getData(t));
							}
						}
					}

					boolean chooseFastOrIntertimeFlag = true;

					String value = values.get(StXdsl.PhyParams.PhyParamsType.FastChannelRateDw);
					if (value == null) {
						chooseFastOrIntertimeFlag = false;
					} else {
						if (value.trim().length() == 0) {
							chooseFastOrIntertimeFlag = false;
						} else {
							if (value.trim().startsWith("0") || value.trim().startsWith("-"))
								chooseFastOrIntertimeFlag = false;
						}
					}
					if (chooseFastOrIntertimeFlag) {
						// fast
						values.put(ParamMapping.KEY_SPEED_UP, values.get(StXdsl.PhyParams.PhyParamsType.FastChannelRateUp));
						values.put(ParamMapping.KEY_SPEED_DW, values.get(StXdsl.PhyParams.PhyParamsType.FastChannelRateDw));
					} else {
						// interweave
						values.put(ParamMapping.KEY_SPEED_UP,
								values.get(StXdsl.PhyParams.PhyParamsType.InterleavedRateUp));
						values.put(ParamMapping.KEY_SPEED_DW,
								values.get(StXdsl.PhyParams.PhyParamsType.InterleavedRateDw));
					}

				}
			}

			/**
			 * Walks requestedTypes in order and emits a column only when the value and its mapping
			 * are both non-null. COLNUM counts only the emitted columns: if SNRMarginUp is
			 * missing, SNRMarginDw becomes column 3.
			 */
			public String toXml() {
				synchronized (values) {
					StringBuilder sb = new StringBuilder();
					sb.append("<?xml version=").append("\"").append("1.0").append("\"").append("  ").append("encoding=")
							.append("\"").append("GBK").append("\"").append("?>").append("<SERVICE>")
							.append("<SERVICE_NAME>").append(CMD_GET_ADSL_RATE).append("</SERVICE_NAME>")
							.append("<OUTPUTDATAS>").append("<RESULTCODE>")
							.append(String.valueOf(ErrorCode.Success.getErrorId())).append("</RESULTCODE>")
							.append("<REASON>").append("Succeed").append("</REASON>")
							.append("<RESULTS SETS=").append("\"").append("结果集数").append("\"").append(">")/* 结果集的数量 */
							.append("<RESULT ROWS=").append("\"").append("1").append("\"") /* 行数 */
							.append(" COLS=").append("\"").append("N").append("\"").append(">")/* 列数 */
							.append("<ROW ROWNUM=").append("\"").append("1").append("\"") /* 行号 */
							.append(">");

					int priority = 1;
					for (int i = 0; i < requestedTypes.length; i++) {
						if (values.containsKey(requestedTypes[i])) {
							String str = values.get(requestedTypes[i]);
							ParamMapping.ParamInfo param = mapping.get(requestedTypes[i]);
							if (str != null && param != null) {
								sb.append(String.format("<COL COLNUM=\"%d\" ", priority));
								sb.append(String.format("PARAM_ID =\"%s\" ", param.getParamId()));
								sb.append(String.format("PARAM_NAME=\"%s\">", param.getParamName()));
								sb.append(str);
								sb.append("</COL>");
								priority++;
							}
						}
					}

					sb.append("</ROW>").append("</RESULT>").append("</RESULTS>").append("</OUTPUTDATAS>")
							.append("</SERVICE>");
					return sb.toString().toString();
				}
			}

			/**
			 * Uses String.matches, which must match the whole string. "0kbps" is inactive, but "0
			 * kbps" or "00" counts as active, as does any other non-null value besides "0".
			 */
			public boolean isActive() {
				String value = values.get(PhyParamsType.MaxSpeedUp);
				if (value == null)
					return false;
				else {
					if ("0".equals(value))
						return false;

					else if (value.matches("0kbps")) {
						return false;
					}
					return true;
				}
			}

			/**
			 * Links each requestedTypes key to the PARAM_ID and PARAM_NAME shown in the XML. Its
			 * 20 keys are the same 20 listed in requestedTypes.
			 */
			private static class ParamMapping {
				HashMap<Object, ParamInfo> byKey;
				private static final String KEY_SPEED_UP = "CurrentSpeedUp";
				private static final String KEY_SPEED_DW = "CurrentSpeedDw";

				public ParamMapping() {
					byKey = new HashMap<Object, ParamInfo>();
					byKey.put(KEY_SPEED_UP, new ParamInfo("UPSPEED", "当前上行速率", "NameVl_FastChannelRate", "phy_up"));
					byKey.put(KEY_SPEED_DW, new ParamInfo("DWSPEED", "当前下行速率", "NameVl_FastChannelRate", "phy_down"));
					byKey.put(StXdsl.PhyParams.PhyParamsType.SNRMarginUp, new ParamInfo("UPSNR", "当前上行噪声余度",
							"NameVl_SnrMargin", "phy_up"));
					byKey.put(StXdsl.PhyParams.PhyParamsType.SNRMarginDw, new ParamInfo("DOWNSNR", "当前下行噪声余度",
							"NameVl_SnrMargin", "phy_down"));
					byKey.put(StXdsl.PhyParams.PhyParamsType.MaxSpeedDw, new ParamInfo("MAXDWSPEED", "最大下行速率",
							"NameVl_MaxSpeed", "phy_down"));
					byKey.put(StXdsl.PhyParams.PhyParamsType.MaxSpeedUp, new ParamInfo("MAXUPSPEED", "最大上行速率",
							"NameVl_MaxSpeed", "phy_up"));
					byKey.put(StXdsl.PhyParams.PhyParamsType.LineAttnDw, new ParamInfo("DOWNATTN", "下行线路衰减",
							"NameVl_LineAttn", "phy_down"));
					byKey.put(StXdsl.PhyParams.PhyParamsType.LineAttnUp, new ParamInfo("UPATTN", "上行线路衰减",
							"NameVl_LineAttn", "phy_up"));
					byKey.put(StXdsl.PhyParams.PhyParamsType.FastChannelRateDw, new ParamInfo("DOWNFAST", "下行配置快速速率",
							"NameVl_FastChannelRate", "phy_down"));
					byKey.put(StXdsl.PhyParams.PhyParamsType.FastChannelRateUp, new ParamInfo("UPFAST", "上行配置快速速率",
							"NameVl_FastChannelRate", "phy_up"));
					byKey.put(StXdsl.PhyParams.PhyParamsType.InterleavedRateDw, new ParamInfo("DOWNSTINTV", "下行配置交织速率",
							"NameVl_InterleavedRate", "phy_down"));
					byKey.put(StXdsl.PhyParams.PhyParamsType.InterleavedRateUp, new ParamInfo("UPSTINTV", "上行配置交织速率",
							"NameVl_InterleavedRate", "phy_up"));
					byKey.put(StXdsl.PhyParams.PhyParamsType.TxPowerDw, new ParamInfo("DOWNPWR", "下行线路功率",
							"NameVl_TxPower", "phy_down"));
					byKey.put(StXdsl.PhyParams.PhyParamsType.TxPowerUp, new ParamInfo("UPPWR", "上行线路功率",
							"NameVl_TxPower", "phy_up"));
					byKey.put(StXdsl.ErrorStats.ErrorStatsType.HecDw, new ParamInfo("DOWNHEC", "下行HEC", "NameVl_HEC",
							"phy_down"));
					byKey.put(StXdsl.ErrorStats.ErrorStatsType.HecUp, new ParamInfo("UPHEC", "上行HEC", "NameVl_HEC",
							"phy_up"));
					byKey.put(StXdsl.ErrorStats.ErrorStatsType.FecDw, new ParamInfo("DOWNFEC", "下行RSCorr", "NameVl_FEC",
							"phy_down"));
					byKey.put(StXdsl.ErrorStats.ErrorStatsType.FecUp, new ParamInfo("UPFEC", "上行RSCorr", "NameVl_FEC",
							"phy_up"));
					byKey.put(StXdsl.ErrorStats.ErrorStatsType.SFErrDw, new ParamInfo("DOWNSFErr", "下行SFErr",
							"NameVl_HEC", "phy_down"));
					byKey.put(StXdsl.ErrorStats.ErrorStatsType.SFErrUp, new ParamInfo("UPSFErr", "上行SFErr", "NameVl_HEC",
							"phy_up"));
				}

				/**
				 * get param mapping by key
				 * 
				 * @param key
				 * @return the mapping, or null if none
				 */
				public ParamInfo get(Object key) {
					// Returns null for an unmapped key, and AdslRateCollector.toXml then leaves
					// that key out of the reply.
					return byKey.get(key);
				}

				/**
				 * Keeps only the id and the description. The group and phy arguments are accepted
				 * so the calls match Param's constructor shape, but they are not stored.
				 */
				private static class ParamInfo {
					String paramId = "";
					String paramName = "";

					/**
					 * constructor
					 * 
					 * @param id
					 * @param description
					 * @param groupNam
					 * @param phyName
					 */
					public ParamInfo(String id, String description, String groupNam, String phyName) {
						super();
						paramId = id;
						paramName = description;
					}

					/**
					 * get param ID
					 * 
					 * @return param ID
					 */
					public String getParamId() {
						return paramId;
					}

					/**
					 * get param name
					 * 
					 * @return param name
					 */
					public String getParamName() {
						return paramName;
					}

				}
			}
		}

		/**
		 * The list positions equal the ParamIndex constants, and an empty Param sits at position 0
		 * so that UPSPEED lands at 1 and UPSFErr at 20.
		 */
		public static class ParamTable {
			List<Param> params;

			public ParamTable() {
				params = new ArrayList<Param>();

				params.clear();
				// Each add(index, ...) appends only because the list size equals that index at
				// that moment. Reordering these lines would shift entries or throw
				// IndexOutOfBoundsException.
				params.add(0, new Param("", "", "", ""));

				params.add(ParamIndex.INDEX_1, new Param("UPSPEED", "当前上行速率", "NameVl_FastChannelRate", "phy_up"));
				params.add(ParamIndex.INDEX_2, new Param("DWSPEED", "当前下行速率", "NameVl_FastChannelRate", "phy_down"));
				params.add(ParamIndex.INDEX_3, new Param("UPSNR", "当前上行噪声余度", "NameVl_SnrMargin", "phy_up"));
				params.add(ParamIndex.INDEX_4, new Param("DOWNSNR", "当前下行噪声余度", "NameVl_SnrMargin", "phy_down"));
				params.add(ParamIndex.INDEX_5, new Param("MAXDWSPEED", "最大下行速率", "NameVl_MaxSpeed", "phy_down"));
				params.add(ParamIndex.INDEX_6, new Param("MAXUPSPEED", "最大上行速率", "NameVl_MaxSpeed", "phy_up"));
				params.add(ParamIndex.INDEX_7, new Param("DOWNATTN", "下行线路衰减", "NameVl_LineAttn", "phy_down"));
				params.add(ParamIndex.INDEX_8, new Param("UPATTN", "上行线路衰减", "NameVl_LineAttn", "phy_up"));
				params.add(
						ParamIndex.INDEX_9, new Param("DOWNFAST", "下行配置快速速率", "NameVl_FastChannelRate", "phy_down"));
				params.add(ParamIndex.INDEX_10, new Param("UPFAST", "上行配置快速速率", "NameVl_FastChannelRate", "phy_up"));
				params.add(
						ParamIndex.INDEX_11, new Param("DOWNSTINTV", "下行配置交织速率", "NameVl_InterleavedRate", "phy_down"));
				params.add(ParamIndex.INDEX_12, new Param("UPSTINTV", "上行配置交织速率", "NameVl_InterleavedRate", "phy_up"));
				params.add(ParamIndex.INDEX_13, new Param("DOWNPWR", "下行线路功率", "NameVl_TxPower", "phy_down"));
				params.add(ParamIndex.INDEX_14, new Param("UPPWR", "上行线路功率", "NameVl_TxPower", "phy_up"));
				params.add(ParamIndex.INDEX_15, new Param("DOWNHEC", "下行HEC", "NameVl_HEC", "phy_down"));
				params.add(ParamIndex.INDEX_16, new Param("UPHEC", "上行HEC", "NameVl_HEC", "phy_up"));
				params.add(ParamIndex.INDEX_17, new Param("DOWNFEC", "下行RSCorr", "NameVl_FEC", "phy_down"));
				params.add(ParamIndex.INDEX_18, new Param("UPFEC", "上行RSCorr", "NameVl_FEC", "phy_up"));
				params.add(ParamIndex.INDEX_19, new Param("DOWNSFErr", "下行SFErr", "NameVl_HEC", "phy_down"));
				params.add(ParamIndex.INDEX_20, new Param("UPSFErr", "上行SFErr", "NameVl_HEC", "phy_up"));

			}

			/**
			 * Uses the list index itself as COLNUM, so the columns are numbered 1 to 14 with no
			 * gaps, even when a value is null.
			 */
			private StringBuilder appendColumn(StringBuilder sb, int i) {
				sb.append(String.format("<COL COLNUM=\"%d\" ", i));
				sb.append(String.format("PARAM_ID =\"%s\" ", params.get(i).getId()));
				sb.append(String.format("PARAM_NAME=\"%s\">", params.get(i).getDescription()));
				sb.append(params.get(i).getValue());
				sb.append("</COL>");
				return sb;
			}

			/**
			 * Index 0 and out-of-range indexes return null, so the empty entry at position 0
			 * cannot be reached through this accessor.
			 */
			public Param get(int i) {
				if (i > 0 && i < params.size()) {
					return params.get(i);
				}
				return null;
			}

			/**
			 * 返回字符串信息
			 */
			public String toXml() {
				// Emits indexes 1 through INDEX_14 only. The HEC, FEC and SFErr entries at 15 to
				// 20, although filled by updateParams, do not appear in this reply.
				synchronized (params) {
					StringBuilder sb = new StringBuilder();
					sb.append("<?xml version=").append("\"").append("1.0").append("\"").append("  ").append("encoding=")
							.append("\"").append("GBK").append("\"").append("?>").append("<SERVICE>")
							.append("<SERVICE_NAME>").append(CMD_GET_ADSL_RATE).append("</SERVICE_NAME>")
							.append("<OUTPUTDATAS>").append("<RESULTCODE>")
							.append(String.valueOf(ErrorCode.Success.getErrorId())).append("</RESULTCODE>")
							.append("<REASON>").append("Succeed").append("</REASON>")
							.append("<RESULTS SETS=").append("\"").append("结果集数").append("\"").append(">")/* 结果集的数量 */
							.append("<RESULT ROWS=").append("\"").append("1").append("\"") /* 行数 */
							.append(" COLS=").append("\"").append("N").append("\"").append(">")/* 列数 */
							.append("<ROW ROWNUM=").append("\"").append("1").append("\"") /* 行号 */
							.append(">");

					for (int i = 1; i <= ParamIndex.INDEX_14; i++) {
						appendColumn(sb, i);
					}

					sb.append("</ROW>").append("</RESULT>").append("</RESULTS>").append("</OUTPUTDATAS>")
							.append("</SERVICE>");
					return sb.toString().toString();
				}
			}

			/**
			 * value starts as "0", so a Param no Bundle has filled renders as 0. A null stored by
			 * updateParams renders as the text "null", because StringBuilder.append prints null
			 * that way.
			 */
			public static class Param {
				String id = "";
				String description = "";
				String value = "0";
				String groupName = "";
				String phyName = "";

				public Param(String id, String description, String groupName, String phyName) {
					this.id = id;
					this.description = description;
					this.groupName = groupName;
					this.phyName = phyName;
				}

				public String getId() {
					return id;
				}

				public void setValue(String value) {
					this.value = value;
				}

				public String getGroupName() {
					return groupName;
				}

				public String getDescription() {
					return description;
				}

				public String getValue() {
					return value;
				}

				public String getPhyName() {
					return phyName;
				}

			}

			/**
			 * 常量索引
			 * 
			 */
			public static class ParamIndex {
				public final static Integer INDEX_1 = 1;
				public final static Integer INDEX_2 = 2;
				public final static Integer INDEX_3 = 3;
				public final static Integer INDEX_4 = 4;
				public final static Integer INDEX_5 = 5;
				public final static Integer INDEX_6 = 6;
				public final static Integer INDEX_7 = 7;
				public final static Integer INDEX_8 = 8;
				public final static Integer INDEX_9 = 9;
				public final static Integer INDEX_10 = 10;
				public final static Integer INDEX_11 = 11;
				public final static Integer INDEX_12 = 12;
				public final static Integer INDEX_13 = 13;
				public final static Integer INDEX_14 = 14;
				public final static Integer INDEX_15 = 15;
				public final static Integer INDEX_16 = 16;
				public final static Integer INDEX_17 = 17;
				public final static Integer INDEX_18 = 18;
				public final static Integer INDEX_19 = 19;
				public final static Integer INDEX_20 = 20;

			}

		}
	}

	/**
	 * Each errorId is written as RESULTCODE and each message as REASON. Success is 0, and the
	 * failures count down from -1 (UnknownCmd) to -8 (InnerError).
	 */
	private enum ErrorCode {
		Success(0, "成功"), UnknownCmd(-1, "unknown Cmd to excute"), BarcodeCantBeFound(-2, "Barcode Cann't be found"), CantMeasureOP(
				-3, "Cann't Messure Optical Power"), DslDataReadFail(-4, "xDSL数据读取失败"), DslHavntActived(-5, "DSL线路未激活"), UnknownPlatform(
				-6, "unknown platform,please update interface Jar"), OperationBeenCancelled(-7, "操作被取消"), InnerError(-8, "内部错误");
		int errorId;
		String errorMessage;

		ErrorCode(int errorid, String message) {
			this.errorId = errorid;
			this.errorMessage = message;
		}

		public int getErrorId() {
			return errorId;
		}

		public String getErrorMessage() {
			return errorMessage;
		}
	}

}
