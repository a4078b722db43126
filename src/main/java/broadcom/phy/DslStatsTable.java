/*
 * Base for every table. Subclasses implement load to fill rows from lines of modem command output,
 * usually by calling parseAll first. parseAll hands each line to parseLine until a line contains
 * "Latest", and gathers everything into one key/value map. parseLine recognises bridge lines,
 * "Max" rate lines, "Channel", "Channel Type" and "Path" lines, and plain two- or three-field
 * lines, and writes one or more entries per line. The rows list comes from the caller and each
 * load clears and refills it, so the caller's list shows the new contents.
 */
package broadcom.phy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DslStatsTable {
    protected List<String> lines;
    protected List<Map<String, Object>> rows;
    protected Map<String, Object> values;

    public abstract boolean load(List<String> list);

    protected DslStatsTable() {
    }

    protected DslStatsTable(List<Map<String, Object>> aRows) {
        this.rows = aRows;
    }

    // Splits one line of modem output into key/value entries of output.
    private void parseLine(String line, Map<String, Object> output) {
        String key;
        String value;
        if (line != null && output != null) {
            String strPlain = line;
            // Whitespace runs become colons and the fourth field becomes the key for the first
            // field. For example, "0.8.35 x y atm0" stores atm0 → "0.8.35". The colonised line
            // then continues through the branches below.
            if (strPlain.contains("br_0")) {
                strPlain = strPlain.replaceAll("\\s+", ":");
                String[] elements0 = strPlain.split(":");
                output.put(elements0[3].trim(), elements0[0].trim());
            }
            // A colon with its surrounding spaces, or a comma, becomes a bare colon. The branches
            // below test the text in this order, so a line containing "Max" never reaches the
            // Channel or Path branches.
            String strPlain2 = strPlain.replaceAll("\\s*:\\s*|,", ":");
            if (strPlain2.contains("Max")) {
                // "Max: Upstream rate = 1234 Kbps, Downstream rate = 5678 Kbps" becomes "Upstream
                // Max rate" → "1234 Kbps" here and "Downstream Max rate" → "5678 Kbps" at the
                // final put. These keys are the ones MaxSpeedItem reads.
                String[] elements = strPlain2.replaceAll("Max:", " ").replaceAll("rate", "Max rate").split("=|:");
                output.put(elements[0].trim(), elements[1].trim());
                key = elements[2].trim();
                value = elements[3];
            } else if (strPlain2.contains("Channel:")) {
                // "Channel: FAST, Upstream rate = 1024 Kbps, Downstream rate = 8192 Kbps" splits
                // into six pieces. It stores Channel → FAST, "Upstream rate" → "1024 Kbps" and
                // "Downstream rate" → "8192 Kbps". Fewer than six pieces throws
                // ArrayIndexOutOfBoundsException out of load.
                String[] elements2 = strPlain2.split(":|=");
                output.put(elements2[0].trim(), elements2[1].trim());
                output.put(elements2[2].trim(), elements2[3].trim());
                key = elements2[4].trim();
                value = elements2[5];
            } else if (strPlain2.contains("Channel Type:")) {
                // Stored under the key "Channel", the same key the "Channel:" lines use, so
                // ChannelRateResolver sees either form.
                String[] elements3 = strPlain2.replaceAll("Channel Type:", "Channel:").split(":");
                key = elements3[0].trim();
                value = elements3[1];
            } else if (strPlain2.contains("Path:")) {
                String[] elements4 = strPlain2.split(":|=");
                output.put(elements4[0].trim(), elements4[1].trim());
                output.put(elements4[2].trim(), elements4[3].trim());
                key = elements4[4].trim();
                value = elements4[5];
            } else {
                // Runs of seven or more whitespace characters also act as separators here, which
                // splits column-aligned down/up values.
                String strPlain3 = strPlain2.replaceAll("\\s*:\\s*", ":").replaceAll("\\s{7,}", ":");
                // Only one of the two renames is applied per line, and every occurrence on that
                // line is replaced.
                if (strPlain3.contains("Status")) {
                    strPlain3 = strPlain3.replaceAll("Status", "Oper_Status");
                } else if (strPlain3.contains("Mode")) {
                    strPlain3 = strPlain3.replaceAll("Mode", "Conn_Standard");
                }
                // "SNR (dB):        6.1        12.0" becomes three fields. The second field is
                // stored as "SNR (dB) Down" = 6.1 and the third as "SNR (dB) Up" = 12.0.
                String[] elements5 = strPlain3.split(":");
                if (elements5.length == 2) {
                    key = elements5[0].trim();
                    value = elements5[1];
                } else if (elements5.length == 3) {
                    // "name: down up" becomes "name Down" and "name Up"
                    value = elements5[0].trim();
                    output.put(value + " Down", elements5[1].trim());
                    key = value + " Up";
                    value = elements5[2];
                } else {
                    // Lines with any other field count add nothing.
                    return;
                }
            }
            output.put(key, value.trim());
        }
    }

    public List<Map<String, Object>> getRows() {
        if (this.rows == null) {
            return null;
        }
        return this.rows;
    }

    /**
     * A null list gives an empty map. Lines from the first one containing "Latest" onward are
     * ignored, and a later line overwrites an earlier entry that has the same key.
     */
    protected Map<String, Object> parseAll(List<String> lines) {
        Map<String, Object> values = new HashMap<>();
        if (lines == null) {
            return values;
        }
        int sz = lines.size();
        for (int i = 0; i < sz; i++) {
            String sampleRaw = lines.get(i);
            if (sampleRaw.contains("Latest")) {
                return values;
            }
            parseLine(sampleRaw, values);
        }
        return values;
    }
}
