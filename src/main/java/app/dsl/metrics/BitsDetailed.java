/*
 * Parses a section into one row per numbered entry, reading keys "0", "1", "2" and so on until the
 * first missing key. Sections with more than 6000 entries produce value-only rows. Smaller
 * sections also record the entry number and a frequency of index times 4.3125, formatted to one
 * decimal. Each consumed key is removed from values, and rows is refilled on every parse.
 */
package app.dsl.metrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BitsDetailed extends BaseDslParser {

    public BitsDetailed(List<Map<String, Object>> errors) {
        super(errors);
        if (rows == null) {
            rows = new ArrayList<Map<String, Object>>();
        }
    }

    /**
     * A missing key gives an empty string, which ends the parse loops, so keys 0, 1 and 3 yield
     * only two rows.
     */
    public Object getValue(String key) {
        return values != null ? values.containsKey(key) ? values.get(key) : ""
                : "NULL";
    }

    @Override
    public boolean parse(String section, List<String> contentList) {
        values = parseSection(section, contentList);
        rows.clear();
        Map<String, Object> map = new HashMap<String, Object>();
        String key = "";
        int index = 0;
        key = "" + index;

        if (values.size() > 6000) {
            while (!"".equals(getValue(key))) {
                map = new HashMap<String, Object>();
                key = "" + index;
                String value = (String) getValue(key);
                // Cuts the value to one decimal digit: "12.345" has its dot at 2, so substring(0,
                // 4) gives "12.3".
                if (value.length() >= 4)
                    value = String.valueOf(value).substring(0,
                            String.valueOf(value).indexOf(".") + 2);
                map.put("Value", value);
                values.remove(key);
                index++;
                key = "" + index;
                rows.add(map);
            }
        } else {
            while (!"".equals(getValue(key))) {
                map = new HashMap<String, Object>();
                key = "" + index;
                map.put("name", key);
                // Index 2 gives 8.625, shown as "8.6".
                map.put("Frequnce", String.format(Locale.ENGLISH, "%.1f", index * 4.3125f));
                String value = (String) getValue(key);
                if (value.length() > 4)
                    value = String.valueOf(value).substring(0,
                            String.valueOf(value).indexOf(".") + 2);
                map.put("Value", value);
                values.remove(key);
                index++;
                key = "" + index;
                rows.add(map);
            }

        }

        return rows.size() > 0;
    }

}
