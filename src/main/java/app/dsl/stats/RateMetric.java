/*
 * Base for the line-parameter rows built from the "get dsl params" map; subclasses set a display
 * name, one key per direction and a unit. buildMap stores the map, runs the prepare hook, reads
 * the upstream and downstream values and appends the unit to purely numeric ones. defaultMap gives
 * the row used when there is no data. The protected helpers parse numbers and query showtime for
 * subclasses that compute their cells rather than reading them directly.
 */
package app.dsl.stats;

import java.util.HashMap;
import java.util.Map;

/**
 * 线路相关参数，例如：utilization，attenuation等，
 * 具有远端/近端的速率类参数，例如：带宽利用率，噪声裕量等
 */

abstract class RateMetric {
    //请在派生类中定义以下数据
    String remoteAttenKey, localAttenKey;
    String displayName;
    String unit;
    public String defaultValue = "0";
    /**
     * 准备阶段，在生成键值对之前调用，派生类可在此计算衍生数据
     */
    public void prepare() {
    }

    /**
     * Set by buildMap; getRawValue reads whichever map was passed last.
     */
    Map<String, Object> paramsMap;
    String keyName = "phy_name";
    String upKey = "phy_up";
    String downKey = "phy_down";
    String spareKey1; //备用key
    String spareKey2; //备用key

    /**
     * 获取一个默认的map
     * 在get dsl params命令调度时，如果没有可解析的数据，
     * 则调用该函数生成默认的值
     */
    public HashMap<String, Object> defaultMap(){
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put(keyName, displayName);
        dataMap.put(upKey, defaultValue);
        dataMap.put(downKey, defaultValue);
        return dataMap;
    }
    /**
     * 获取up和down需要的数据组成的键值对
     * @param params 当前解析到的所有数据
     */
    public HashMap<String, Object> buildMap(Map<String, Object> params) {
        paramsMap = params;
        // Runs after the map is stored, so an override can read it.
        prepare();
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put(keyName, displayName);
        dataMap.put(upKey, appendUnit(getUpValue()));
        dataMap.put(downKey, appendUnit(getDownValue()));
        return dataMap;
    }

    /**
     * 给某个数后面增加指定单位
     * 如果已经有单位，则不进行修改
     */
    private Object appendUnit(Object value) {
        if (value == null)
            return "0" + unit;
        // Digits and dots are stripped to see whether anything else is left: "6.5" with unit "dB"
        // becomes "6.5dB", while "8000 kbps" keeps its own text and is returned unchanged.
        String valueOnly = ((String) value).replaceAll("[0-9\\.]*","").trim();
        if(valueOnly.isEmpty())
            return value + unit;
        return value;
    }


    /**
     * 获取上行字段的值
     */
    public Object getUpValue(){
        return getRawValue(remoteAttenKey);
    }

    /**
     * 获取下行字段的值
     */
    public Object getDownValue(){
        return getRawValue(localAttenKey);
    }

    /**
     * 根据key获取数据
     * 如果数据不存在，返回"0"
     */
    public Object getRawValue(String key) {
        // A missing key gives "0", so numeric cells show zero rather than being empty.
        Object retVal = "0";
        if (paramsMap != null && paramsMap.containsKey(key)) {
            retVal = paramsMap.get(key);
        }
        return retVal;
    }

    /**
     * Throws NumberFormatException for non-numeric text, which callers catch; for example "
     * 8000kbps" becomes 8000.0.
     */
    protected Float parseFloatValue(String key) {
        Float retValue = null;
        key = trimKbps(key);
        if (key == null)
            return retValue;
        retValue = Float.valueOf(key);
        return retValue;
    }

    protected String trimKbps(String key) {
        if (key == null)
            return null;
        key = key.trim();
        key = key.replace("kbps","");
        return key;
    }

    protected boolean isShowtime() {
        boolean result = false;
        // With no config source this returns false.
        ConfigDataSource configDataSource = (ConfigDataSource) DslDataFactory.getSource(DslDataFactory.RequestType.idDslConfig);
        if (configDataSource == null)
            result = false;
        else
            result = configDataSource.isShowtime();
        return result;
    }

    /**
     * These helpers read fixed keys, independent of remoteAttenKey and localAttenKey.
     */
    protected Float getLocalAtten() {
        String key = "Local Line Atten(dB)";
        return parseFloatValue((String)getRawValue(key));
    }

    protected Float getLocalSnrMargin() {
        String key = "Local SNR Margin(dB)";
        return parseFloatValue((String)getRawValue(key));
    }


}
