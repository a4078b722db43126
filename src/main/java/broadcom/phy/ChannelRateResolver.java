/*
 * Splits the current line rates between a fast-channel row and an interleaved-channel row.
 * loadFrom stores the parsed map, zeroes all four rates, then reads "Channel". "INTR" or
 * "INTERLEAVED" routes the "Upstream rate" and "Downstream rate" values to the interleaved pair
 * and sets the fast pair to "0 Kbps". Any other value, an absent key included, does the reverse.
 * fastRow and interleavedRow copy those fields into phy_name/phy_up/phy_down maps, so loadFrom
 * must run first or they carry null rates. The zero rows serve when nothing usable was parsed.
 */
package broadcom.phy;

import java.util.HashMap;
import java.util.Map;

class ChannelRateResolver {
    String fastDownRate;
    String fastUpRate;
    String interleavedDownRate;
    String interleavedUpRate;
    Map<String, Object> values;
    String interleavedName = "NameVl_InterleavedRate";
    String fastName = "NameVl_FastChannelRate";
    String phyUpKey = "phy_up";
    String phyDownKey = "phy_down";
    String nameKey = "phy_name";

    /**
     * An absent map or key yields "0" rather than null. The casts at the call sites assume stored
     * values are strings.
     */
    public Object getValue(String label) {
        if (this.values == null) {
            return "0";
        }
        if (this.values.containsKey(label)) {
            return this.values.get(label);
        }
        return "0";
    }

    protected void useFastRates() {
        this.fastUpRate = (String) getValue("Upstream rate");
        this.fastDownRate = (String) getValue("Downstream rate");
        this.interleavedUpRate = "0 Kbps";
        this.interleavedDownRate = "0 Kbps";
    }

    // The current rates belong to the interleaved or the fast channel, as reported by "Channel".
    public void loadFrom(Map<String, Object> data) {
        this.values = data;
        resetRates();
        // An absent "Channel" reads as "0", which matches neither interleaved name and so selects
        // the fast pair.
        String channel = (String) getValue("Channel");
        if ("INTR".equals(channel) || "INTERLEAVED".equals(channel)) {
            useInterleavedRates();
        } else {
            useFastRates();
        }
    }

    protected void useInterleavedRates() {
        this.interleavedUpRate = (String) getValue("Upstream rate");
        this.interleavedDownRate = (String) getValue("Downstream rate");
        this.fastUpRate = "0 Kbps";
        this.fastDownRate = "0 Kbps";
    }

    public HashMap<String, Object> zeroFastRow() {
        HashMap<String, Object> result = new HashMap<>();
        result.put(this.nameKey, this.fastName);
        result.put(this.phyUpKey, "0");
        result.put(this.phyDownKey, "0");
        return result;
    }

    public HashMap<String, Object> zeroInterleavedRow() {
        HashMap<String, Object> result = new HashMap<>();
        result.put(this.nameKey, this.interleavedName);
        result.put(this.phyUpKey, "0");
        result.put(this.phyDownKey, "0");
        return result;
    }

    public HashMap<String, Object> fastRow() {
        HashMap<String, Object> result = new HashMap<>();
        result.put(this.nameKey, this.fastName);
        result.put(this.phyUpKey, this.fastUpRate);
        result.put(this.phyDownKey, this.fastDownRate);
        return result;
    }

    public HashMap<String, Object> interleavedRow() {
        HashMap<String, Object> result = new HashMap<>();
        result.put(this.nameKey, this.interleavedName);
        result.put(this.phyUpKey, this.interleavedUpRate);
        result.put(this.phyDownKey, this.interleavedDownRate);
        return result;
    }

    /**
     * Writes a bare "0" with no unit. Only the channel that is not in use gets "0 Kbps"
     * afterwards.
     */
    public void resetRates() {
        this.interleavedUpRate = "0";
        this.fastDownRate = "0";
        this.fastUpRate = "0";
        this.interleavedDownRate = "0";
    }
}
