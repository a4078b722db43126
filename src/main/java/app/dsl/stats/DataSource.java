/*
 * Base for the per-command data holders; subclasses implement parseLines, usually by calling
 * toParsedMap to turn raw command output into one key/value map and then filling sourceList with
 * display rows. parseLineInto normalises separators, so differently spaced "label : value" lines
 * all split on ':' or '='.
 */
package app.dsl.stats;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *定义封装展示所需的数据
 */

public abstract class DataSource {

    protected DataSource(){
    }

    protected DataSource(List<Map<String, Object>> sourceList){
        this.sourceList = sourceList;
    }

    /**
     *将key value拆开封装进parsedMap
     */
    private void parseLineInto(String line, Map<String, Object> parsedMap) {
        if(line == null || parsedMap == null){
            return;
        }

        // Rate table rows and "RValue   :" lines skip normalisation, so their fixed column spacing
        // survives for ChannelModeMetric.parseDetailedRates.
        if(line.contains("AS0(") ||line.contains("AS1(") ||line.contains("LS0(") ||line.contains("LS1(") || line.contains("RValue   :")){
            // 速率表格行保持原样，后续按固定列位置解析
        }
        else{
            // Example: "Far CRC Fast      12" has no colon but a run of six spaces, so it becomes
            // "Far CRC Fast:12".
            line = line.replaceAll("\\s*:\\s*", ":");
            line = line.replaceAll("\\s{5,}",":");
            line = line.replaceAll("\\t", ":");
        }
        String[] dataKeyValue = line.split(":|=");
        final int size = dataKeyValue.length;
        // Tokens pair up as key, value, key, value. An odd last token is stored with a null value,
        // and a later duplicate key overwrites the earlier one.
        for (int i = 0; i <= size - 1; i += 2) {
            String value = (i + 1 < size) ? dataKeyValue[i + 1] : null;
            if(value != null) {
                value = value.trim();
            }
            //删除k，v前后的空格
            String key = dataKeyValue[i].trim();
            parsedMap.put(key, value);
        }
    }
    public List<Map<String, Object>> getSourceList(){
        if(this.sourceList == null) {
            return null;
        }
        return sourceList;
    }

    public abstract boolean parseLines(List<String> lines);

    protected List<String> lines;
    protected List<Map<String, Object>> sourceList;
    protected Map<String, Object> parsedMap;
    /**
     * Builds a new map on each call and returns it empty for null input.
     */
    protected Map<String, Object> toParsedMap(List<String> lines) {
        final Map<String, Object> parsedMap = new HashMap<String, Object>();

        if(lines == null){
            return parsedMap;
        }

        final int size = lines.size();
        for (int i = 0; i < size; i++) {
            parseLineInto(lines.get(i), parsedMap);
        }
        return parsedMap;
    }
}
