/*
 * Base for error counters that each become one row: the display name under "phy_name" and the raw
 * up and down values under "phy_up" and "phy_down". Subclasses only set displayName, upLabel and
 * downLabel. loadFrom keeps the parsed map and looks up both labels, with "0" for an absent one.
 * toMap gives the same row shape filled with defaultValue, for when no output exists.
 */
package broadcom.phy;

import java.util.HashMap;
import java.util.Map;

abstract class CounterItem {
    public String defaultValue;
    String nameKey;
    String phyDownKey;
    String phyUpKey;
    Map<String, Object> values;
    String category;
    String description;
    String displayName;
    String downLabel;
    String unit;
    String upLabel;

    public CounterItem() {
        this.nameKey = "phy_name";
        this.phyUpKey = "phy_up";
        this.phyDownKey = "phy_down";
        this.defaultValue = "0";
    }

    public Object getValue(String label) {
        if (this.values == null) {
            return "0";
        }
        if (this.values.containsKey(label)) {
            return this.values.get(label);
        }
        return "0";
    }

    public HashMap<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put(this.nameKey, this.displayName);
        result.put(this.phyUpKey, this.defaultValue);
        result.put(this.phyDownKey, this.defaultValue);
        return result;
    }

    public Object getDownValue() {
        return getValue(this.downLabel);
    }

    public Object getUpValue() {
        return getValue(this.upLabel);
    }

    /**
     * Values are stored as parsed, with no unit appended; UnitValueItem differs in this.
     */
    public HashMap<String, Object> loadFrom(Map<String, Object> data) {
        this.values = data;
        HashMap<String, Object> map = new HashMap<>();
        map.put(this.nameKey, this.displayName);
        map.put(this.phyUpKey, getUpValue());
        map.put(this.phyDownKey, getDownValue());
        return map;
    }
}
