/*
 * Maps Chinese region and operator names, or numeric region codes, to per-region handlers for
 * speed test results and for running speed tests. Codes follow one scheme: a six-digit province
 * code means telecom, and that code times ten plus 1 or 2 means unicom or mobile; SPEEDTEST_MODE
 * and FACTORY_VERSION are special codes outside it. matchRegionCode turns region and operator text
 * into such a code and stores a normalized name in preferences. loadRegionNo parses a code string
 * and then calls either initRegion, which fills the static INSTANCE result handler, or
 * initSettingsHandler, which fills the static ACTIVE_HANDLER tester. Both record the context in
 * appContext, so the static fields hold whatever the latest call chose.
 */
package com.ralvivan.speedtest.banana.SpeedTest.format;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.logger.Logger;
import com.ralvivan.speedtest.pdaself.speedtest.SpeedTestTask;
import com.ralvivan.speedtest.pdaself.speedtest.WebSpeedTask;
import com.ralvivan.speedtest.pdaself.speedtest.SpeedTestTask2;
import com.ralvivan.speedtest.pdaself.task.speedtest.PlatformSpeedTester;
import com.ralvivan.speedtest.pdaself.speedtest.SpeedTestTask3;
import com.ralvivan.speedtest.pdaself.speedtest.SpeedTestTask4;
import com.ralvivan.speedtest.pdaself.speedtest.ServerReporter;
import com.ralvivan.speedtest.pdaself.speedtest.SpeedTestController2;
import com.ralvivan.speedtest.pdaself.speedtest.SichuanTelecomSpeedTest;
import com.ralvivan.speedtest.pdaself.speedtest.ContractRateTask;
import com.ralvivan.speedtest.pdaself.speedtest.PlatformSpeedTest;
import com.ralvivan.speedtest.pdaself.task.SpeedController;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SpeedTestOpenApi.SpeedTestResult;
import com.ralvivan.support.util.JsonUtils;

/**
 * 地区管理，控制各个地区的处理接口实例化
 */
public abstract class RegionControl<T> {
	private static final String TAG = "RegionControl";
	public static int RETRY_COUNT = 15;
	public static Context appContext;// 上下文
	public String regionName = "";
	/**
	 * Set by initRegion; stays null until initRegion has run at least once.
	 */
	public static RegionControl INSTANCE;// 对速度测试结果解析的实例
	/**
	 * Set by initSettingsHandler only for the codes it lists; other codes leave the previous
	 * handler in place, which is null if none was ever set.
	 */
	public static SpeedController ACTIVE_HANDLER;// 用于速测的处理
	/**
	 * Current region code, written by loadRegionNo; its starting value equals FACTORY_VERSION, so
	 * a failed first parse resolves to the factory handlers.
	 */
	public static int REGION_NO = 999999;
	/**
	 * Special code outside the province scheme; describeRegionCode maps it to "SpeedTest" and
	 * initRegion maps it to RegionResultHandler.
	 */
	public static final int SPEEDTEST_MODE = 999998;
	public static final int FACTORY_VERSION = 999999;

	// 电信
	public static final int HEBEI_TELECOM = 130000;
	/**
	 * Telecom codes are the bare six-digit province code.
	 */
	public static final int SHANXI_TELECOM = 140000;
	public static final int LIAONING_TELECOM = 210000;
	public static final int JILIN_TELECOM = 220000;
	public static final int SHANGHAI_TELECOM = 310000;
	public static final int JIANGSU_TELECOM = 320000;
	public static final int ZHEJIANG_TELECOM = 330000;
	public static final int ANHUI_TELECOM = 340000;
	public static final int FUJIAN_TELECOM = 350000;
	public static final int JIANGXI_TELECOM = 360000;
	public static final int SHANDONG_TELECOM = 370000;
	public static final int HENAN_TELECOM = 410000;
	public static final int HUNAN_TELECOM = 430000;
	public static final int GUANGDONG_TELECOM = 440000;
	public static final int GUANGXI_TELECOM = 450000;
	public static final int CHONGQING_TELECOM = 500000;
	public static final int SICHUAN_TELECOM = 510000;
	public static final int YUNNAN_TELECOM = 530000;
	public static final int SHAANXI_TELECOM = 610000;
	public static final int XINJIANG_TELECOM = 650000;

	// 联通
	public static final int TIANJIN_UNICOM = 1200001;
	/**
	 * Unicom codes are the province code times ten plus 1, e.g. 130000 becomes 1300001;
	 * describeRegionCode reverses this by dividing by ten.
	 */
	public static final int HEBEI_UNICOM = 1300001;
	public static final int INNER_MONGOLIA_UNICOM = 1500001;
	public static final int LIAONING_UNICOM = 2100001;
	public static final int JILIN_UNICOM = 2200001;
	public static final int HEILONGJIANG_UNICOM = 2300001;
	public static final int JIANGSU_UNICOM = 3200001;
	public static final int ZHEJIANG_UNICOM = 3300001;
	public static final int ANHUI_UNICOM = 3400001;
	public static final int FUJIAN_UNICOM = 3500001;
	public static final int SHANDONG_UNICOM = 3700001;
	public static final int HUNAN_UNICOM = 4300001;
	public static final int HAINAN_UNICOM = 4600001;
	public static final int QINGHAI_UNICOM = 6300001;
	public static final int NINGXIA_UNICOM = 6400001;

	// 移动
	public static final int LIAONING_MOBILE = 2100002;
	/**
	 * Mobile codes are the province code times ten plus 2, e.g. 350000 becomes 3500002.
	 */
	public static final int FUJIAN_MOBILE = 3500002;
	public static final int SHANDONG_MOBILE = 3700002;
	public static final int HUNAN_MOBILE = 4300002;
	public static final int GUANGDONG_MOBILE = 4400002;
	public static final int CHONGQING_MOBILE = 5000002;
	public static final int SICHUAN_MOBILE = 5100002;
	public static final int YUNNAN_MOBILE = 5300002;
	public static final int SHAANXI_MOBILE = 6100002;

	/**
	 * Reduces free-form region text to a short province name using the first keyword in the chain
	 * below that the text contains. It then appends the first matching operator keyword, stores
	 * the result under the preference key standardRegionName and returns it. Example: "四川省成都市"
	 * with "中国电信" gives "四川电信". Unmatched region text gives "未识别", still with the operator suffix
	 * if one matched. An operator text with none of the three keywords adds nothing. Null
	 * arguments throw NullPointerException from contains.
	 */
	public static String resolveStandardRegion(Context context, String regionName,String operator) {
		String standardRegionName;

		if (regionName.contains("天津")) {
			standardRegionName = "天津";
		} else if (regionName.contains("北京")) {
			standardRegionName = "北京";
		} else if (regionName.contains("天津")) {
			standardRegionName = "天津";
		} else if (regionName.contains("河北")) {
			standardRegionName = "河北";
		} else if (regionName.contains("山西")) {
			standardRegionName = "山西";
		} else if (regionName.contains("内蒙")) {
			standardRegionName = "内蒙";
		} else if (regionName.contains("辽宁")) {
			standardRegionName = "辽宁";
		} else if (regionName.contains("吉林")) {
			standardRegionName = "吉林";
		} else if (regionName.contains("黑龙江")) {
			standardRegionName = "黑龙江";
		} else if (regionName.contains("上海")) {
			standardRegionName = "上海";
		} else if (regionName.contains("江苏")) {
			standardRegionName = "江苏";
		} else if (regionName.contains("浙江")) {
			standardRegionName = "浙江";
		} else if (regionName.contains("安徽")) {
			standardRegionName = "安徽";
		} else if (regionName.contains("福建")) {
			standardRegionName = "福建";
		} else if (regionName.contains("江西")) {
			standardRegionName = "江西";
		} else if (regionName.contains("山东")) {
			standardRegionName = "山东";
		} else if (regionName.contains("河南")) {
			standardRegionName = "河南";
		} else if (regionName.contains("湖北")) {
			standardRegionName = "湖北";
		} else if (regionName.contains("湖南")) {
			standardRegionName = "湖南";
		} else if (regionName.contains("广东")) {
			standardRegionName = "广东";
		} else if (regionName.contains("广西")) {
			standardRegionName = "广西";
		} else if (regionName.contains("海南")) {
			standardRegionName = "海南";
		} else if (regionName.contains("重庆")) {
			standardRegionName = "重庆";
		} else if (regionName.contains("四川")) {
			standardRegionName = "四川";
		} else if (regionName.contains("贵州")) {
			standardRegionName = "贵州";
		} else if (regionName.contains("云南")) {
			standardRegionName = "云南";
		} else if (regionName.contains("西藏")) {
			standardRegionName = "西藏";
		} else if (regionName.contains("陕西")) {
			standardRegionName = "陕西";
		} else if (regionName.contains("甘肃")) {
			standardRegionName = "甘肃";
		} else if (regionName.contains("青海")) {
			standardRegionName = "青海";
		} else if (regionName.contains("宁夏")) {
			standardRegionName = "宁夏";
		} else if (regionName.contains("新疆")) {
			standardRegionName = "新疆";
		} else if (regionName.contains("台湾")) {
			standardRegionName = "台湾";
		} else if (regionName.contains("香港")) {
			standardRegionName = "香港";
		} else if (regionName.contains("澳门")) {
			standardRegionName = "澳门";
		} else {
			standardRegionName = "未识别";
		}
		
		// Unicom is checked first, so an operator text holding several keywords gets only the
		// first one in this order.
		if(operator.contains("联通")){
			standardRegionName=standardRegionName+"联通";
		}else if(operator.contains("电信")){
			standardRegionName=standardRegionName+"电信";
		}else if(operator.contains("移动")){
			standardRegionName=standardRegionName+"移动";
		}
		Prefs.putPrefString(context, "standardRegionName", standardRegionName);
		return standardRegionName;
	}

	/**
	 * Inverse of the code scheme: turns code text back into a province plus operator name.
	 * Example: "3700001" parses to 3700001, divides to 370000 and ends in 1, giving "山东联通";
	 * "4400002" gives "广东移动". Text of any other length keeps regionCode at 999999 and yields
	 * "工厂版本". Non-digit text of length six or seven throws NumberFormatException from parseInt.
	 */
	public static String describeRegionCode(String regionCodeText) {
		// 6 位为电信，7 位末位为 1 是联通，否则为移动
		String regionName = "";
		String operatorText = "";
		int regionCode = 999999;
		if (regionCodeText.length() == 6) {
			regionCode = Integer.parseInt(regionCodeText);
			operatorText = "电信";
		} else if (regionCodeText.length() == 7) {
			regionCode = Integer.parseInt(regionCodeText);
			// Integer division drops the operator digit.
			regionCode = regionCode / 10;
			// Any last digit other than 1 counts as mobile, including 0 or 3.
			operatorText = regionCodeText.endsWith("1") ? "联通" : "移动";
		}

		switch (regionCode) {
		case 110000:
			regionName = "北京" + operatorText;
			break;
		case 120000:
			regionName = "天津" + operatorText;
			break;
		case 130000:
			regionName = "河北" + operatorText;
			break;
		case 140000:
			regionName = "山西" + operatorText;
			break;
		case 150000:
			regionName = "内蒙" + operatorText;
			break;
		case 210000:
			regionName = "辽宁" + operatorText;
			break;
		case 220000:
			regionName = "吉林" + operatorText;
			break;
		case 230000:
			regionName = "黑龙江" + operatorText;
			break;
		case 310000:
			regionName = "上海" + operatorText;
			break;
		case 320000:
			regionName = "江苏" + operatorText;
			break;
		case 330000:
			regionName = "浙江" + operatorText;
			break;
		case 340000:
			regionName = "安徽" + operatorText;
			break;
		case 350000:
			regionName = "福建" + operatorText;
			break;
		case 360000:
			regionName = "江西" + operatorText;
			break;
		case 370000:
			regionName = "山东" + operatorText;
			break;
		case 410000:
			regionName = "河南" + operatorText;
			break;
		case 420000:
			regionName = "湖北" + operatorText;
			break;
		case 430000:
			regionName = "湖南" + operatorText;
			break;
		case 440000:
			regionName = "广东" + operatorText;
			break;
		case 450000:
			regionName = "广西" + operatorText;
			break;
		case 460000:
			regionName = "海南" + operatorText;
			break;
		case 500000:
			regionName = "重庆" + operatorText;
			break;
		case 510000:
			regionName = "四川" + operatorText;
			break;
		case 520000:
			regionName = "贵州" + operatorText;
			break;
		case 530000:
			regionName = "云南" + operatorText;
			break;
		case 540000:
			regionName = "西藏" + operatorText;
			break;
		case 610000:
			regionName = "陕西" + operatorText;
			break;
		case 620000:
			regionName = "甘肃" + operatorText;
			break;
		case 630000:
			regionName = "青海" + operatorText;
			break;
		case 640000:
			regionName = "宁夏" + operatorText;
			break;
		case 650000:
			regionName = "新疆" + operatorText;
			break;
		case 710000:
			regionName = "台湾" + operatorText;
			break;
		case 810000:
			regionName = "香港" + operatorText;
			break;
		case 820000:
			regionName = "澳门" + operatorText;
			break;
		// Reached from "999998" or from a seven-digit text such as "9999981"; no operator text is
		// appended here.
		case SPEEDTEST_MODE:
			regionName = "SpeedTest";
			break;
		case FACTORY_VERSION:
			regionName = "工厂版本";
			break;
		// Any other six-digit value, such as "111111", lands here.
		default:
			regionName = "未定义";
			break;
		}
		return regionName;
	}

	/**
	 * Subclasses chosen by initRegion supply result processing, display formatting with or without
	 * extra text, a summary, a code and a vendor name. The meaning of the tag argument is left to
	 * each subclass.
	 */
	public abstract SpeedTestResult processResult(SpeedTestResult result); // 处理获取到的测试结果
	public abstract String formatResult(int tag, SpeedTestResult result); // 处理要显示的结果
	public abstract String formatResultWithSuffix(int tag, SpeedTestResult result, String text);
	public abstract int getCode();
	public abstract String getVendorName();
	public abstract String formatSummary(int tag,SpeedTestResult result);

	/**
	 * Empty by default; subclasses may override it to react to progress values.
	 */
	public void onProgress(int progress) {
	};

	public static void checkAppVersion(Context context, String regionName) {
		switch (regionName) {
		case "四川电信":
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = null;
			try {
				pi = pm.getPackageInfo(context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String versionName = pi.versionName;

			// 与之前的版本做比较，如果版本号有增长，就要重置配置信息
			String oldVersionName = "1.01.03.00";
			oldVersionName = Prefs.getPrefString(context, "appVersionName",
					oldVersionName);
			int result = versionName.compareTo(oldVersionName);
			if (result > 0) {
				Logger.logObject(TAG, "需要做重置处理");
				// Because the new version is stored before the reset, the reset runs once per
				// upgrade; later starts compare equal.
				Prefs.putPrefString(context, "appVersionName", versionName);
				Prefs.putPrefInt(context, "KEY_Radio", 0);
				Prefs.putPrefString(context, "KEY_ServerIP", "");
				Prefs.putPrefString(context, "KEY_ServerIPB1", "");
				Prefs.putPrefString(context, "KEY_ServerIPB2", "");
				Prefs.putPrefString(context, "serverip", "");
			} else
				Logger.logObject(TAG, "不需要做处理");
			break;

		default:
			break;
		}

	}

	/**
	 * Calls resolveStandardRegion only for its preference write and ignores its return value; the
	 * matching below uses the raw regionName and operator texts. The first pair in this chain
	 * whose texts both contain their keywords wins, e.g. "山东" with "中国联通" returns SHANDONG_UNICOM,
	 * 3700001. Pairs not listed return 111111. No case in initRegion or initSettingsHandler lists
	 * that value, so initRegion falls back to AvgMaxTextFormatter and initSettingsHandler leaves
	 * ACTIVE_HANDLER unchanged.
	 */
	public static int matchRegionCode(Context context, String regionName,String operator) {
		resolveStandardRegion(context, regionName,operator);
		
		if(regionName.contains("天津")&&operator.contains("联通")){
			return TIANJIN_UNICOM;
		}else if (regionName.contains("四川")&&operator.contains("电信")){
			return SICHUAN_TELECOM;
		}else if (regionName.contains("辽宁")&&operator.contains("联通")){
			return LIAONING_UNICOM;
		}else if (regionName.contains("山东")&&operator.contains("联通")){
			return SHANDONG_UNICOM;
		}else if (regionName.contains("安徽")&&operator.contains("联通")){
			return ANHUI_UNICOM;
		}else if (regionName.contains("浙江")&&operator.contains("联通")){
			return ZHEJIANG_UNICOM;
		}else if (regionName.contains("广东")&&operator.contains("移动")){
			return GUANGDONG_MOBILE;
		}else if (regionName.contains("福建")&&operator.contains("移动")){
			return FUJIAN_MOBILE;
		}else if (regionName.contains("陕西")&&operator.contains("电信")){
			return SHAANXI_TELECOM;
		}else if (regionName.contains("重庆")&&operator.contains("移动")){
			return CHONGQING_MOBILE;
		}else if (regionName.contains("江苏")&&operator.contains("联通")){
			return JIANGSU_UNICOM;
		}else if (regionName.contains("湖南")&&operator.contains("联通")){
			return HUNAN_UNICOM;
		}else if (regionName.contains("吉林")&&operator.contains("联通")){
			return JILIN_UNICOM;
		}else if (regionName.contains("青海")&&operator.contains("联通")){
			return QINGHAI_UNICOM;
		}else if (regionName.contains("宁夏")&&operator.contains("联通")){
			return NINGXIA_UNICOM;
		}else if (regionName.contains("陕西")&&operator.contains("移动")){
			return SHAANXI_MOBILE;
		}else if (regionName.contains("广东")&&operator.contains("电信")){
			return GUANGDONG_TELECOM;
		}else if (regionName.contains("山东")&&operator.contains("移动")){
			return SHANDONG_MOBILE;
		}else if (regionName.contains("内蒙")&&operator.contains("联通")){
			return INNER_MONGOLIA_UNICOM;
		}else if (regionName.contains("福建")&&operator.contains("联通")){
			return FUJIAN_UNICOM;
		}else {
			return 111111;
		}
	}

	/**
	 * Deserializes the speedResult JSON string of the given result into clz through JsonUtils;
	 * what happens on malformed JSON depends on JsonUtils.
	 */
	public T parseResult(SpeedTestResult origin, Class<T> clz) {
		return JsonUtils.fromJson(origin.speedResult, clz);
	}

	// 按地区编号创建结果解析类的实例
	static public void initRegion(Context context, int regionCode) {
		// Several codes share one handler class, e.g. four unicom codes all get
		// ShandongUnicomFormatter. Every unlisted code, including 111111 from matchRegionCode,
		// gets AvgMaxTextFormatter, the same as FACTORY_VERSION. Each branch assigns INSTANCE, so
		// the previous handler is always replaced.
		Logger.logInfo(TAG, "RegionControl regionNo == " + regionCode);
		appContext = context;
		switch (regionCode) {
		case SHANXI_TELECOM: // 山西电信
		case ZHEJIANG_TELECOM: // 浙江电信
		case FUJIAN_TELECOM: // 福建电信
		case HENAN_TELECOM: // 河南电信
		case CHONGQING_TELECOM: // 重庆电信
			INSTANCE = new StatusResultHandler(context);
			break;
		case SHANGHAI_TELECOM: // 上海电信
			INSTANCE = new ResultTextFormatter(context);
			break;
		case JIANGSU_TELECOM: // 江苏电信
			INSTANCE = new GenericSpeedTestHandler2(context);
			break;
		case ANHUI_TELECOM: // 安徽电信
			INSTANCE = new SpeedTextFormatter(context);
			break;
		case HUNAN_TELECOM: // 湖南电信
			INSTANCE = new UpDownSpeedTestHandler(context);
			break;
		case GUANGDONG_TELECOM:
			INSTANCE = new GuangDongTelecomHandler(context);
			break;

		// 四川电信
		case SICHUAN_TELECOM:
			INSTANCE = new SichuanRegion(context);
			break;

		case SPEEDTEST_MODE:
			INSTANCE = new RegionResultHandler(context);
			break;
		case FACTORY_VERSION:
			INSTANCE = new AvgMaxTextFormatter(context);
			break;
		case TIANJIN_UNICOM:
			INSTANCE = new DetailedResultHandler(context);
			break;
		case HEBEI_UNICOM:
			INSTANCE = new GenericSpeedTestHandler(context);
			break;
		case INNER_MONGOLIA_UNICOM:
			INSTANCE = new CodeNumHandler(context);
			break;
		case LIAONING_UNICOM:
		case ZHEJIANG_UNICOM:
		case ANHUI_UNICOM:
		case SHANDONG_UNICOM:
			Logger.logInfo(TAG, "初始化了山东结果解析类 == " + regionCode);
			INSTANCE = new ShandongUnicomFormatter(context);
			break;
		case LIAONING_MOBILE:
			INSTANCE = new UpDownSpeedHandler(context);
			break;
		case JILIN_UNICOM:
		case JIANGSU_UNICOM:
		case HUNAN_UNICOM:
		case QINGHAI_UNICOM:
		case NINGXIA_UNICOM:
			INSTANCE = new ReachStateHandler(context);
			break;
		case HEILONGJIANG_UNICOM:
		case GUANGDONG_MOBILE:
		case HAINAN_UNICOM:
		case CHONGQING_MOBILE:
		case YUNNAN_MOBILE:
			INSTANCE = new LiaoNingCmccHandler(context);
			break;
		case SHANDONG_MOBILE:
			INSTANCE = new BananaSpeedFormatter(context);
			break;
		case HUNAN_MOBILE:
			INSTANCE = new BroadcastSpeedTestHandler(context);
			break;
		case SICHUAN_MOBILE:
			INSTANCE = new ResultReporter(context);
			break;
		case SHAANXI_MOBILE:
			INSTANCE = new SimpleSpeedFormatter(context);
			break;
		default:
			INSTANCE = new AvgMaxTextFormatter(context);
			break;
		}
	}

	/**
	 * Picks the speed test runner for the region; the two platform tester classes also receive the
	 * region code, so one class serves several provinces. The switch has no default. Codes such as
	 * 111111, and every telecom code except Guangdong, Sichuan and Shaanxi, therefore leave
	 * ACTIVE_HANDLER as it was.
	 */
	public static void initSettingsHandler(Context context, int regionCode) {
		appContext = context;
		switch (regionCode) {
		case GUANGDONG_TELECOM:
			ACTIVE_HANDLER = new SpeedTestTask2(context);
			break;
		case SICHUAN_TELECOM:
			ACTIVE_HANDLER = new SichuanTelecomSpeedTest(context);
			break;
		case SHAANXI_TELECOM:
		case FACTORY_VERSION:
		case FUJIAN_UNICOM:
		case FUJIAN_MOBILE:
			ACTIVE_HANDLER = new SpeedTestTask4(context);
			break;
		case TIANJIN_UNICOM:
			ACTIVE_HANDLER = new ContractRateTask(context);
			break;
		case INNER_MONGOLIA_UNICOM:
			ACTIVE_HANDLER = new SpeedTestTask3(context);
			break;
		case LIAONING_UNICOM:
		case ZHEJIANG_UNICOM:
		case ANHUI_UNICOM:
		case SHANDONG_UNICOM:
			ACTIVE_HANDLER = new PlatformSpeedTester(context, regionCode);
			break;
		case JILIN_UNICOM:
		case JIANGSU_UNICOM:
		case HUNAN_UNICOM:
		case QINGHAI_UNICOM:
		case NINGXIA_UNICOM:
			ACTIVE_HANDLER = new PlatformSpeedTest(context, regionCode);
			break;
		case SHANDONG_MOBILE:
			ACTIVE_HANDLER = new ServerReporter(context);
			break;
		case GUANGDONG_MOBILE:
			ACTIVE_HANDLER = new WebSpeedTask(context);
			break;
		case CHONGQING_MOBILE:
			ACTIVE_HANDLER = new SpeedTestTask(context);
			break;
		case SHAANXI_MOBILE:
			ACTIVE_HANDLER = new SpeedTestController2(context);
			break;
		}
	}

	/**
	 * Parses the code text into REGION_NO. On any parse failure it logs and keeps the previous
	 * REGION_NO, which starts at 999999, so the factory handlers get chosen. Then exactly one of
	 * initRegion or initSettingsHandler runs.
	 */
	public static void loadRegionNo(Context context, String regionNoText) {
		try {
			RegionControl.REGION_NO = Integer.parseInt(regionNoText);
		} catch (Exception e) {
			Logger.logInfo(TAG, "rgionNo is err");
		}
		// GEQ devices get a result handler through initRegion; every other device type gets a
		// speed test runner through initSettingsHandler.
		if (SpeedTestOpenApi.checkDeviceSpeedType() == SpeedTestOpenApi.DeviceSpeedType.GEQ) {
			Logger.logInfo(TAG, "SpeedTestOpenApi.checkDeviceSpeedType() == GEQ"+ RegionControl.REGION_NO);
			RegionControl.initRegion(context, RegionControl.REGION_NO);
		} else {
			Logger.logInfo(TAG, "SpeedTestOpenApi.checkDeviceSpeedType() != GEQ"+ RegionControl.REGION_NO);
			RegionControl.initSettingsHandler(context, RegionControl.REGION_NO);
		}
	}
}
