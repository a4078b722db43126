/*
 * Derives the fast-channel and interleaved-channel line rates, up and down, from the map parsed
 * out of "get dsl params" output, and exposes them as display rows. parseChannelRates picks one of
 * two sources: when the cached "get dsl config" source reports VDSL2 it reads the plain Tx/Rx line
 * rates, otherwise it cuts the AS0/AS1/LS0/LS1 rate table rows at fixed columns. The four rate
 * fields are state shared between the parse and the build*Values methods, so parseChannelRates
 * must run first. The build*Map methods ignore that state and give all-"0" rows for the no-data
 * case.
 */
package app.dsl.stats;

import app.modem.dsl.XdslLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取FastChannelRate和InterleavedRate
 * 根据是否VDSL2获取当前速率
 */
class ChannelModeMetric {
    String interleavedUp, interleavedDown;
    String fastUp, fastDown;
    final String interleavedRateName = "NameVl_InterleavedRate";
    final String fastRateName = "NameVl_FastChannelRate";

    public ChannelModeMetric() {
    }

    Map<String, Object> paramsMap;

    /**
     * 根据key获取数据
     * 如果数据不存在，返回"0"
     */
    public Object getRawValue(String key) {
        // A missing key yields "0", so a missing line rate parses as 0 and a missing table row is
        // shorter than 30 characters.
        Object retVal = "0";
        if (paramsMap != null && paramsMap.containsKey(key)) {
            retVal = paramsMap.get(key);
        }
        return retVal;
    }

    protected boolean isVdsl2Enabled() {
        boolean result = false;
        // The config source is null until "get dsl config" has been created in DslDataFactory, and
        // again after resetAll; in that case the table-row path is used.
        ConfigDataSource configDataSource = (ConfigDataSource) DslDataFactory.getSource(DslDataFactory.RequestType.idDslConfig);
        if (configDataSource == null)
            result = false;
        else
            result = configDataSource.isVdsl2();
        return result;
    }

    /**
     * 最终解析函数，对外提供此接口
     *
     * @param params 当前解析到的参数列表
     */
    public void parseChannelRates(Map<String, Object> params) {
        paramsMap = params;
        resetRates();
        if (isVdsl2Enabled())
            readLineRates();
        else
            parseDetailedRates();
        // Integer.valueOf throws on text such as "-" from the short-row path; each counter then
        // keeps whatever was parsed before the throw, which is 0 if the first call failed.
        int parsedSpeedDown = 0;
        int parsedSpeedUp = 0;
        try {
            parsedSpeedDown = Integer.valueOf(interleavedDown);
            parsedSpeedUp = Integer.valueOf(interleavedUp);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            XdslLog.logWarn("FastAndInterleavedSpeed","交织模式判断时失误");
        }
        XdslLog.logError("FastAndInterleavedSpeed","mretInterleavedUp" + interleavedUp);
        XdslLog.logError("FastAndInterleavedSpeed","mretInterleavedDown" + interleavedDown);
        // A non-zero interleaved rate in either direction sets both fast rates to "0": for example
        // interleavedDown "8000" and interleavedUp "0" end as fastDown "0kbps" and interleavedDown
        // "8000kbps".
        if (parsedSpeedDown > 0 || parsedSpeedUp > 0) {
            fastUp = "0";
            fastDown = "0";
        }
        // The suffix is added on every path only after the numeric test, because that test needs
        // the bare numbers.
        fastDown += "kbps";
        fastUp += "kbps";
        interleavedDown += "kbps";
        interleavedUp += "kbps";
    }

    protected void parseDetailedRates() {
        //获取速率(kbps)
        final String ratePrefix = "kbps";
        final String keyAS0 = "AS0";
        final String keyAS1 = "AS1";
        final String keyLS0 = "LS0";
        final String keyLS1 = "LS1";
        // These keys match the rate table rows that DataSource.parseLineInto stores without
        // reformatting; each value is the text after the row label, trimmed.
        String as0Line = (String) getRawValue(keyAS0 + "(" + ratePrefix + ")");
        String as1Line = (String) getRawValue(keyAS1 + "(" + ratePrefix + ")");
        String ls0Line = (String) getRawValue(keyLS0 + "(" + ratePrefix + ")");
        String ls1Line = (String) getRawValue(keyLS1 + "(" + ratePrefix + ")");
        // Every row must be at least 30 characters long, since AS rows are cut at columns 17 to 28
        // and from 29 on. If any row is shorter or absent, all four fields become "-".
        if (as0Line.length() < 30 || as1Line.length() < 30 ||
                ls0Line.length() < 30 || ls1Line.length() < 30) {
            fastUp = "-";
            fastDown = "-";
            interleavedUp = "-";
            interleavedDown = "-";
            return;
        }
        //按固定列位置截取各行中的两列速率
        String as0Head = as0Line.substring(17, 28).trim();
        String as0Tail = as0Line.substring(29, as0Line.length()).trim();
        String as1Head = as1Line.substring(17, 28).trim();
        String as1Tail = as1Line.substring(29, as1Line.length()).trim();
        String ls0Head = ls0Line.substring(0, 9).trim();
        String ls0Tail = ls0Line.substring(10, 16).trim();
        String ls1Head = ls1Line.substring(0, 9).trim();
        String ls1Tail = ls1Line.substring(10, 16).trim();
        //AS0两列均为0时改用AS1的值
        if ("0".equals(as0Head) && "0".equals(as0Tail)) {
            fastDown = as1Tail;
            interleavedDown = as1Head;
        } else {
            fastDown = as0Tail;
            interleavedDown = as0Head;
        }
        //LS0两列均为0时改用LS1的值
        if ("0".equals(ls0Head) && "0".equals(ls0Tail)) {
            fastUp = ls1Tail;
            interleavedUp = ls1Head;
        } else {
            fastUp = ls0Tail;
            interleavedUp = ls0Head;
        }


    }

    protected void readLineRates() {
        // With VDSL2 there is one rate per direction, stored as the interleaved rate, while both
        // fast rates are "0".
        interleavedUp = (String) getRawValue("Tx Line Rate(kbps)");
        interleavedDown = (String) getRawValue("Rx Line Rate(kbps)");
        fastUp = "0";
        fastDown = "0";
    }

    public void resetRates() {
        interleavedUp = "0kbps";
        interleavedDown = "0kbps";
        fastUp = "0kbps";
        fastDown = "0kbps";
    }


    final String upKey = "phy_up";
    final String downKey = "phy_down";
    final String nameKey = "phy_name";

    /**
     * Default row for the no-data case, with both directions "0" and no unit.
     */
    public HashMap<String, Object> buildFastRateMap() {
        final HashMap<String, Object> map = new HashMap<>();
        map.put(nameKey, fastRateName);
        map.put(upKey, "0");
        map.put(downKey, "0");
        return map;
    }

    public HashMap<String, Object> buildInterleavedRateMap() {
        final HashMap<String, Object> map = new HashMap<>();
        map.put(nameKey, interleavedRateName);
        map.put(upKey, "0");
        map.put(downKey, "0");
        return map;
    }


    /**
     * Built from the current fields, so the row reflects the last parseChannelRates call.
     */
    public HashMap<String, Object> buildFastRateValues() {
        final HashMap<String, Object> map = new HashMap<>();
        map.put(nameKey, fastRateName);
        map.put(upKey, fastUp);
        map.put(downKey, fastDown);
        return map;

    }

    public HashMap<String, Object> buildInterleavedRateValues() {
        final HashMap<String, Object> map = new HashMap<>();
        map.put(nameKey, interleavedRateName);
        map.put(upKey, interleavedUp);
        map.put(downKey, interleavedDown);
        return map;
    }


}
