/*
 * Produces a single KeyName/KeyValue row for the DSLAM_info entry of a parsed section, and a
 * missing entry shows as "-". When content lines are present, each colon in the value is widened;
 * without them the value is passed through.
 */
package app.dsl.metrics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DslamInfo extends BaseDslParser {

    String keyColumn, valueColumn;
    public String emptyValue = "-";

    public DslamInfo(List<Map<String, Object>> errors) {
        super(errors);
        keyColumn = "KeyName";
        valueColumn = "KeyValue";
    }

    public Object getValue(String key) {
        return values != null && values.containsKey(key) ? values.get(key) : "-";
    }

    public HashMap<String, Object> toInfoMap() {
        HashMap<String, Object> kv = new HashMap<>();
        kv.put(keyColumn, "DSLAM_info");
        kv.put(valueColumn, getValue("DSLAM_info"));
        return kv;
    }

    @Override
    public boolean parse(String section, List<String> contentList) {
        // Both branches add exactly one row, so parse always returns true.
        lines = contentList;
        values = parseSection(section, lines);
        rows.clear();
        if (lines == null) {
            rows.add(toInfoMap());
            return true;
        } else {
            rows.add(toFormattedMap());
        }
        return rows.size() > 0;
    }

    public HashMap<String, Object> toFormattedMap() {
        HashMap<String, Object> kv = new HashMap<>();
        kv.put(keyColumn, "DSLAM_info");
        String value = (String) getValue("DSLAM_info");
        // Every colon becomes " - ", so "A:B:C" turns into "A - B - C".
        if (value.contains(":"))
            value = value.replaceAll(":", " - ");
        kv.put(valueColumn, value);
        return kv;
    }
}
