/*
 * Holds the parsed output of "get dsl config" and answers connection-state questions from it.
 * parseLines splits the lines into a key/value map and renames each known raw label to its
 * attribute key, matching by index in ATTRIBUTE_LABELS and ATTRIBUTE_KEYS. It then stores that map
 * as the only element of sourceList. getConfigValue looks attributes up by enum ordinal, and
 * isVdsl2 and isShowtime, which the metric classes reach through DslDataFactory, test substrings
 * of the standard and status values.
 */
package app.dsl.stats;

import app.modem.dsl.DslCommands;
import app.modem.dsl.XdslLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用于：get dsl config命令
 */
public class ConfigDataSource extends DataSource {

    public ConfigDataSource(List<Map<String, Object>> sourceList){
        super(sourceList);
        // Guarantees a list exists, so parseLines can clear and fill it.
        if(this.sourceList == null){
            this.sourceList = new ArrayList<>();
        }
    }
    /*
     * 根据当前配置获取显示内容
     */
    public Object getConfigValue(DslCommands.DslKeys.ParamLabels.AttributeId id){
        // The ordinal is used as an index into ATTRIBUTE_KEYS, so the enum and the array must stay
        // aligned.
        if(id.ordinal() < 0 || id.ordinal() >= DslCommands.DslKeys.ParamLabels.ATTRIBUTE_KEYS.length) {
            XdslLog.logError("LogicModemCondition    getValue", "索引越界 当前为"+ id.ordinal());
            return null;
        }
        Object r = getRawValue(DslCommands.DslKeys.ParamLabels.ATTRIBUTE_KEYS[id.ordinal()]);
        if (r == null)
            r = "";
        return r;
    }


    /**
     * Returns "NULL" before any parseLines call and "" for a key absent from the parsed map, so
     * the substring tests below always receive a string in these two cases.
     */
    public Object getRawValue(String key) {
        if (parsedMap != null){
            if(parsedMap.containsKey(key)){
                return parsedMap.get(key);
            } else {
                return "";
            }
        } else {
            return "NULL";
        }
    }

    /**
     * 获取 xDSL标准
     */
    public Object getConnStandard() {
        return this.getConfigValue(DslCommands.DslKeys.ParamLabels.AttributeId.idConnStandard);
    }
    /**
     *处理命令的返回结果
     */
    @Override
    public boolean parseLines(List<String> lines){
        this.lines = lines;
        this.parsedMap = toParsedMap(lines);
        this.sourceList.clear();
        //将原始标签替换为对应的key
        final String[] labels = DslCommands.DslKeys.ParamLabels.ATTRIBUTE_LABELS;
        final String[] keys = DslCommands.DslKeys.ParamLabels.ATTRIBUTE_KEYS;
        for (int i = 0; i < labels.length; i++) {
            String k = labels[i];
            // A label missing from the output is skipped and leaves no entry under its key, which
            // getRawValue then turns into "".
            if (!parsedMap.containsKey(k))
                continue;
            Object v = parsedMap.get(k);
            parsedMap.remove(k);
            parsedMap.put(keys[i], v);
        }
        this.sourceList.add(this.parsedMap);

        return true;
    }


    public Object getOperStatus() {
        return getConfigValue(DslCommands.DslKeys.ParamLabels.AttributeId.idOperStatus);
    }

    public Object getStandard() {
        return getConfigValue(DslCommands.DslKeys.ParamLabels.AttributeId.idStandard);
    }


    public boolean isVdsl2(){
        String standard = (String)getConnStandard();
        // Any standard text containing "2" or "RE" counts as VDSL2; before parsing the value is
        // "NULL", which matches neither.
        return standard.contains("2") || standard.contains("RE");
    }

    public boolean isShowtime(){
        String operStatus = (String)getOperStatus();
        return operStatus.contains("Showtime");
    }


}
