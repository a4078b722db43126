/*
 * Base for error-counter rows: subclasses set twelve key names, and buildMap turns the parsed "get
 * dsl stats cntrs" map into one row with an upstream total and a downstream total. Each total is
 * the sum of three counters. When the line is VDSL2 they come from the remote/local keys,
 * otherwise from the far/near keys. The VDSL2 flag is a static cache shared by every subclass and
 * refreshed only by checkVdsl2(true), so a caller must refresh it before building rows.
 */
package app.dsl.stats;

import java.util.HashMap;
import java.util.Map;

/**
 * 带远端/近端区分的计数类参数，例如：CRC, FEC, HEC 等
 * counter类为：SUM(X,Y,Z)
 */
abstract class CounterMetric {
    //请在派生类中定义以下数据
    String remoteInterleaved, remoteFast, remoteMgmt;
    /**
     * Like the remote group above, each of these fields names a key in the parsed map rather than
     * holding a value.
     */
    String farInterleaved, farFast, farMgmt;
    String localPrimary, localSecondary, localMgmt;
    String nearInterleaved, nearFast, nearMgmt;
    String displayName;
    //请在派生类中定义以上数据
    String keyName = "phy_name";
    String upKey = "phy_up";
    String downKey = "phy_down";
    String spareKey1;
    String spareKey2;
    /**
     * Set by buildMap and read by getRawValue, so lookups use the map from the latest buildMap
     * call.
     */
    Map<String, Object> rawValues;

    /**
     * 获取up和down需要的数据组成的键值对
     * @param parsedParams 当前解析到的所有数据
     */
    public HashMap<String, Object> buildMap(Map<String, Object> parsedParams) {
        rawValues = parsedParams;
        final HashMap<String, Object> map = new HashMap<>();
        map.put(keyName, displayName);
        map.put(upKey, getUpValue());
        map.put(downKey, getDownValue());
        return map;
    }

    public Float orZero(Float value) {
        return value == null ? Float.valueOf(0.0f) : value;
    }

    /**
     * With forceUpdate false only the cached flag is returned. With true it asks the config source
     * and stores the answer, except that a missing config source returns false without touching
     * the cache.
     */
    public boolean checkVdsl2(boolean forceUpdate) {
        if (!forceUpdate) {
            return cachedVdsl2;
        }

        ConfigDataSource configDataSource = (ConfigDataSource) DslDataFactory.getSource(DslDataFactory.RequestType.idDslConfig);
        if (configDataSource == null)
            return false;
        else
            return cachedVdsl2 = configDataSource.isVdsl2();
    }

    /**
     * 提取上行字段的值
     * 如果是VDSL，则采用远端3个字段的求和
     * 其他模式时，采用Far开头的3个字段的求和
     */
    public Object getUpValue() {
        String valA, valB, valC;
        if (isVdsl2Cached()) {
            valA = remoteInterleaved;
            valB = remoteFast;
            valC = remoteMgmt;
        } else {
            valA = farInterleaved;
            valB = farFast;
            valC = farMgmt;
        }
        // Example: the values "12" and "3.7" plus a missing key sum to 15.7, which shows as "15"
        // because intValue truncates. "0" is shown when none of the three keys parses.
        Float sum = sumValues(valA, valB, valC);
        return (sum == null) ? "0" : String.valueOf(sum.intValue());
    }

    /**
     * 提取下行字段的值
     * 如果是VDSL，则采用本地3个字段的求和
     * 其他模式时，采用近端3个字段的求和
     */
    public Object getDownValue() {
        String valA, valB, valC;
        if (isVdsl2Cached()) {
            valA = localPrimary;
            valB = localSecondary;
            valC = localMgmt;
        } else {
            valA = nearInterleaved;
            valB = nearFast;
            valC = nearMgmt;
        }

        Float sum = sumValues(valA, valB, valC);
        return (sum == null) ? "0" : String.valueOf(sum.intValue());
    }

    /**
     * Each missing or unparseable key counts as zero, but null is returned when all three are
     * missing, so callers can tell "no data" from a true zero.
     */
    public Float sumValues(String keyA, String keyB, String keyC) {
        Float valA = parseFloatValue(keyA);
        Float valB = parseFloatValue(keyB);
        Float valC = parseFloatValue(keyC);
        if (valA == null && valB == null && valC == null)
            return null;
        return orZero(valA) + orZero(valB) + orZero(valC);
    }

    /**
     * 根据key获取数据
     * 如果数据不存在，返回null
     */
    public Object getRawValue(String key) {
        Object retVal = null;
        if (rawValues != null && rawValues.containsKey(key)) {
            retVal = rawValues.get(key);
        }
        return retVal;
    }

    /**
     * 根据key获取数据并转换为Float
     * 数据不存在或格式错误时返回null
     */
    public Float parseFloatValue(String key) {
        // Unlike RateMetric, a missing key gives null here rather than "0".
        String text = (String) getRawValue(key);
        Float value = null;
        if (text != null) {
            try {
                value = Float.valueOf(text);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Static, so one refresh through any subclass instance changes what every counter row reads.
     */
    private static boolean cachedVdsl2 = false;
    private static boolean cachedShowtime = false;

    /**
     * 内部方法，获取缓存的是否VDSL的标志
     */
    private boolean isVdsl2Cached() {
        return checkVdsl2(false);
    }

}
