/*
 * Splits a section's upstream and downstream rates between a fast row and an interleaved row, each
 * keyed phy_name, phy_up and phy_down. load must run before toFastRateMap or toInterleavedRateMap.
 * It resets all four rates to "0", fills the pair matching the Channel entry, and sets the other
 * pair to "0 Kbps". toFastMap and toInterleavedMap ignore the loaded data and always give zeros.
 */
package app.dsl.metrics;

import java.util.HashMap;
import java.util.Map;

class LineRates {
    String downRate;
    String upRate;
    String altDownRate;
    String altUpRate;
    Map<String, Object> values;
    String fastRateKey = "NameVl_FastChannelRate";
    String interleavedRateKey = "NameVl_InterleavedRate";
    String phyNameKey = "phy_name";
    String phyUpKey = "phy_up";
    String phyDownKey = "phy_down";

    /**
     * A missing key reads as "0", so an absent rate shows as "0" rather than null.
     */
    public Object getValue(String key) {
        return values != null && values.containsKey(key) ? values.get(key) : "0";
    }

    protected void loadFastRates() {
        upRate = (String) getValue("Upstream rate");
        downRate = (String) getValue("Downstream rate");
        altDownRate = altUpRate = "0 Kbps";
    }

    public void load(Map<String, Object> data) {
        values = data;
        resetRates();
        // The channel type decides whether the rates belong to the interleaved or the fast path
        String channel = (String) getValue("Channel");
        // Only the exact strings INTR and INTERLEAVED pick the interleaved path. Anything else,
        // including a missing Channel read as "0", goes to the fast path.
        if ("INTR".equals(channel) || "INTERLEAVED".equals(channel))
            loadInterleavedRates();
        else
            loadFastRates();
    }

    protected void loadInterleavedRates() {
        altUpRate = (String) getValue("Upstream rate");
        altDownRate = (String) getValue("Downstream rate");
        upRate = downRate = "0 Kbps";
    }

    public HashMap<String, Object> toFastMap() {
        HashMap<String, Object> kv = new HashMap<>();
        kv.put(phyNameKey, fastRateKey);
        kv.put(phyUpKey, "0");
        kv.put(phyDownKey, "0");
        return kv;
    }
    public HashMap<String, Object> toInterleavedMap() {
        HashMap<String, Object> kv = new HashMap<>();
        kv.put(phyNameKey, interleavedRateKey);
        kv.put(phyUpKey, "0");
        kv.put(phyDownKey, "0");
        return kv;
    }

    public HashMap<String, Object> toFastRateMap() {
        HashMap<String, Object> kv = new HashMap<>();
        kv.put(phyNameKey, fastRateKey);
        kv.put(phyUpKey, upRate);
        kv.put(phyDownKey, downRate);
        return kv;
    }

    public HashMap<String, Object> toInterleavedRateMap() {
        HashMap<String, Object> kv = new HashMap<>();
        kv.put(phyNameKey, interleavedRateKey);
        kv.put(phyUpKey, altUpRate);
        kv.put(phyDownKey, altDownRate);
        return kv;
    }

    public void resetRates() {
        // Clears values left from a previous load before the new channel is read.
        altDownRate = altUpRate = downRate = upRate = "0";
    }
}
