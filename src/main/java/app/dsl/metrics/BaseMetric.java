/*
 * Turns a counter's up and down readings into one row keyed phy_name, phy_up and phy_down, and
 * subclasses only set nameValue, upLabel and downLabel in their constructors. toNameMap gives a
 * placeholder row filled with zeroValue, while toMetricMap gives a row of live readings.
 */
package app.dsl.metrics;

import java.util.HashMap;
import java.util.Map;

abstract class BaseMetric {
    String nameKey = "phy_name";
    String upKey = "phy_up";
    String downKey = "phy_down";

    public String zeroValue = "0";

    String nameValue;
    String upLabel;
    String downLabel;
    Map<String, Object> values;

    String spareKey;
    String spareLabel;
    String spareUnit;

    public Object getValue(String key) {
        return values != null && values.containsKey(key) ? values.get(key) : "0";
    }

    public HashMap<String, Object> toNameMap() {
        HashMap<String, Object> kv = new HashMap<>();
        kv.put(nameKey, nameValue);
        kv.put(upKey, zeroValue);
        kv.put(downKey, zeroValue);
        return kv;
    }

    /**
     * Keeps a reference to data for later getValue calls. With the CRC labels, {"CRC Up":"5"}
     * yields phy_up 5 and phy_down "0".
     */
    public HashMap<String, Object> toMetricMap(Map<String, Object> data) {
        values = data;

        HashMap<String, Object> kv = new HashMap<>();
        kv.put(nameKey, nameValue);
        kv.put(upKey, getUpValue());
        kv.put(downKey, getDownValue());
        return kv;
    }

    public Object getDownValue() {
        return getValue(downLabel);
    }

    public Object getUpValue() {
        return getValue(upLabel);
    }
}
