/*
 * Base for channel figures whose up and down readings gain a unit suffix before they are placed in
 * a phy_name, phy_up, phy_down row. toMetricMap stores the data map, calls the reset hook, then
 * reads and formats both directions, so subclasses can override reset and the getters. Helpers
 * parse SNR, attenuation and line state from the same values map.
 */
package app.dsl.metrics;

import java.util.HashMap;
import java.util.Map;

abstract class ChannelMetric {
    String nameKey = "phy_name";
    String upKey = "phy_up";
    String downKey = "phy_down";
    String unit;
    public String zeroValue = "0";

    String nameValue;
    String upLabel;
    String downLabel;
    Map<String, Object> values;

    String spareKey;
    String spareLabel;

    // Appends the unit to bare numeric values; anything else is returned unchanged
    public Object formatValue(Object value) {
        String str;
        if (value == null) {
            str = "0" + unit;
        } else {
            str = (String) value;
            // Strips digits and dots: "12.5" leaves "" and "-3" leaves "-", so both get the unit,
            // while "N/A" stays as is. A value that is not a String throws ClassCastException.
            String justValue = str.replaceAll("[0-9\\.]*", "").trim();
            if ("".equals(justValue) || "-".equals(justValue))
                str = value + unit;
        }
        return str;
    }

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

    public HashMap<String, Object> toMetricMap(Map<String, Object> data) {
        values = data;
        reset();

        HashMap<String, Object> kv = new HashMap<>();
        kv.put(nameKey, nameValue);
        kv.put(upKey, formatValue(getUpValue()));
        kv.put(downKey, formatValue(getDownValue()));
        return kv;
    }

    protected String trimKbps(String s) {
        if (s == null) return null;
        return s.trim().replace("kbps", "");
    }

    /**
     * Throws NumberFormatException when the text, after trimming and removing "kbps", is not a
     * number.
     */
    protected Float parseFloat(String s) {
        String value = trimKbps(s);
        if (value == null) return null;
        return new Float(value);
    }

    protected Float getSnr() {
        return parseFloat((String) getValue("SNR (dB) Down"));
    }

    protected Float getAttenuation() {
        return parseFloat((String) getValue("Attn(dB) Down"));
    }

    protected boolean isShowtime() {
        // A missing status reads as "0", so the line counts as not in showtime.
        return ((String) getValue("Oper_Status")).contains("Showtime");
    }

    public void reset() {
    }

    public Object getDownValue() {
        return getValue(downLabel);
    }

    public Object getUpValue() {
        return getValue(upLabel);
    }

}
