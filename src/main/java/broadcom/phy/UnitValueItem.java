/*
 * Base for line-statistic items, each of which becomes one row under phy_name, phy_up and phy_down
 * with numeric values suffixed by the item's unit. Subclasses set displayName, the labels and the
 * unit, and may override getUpValue and getDownValue. loadFrom stores the parsed map, calls the
 * prepare hook, then passes both values through formatValue. The float helpers and isShowtime read
 * fixed keys from the same map and support grade computations.
 */
package broadcom.phy;

import java.util.HashMap;
import java.util.Map;

abstract class UnitValueItem {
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

    public UnitValueItem() {
        this.nameKey = "phy_name";
        this.phyUpKey = "phy_up";
        this.phyDownKey = "phy_down";
        this.defaultValue = "0";
    }

    /**
     * Hook that loadFrom calls after storing values and before reading any value. Nothing is done
     * here.
     */
    public void prepare() {
    }

    /**
     * Null becomes "0" plus the unit. A string made only of digits, dots and minus signs gets the
     * unit appended, for example "6.1" with "dB" becomes "6.1dB" and "-3.5" becomes "-3.5dBm". Any
     * other text, such as "8192 Kbps", is returned unchanged. A non-string value throws
     * ClassCastException.
     */
    private Object formatValue(Object fromDevice) {
        StringBuilder result;
        String head;
        if (fromDevice == null) {
            result = new StringBuilder();
            head = "0";
        } else {
            head = (String) fromDevice;
            if (!head.replaceAll("-", "").replaceAll("[0-9\\.]*", "").trim().isEmpty()) {
                return fromDevice;
            }
            result = new StringBuilder();
        }
        return result.append(head).append(this.unit).toString();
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

    protected Float parseFloatValue(String raw) {
        String cleaned = cleanNumber(raw);
        if (cleaned == null) {
            return null;
        }
        return new Float(cleaned);
    }

    public Object getDownValue() {
        return getValue(this.downLabel);
    }

    protected Float getDownAttenuation() {
        return parseFloatValue((String) getValue("Attn(dB) Down"));
    }

    protected String cleanNumber(String raw) {
        if (raw == null) {
            return null;
        }
        // Only lowercase "kbps" is removed. Any other leftover text makes new Float throw
        // NumberFormatException, which QosItem catches.
        return raw.trim().replace("kbps", "");
    }

    protected Float getDownSnr() {
        return parseFloatValue((String) getValue("SNR (dB) Down"));
    }

    public Object getUpValue() {
        return getValue(this.upLabel);
    }

    protected boolean isShowtime() {
        String header = (String) getValue("Oper_Status");
        // An absent status reads as "0", so this is false then.
        return header.contains("Showtime");
    }

    public HashMap<String, Object> loadFrom(Map<String, Object> data) {
        this.values = data;
        prepare();
        HashMap<String, Object> map = new HashMap<>();
        map.put(this.nameKey, this.displayName);
        map.put(this.phyUpKey, formatValue(getUpValue()));
        map.put(this.phyDownKey, formatValue(getDownValue()));
        return map;
    }
}
