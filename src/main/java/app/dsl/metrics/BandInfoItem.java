/*
 * Builds four-column band rows (name, attenuation, SNR, transmit power), either from given strings
 * or as a dash-filled placeholder, and reads the wrapped map with a dash default.
 */
package app.dsl.metrics;

import java.util.HashMap;
import java.util.Map;

class BandInfoItem {
    String nameKey = "name";
    String attenKey = "BandAttenuation";
    String snrKey = "BandSNR";
    String txPowerKey = "TxPower";
    public String dashValue = "-";
    Map<String, Object> data;

    public BandInfoItem(Map<String, Object> data) {
        this.data = data;
    }

    public Object getValue(String key) {
        // An absent key or a null map yields "-"; a key stored with a null value still returns
        // null.
        return (this.data != null && this.data.containsKey(key)) ? this.data.get(key) : "-";
    }

    public HashMap<String, Object> toBandMap(String name, String atten, String snr, String power) {
        HashMap<String, Object> row = new HashMap<String, Object>();
        row.put(nameKey, name);
        row.put(attenKey, atten);
        row.put(snrKey, snr);
        row.put(txPowerKey, power);

        return row;
    }

    /**
     * Placeholder row for a band without data; every figure cell takes dashValue, so changing that
     * public field changes all placeholders.
     */
    public HashMap<String, Object> toEmptyBandMap(String name) {
        HashMap<String, Object> row = new HashMap<String, Object>();
        row.put(nameKey, name);
        row.put(attenKey, dashValue);
        row.put(snrKey, dashValue);
        row.put(txPowerKey, dashValue);

        return row;
    }
}
