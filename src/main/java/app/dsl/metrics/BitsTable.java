/*
 * Turns a section's numbered entries, keys "0" upward until the first missing one, into rows,
 * removing each key from values as it goes. Rows are rebuilt from scratch on each parse. The
 * return is true only when at least one entry was found.
 */
package app.dsl.metrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BitsTable extends BaseDslParser {

    public BitsTable(List<Map<String, Object>> errors) {
        super(errors);
        if (rows == null) {
            rows = new ArrayList<Map<String, Object>>();
        }
    }

    /**
     * An absent key returns "", which is what stops both loops.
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

        // Large tables keep only the values; smaller ones also get the tone name and frequency
        if (values.size() > 6000) {
            while (!"".equals(getValue(key))) {
                map = new HashMap<String, Object>();
                key = "" + index;
                String value = (String) getValue(key);
                // Truncation needs a dot and at least four characters, so "3.14159" becomes "3.1"
                // while "1234" is kept whole. Math.min keeps the end within the string when the
                // dot is the last character.
                if (value.length() >= 4 && value.indexOf(".") >= 0)
                    value = String.valueOf(value).substring(0,
                            Math.min(value.length(), String.valueOf(value).indexOf(".") + 2));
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
                map.put("Frequnce", String.format(Locale.ENGLISH, "%.1f", index * 4.3125f));
                // Values in the smaller table pass through untouched.
                map.put("Value", getValue(key));
                values.remove(key);
                index++;
                key = "" + index;
                rows.add(map);
            }

        }

        return rows.size() > 0;
    }

}
