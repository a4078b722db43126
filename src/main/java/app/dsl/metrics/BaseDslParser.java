/*
 * Turns the text output of modem DSL commands into a flat string map that subclasses read to build
 * table rows. parseSection picks the strategy from the command string: the four tone commands go
 * through parseKeyValueLine line by line, everything else through parseLine until a line
 * containing "Latest". parseLine is a small state machine whose section field is switched by
 * marker lines and survives between calls, and it rewrites known line shapes into the keys the
 * metric items look up by label. Subclasses implement parse to call parseSection and refill the
 * shared rows list.
 */
package app.dsl.metrics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseDslParser {
    protected List<String> lines;

    /**
     * Supplied through the constructor and returned by getRows; subclasses clear and refill it on
     * each parse.
     */
    protected List<Map<String, Object>> rows;

    protected Map<String, Object> values;

    /**
     * 0 parses status lines, 1 parses profile lines; set by marker lines and never reset by
     * parseSection, so a parser left in section 1 starts the next call there.
     */
    int section = 0;

    protected BaseDslParser() {
    }

    protected BaseDslParser(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    private void parseLine(String line, Map<String, Object> values) {
        if (line == null || values == null) {
            return;
        }

        // Marker checks run before the switch, so the marker line itself is parsed in the new
        // section.
        if (line.contains("adsl profile --show")) {
            section = 1;
        }
        if (line.contains("Phone line pair:")) {
            section = 0;
        }

        String key;
        String val;

        switch (section) {
            case 1:
                // Profile rows need exactly three parts: an indented "  G.Dmt  Enabled" becomes
                // ":G.Dmt:Enabled", giving key "G.Dmt" and value "Enabled"; an unindented line
                // yields two parts and is skipped.
                line = line.replaceAll("\\s+", ":");
                String[] tmpArray = line.split(":");
                if (tmpArray.length != 3) {
                    return;
                } else {
                    key = tmpArray[1].trim();
                    val = tmpArray[2];
                }
                break;
            case 0:
                String tmpString = "";
                // Bridge rows: the fourth whitespace-separated column, with a dot and at most one
                // digit removed, becomes the key and the first column the value, so a fourth
                // column "atm0.1" is stored under "atm0", the key PvcParser reads.
                if (line.contains("br_0")) {
                    line = line.replaceAll("\\s+", ":");
                    String[] tmp = line.split(":");
                    values.put(tmp[3].trim().replaceAll("\\.(\\d){0,1}", ""), tmp[0].trim());
                }
                // The line is already colon-joined by the block above, so this split sees the same
                // columns and overwrites that key with the third column.
                if (line.contains("br_0") && line.contains("ptm")) {
                    line = line.replaceAll("\\s+", ":");
                    String[] tmp = line.split(":");
                    values.put(tmp[3].trim().replaceAll("\\.(\\d){0,1}", ""), tmp[2].trim());
                }
                // The fourth column is kept as the key unchanged; PvcParser reads the result under
                // "pppoa0".
                if (line.contains("pppoa_")) {
                    line = line.replaceAll("\\s+", ":");
                    String[] tmp = line.split(":");
                    values.put(tmp[3].trim(), tmp[0].trim());
                }
                // Stored under fixed keys from columns 1, 8 and 9; a row with fewer than nine
                // columns throws ArrayIndexOutOfBoundsException.
                if (line.contains("ipoe_")) {
                    line = line.replaceAll("\\s+", ":");
                    String[] tmp = line.split(":");
                    values.put("ipoe", tmp[0].trim());
                    values.put("state", tmp[7].trim());
                    values.put("ip", tmp[8].trim());
                }

                // Colons with surrounding spaces, and commas, become bare colons; every branch
                // below works on this form, including lines already rewritten above.
                tmpString = line.replaceAll("\\s*:\\s*|,", ":");


                // Example: "Max: Upstream rate = 1234 Kbps, Downstream rate = 5678 Kbps" becomes "
                // Upstream Max rate = 1234 Kbps:Downstream Max rate = 5678 Kbps", which splits
                // into keys "Upstream Max rate" and "Downstream Max rate", the labels MaxSpeedItem
                // reads.
                if (tmpString.contains("Max")) {
                    tmpString = tmpString.replaceAll("Max:", " ");
                    tmpString = tmpString.replaceAll("rate", "Max rate");
                    tmpArray = tmpString.split("=|:");
                    if (tmpArray.length < 4) {
                        return;
                    }
                    values.put(tmpArray[0].trim(), tmpArray[1].trim());
                    key = tmpArray[2].trim();
                    val = tmpArray[3];
                    break;
                } else if (tmpString.contains("Channel:")) {
                    // Only the first Channel assignment is kept; later Channel lines return
                    // without storing anything.
                    if (values.containsKey("Channel")) {
                        return;
                    }
                    // Expects three key-value pairs; the first two are stored here and the third
                    // goes to the shared put at the end.
                    tmpArray = tmpString.split(":|=");
                    values.put(tmpArray[0].trim(), tmpArray[1].trim());
                    values.put(tmpArray[2].trim(), tmpArray[3].trim());
                    key = tmpArray[4].trim();
                    val = tmpArray[5];
                    break;
                } else if (tmpString.contains("Channel Type:")) {
                    // Stored under the plain key "Channel", which also makes later "Channel:"
                    // lines skip.
                    tmpString = tmpString.replaceAll("Channel Type:", "Channel:");
                    tmpArray = tmpString.split(":");
                    key = tmpArray[0].trim();
                    val = tmpArray[1];
                    break;
                } else if (tmpString.contains("Path:")) {
                    tmpArray = tmpString.split(":|=");
                    values.put(tmpArray[0].trim(), tmpArray[1].trim());
                    values.put(tmpArray[2].trim(), tmpArray[3].trim());
                    key = tmpArray[4].trim();
                    val = tmpArray[5];
                    break;
                } else if (tmpString.contains("VDSL Band Status")) {
                    // The heading has no colon of its own, so one is inserted to split it into key
                    // and value.
                    tmpString = tmpString.replaceAll("VDSL Band Status", "VDSL Band Status:");
                    tmpArray = tmpString.split(":");
                    key = tmpArray[0].trim();
                    val = tmpArray[1];
                    break;
                } else if (tmpString.contains("Line Attenuation(dB):")) {
                    tmpArray = tmpString.split(":");
                    key = tmpArray[0].trim();
                    val = tmpArray[1];
                    break;
                } else if (tmpString.contains("SNR Margin(dB):")) {
                    tmpArray = tmpString.split(":");
                    key = tmpArray[0].trim();
                    val = tmpArray[1];
                    break;
                } else if (tmpString.contains("TX Power(dBm):")) {
                    tmpArray = tmpString.split(":");
                    key = tmpArray[0].trim();
                    val = tmpArray[1];
                    break;
                } else if (tmpString.contains("ChipSet Vendor Id:")) {
                    // Renamed to the DSLAM_info key and split on "="; with nothing after the label
                    // only one part remains and the line is dropped.
                    tmpString = tmpString.replaceAll("ChipSet Vendor Id:", "DSLAM_info=");
                    tmpArray = tmpString.split("=");
                    if (tmpArray.length <= 1) {
                        return;
                    }
                    key = tmpArray[0].trim();
                    val = tmpArray[1];
                    break;
                }
                else {
                    // trim spaces around colons and treat runs of 7 or more spaces as a colon
                    tmpString = tmpString.replaceAll("\\s*:\\s*", ":").replaceAll("\\s{7,}", ":");
                    // Every occurrence is renamed, so status lines land under "Oper_Status" and
                    // the Mode line under "Conn_Standard", the keys OperStatusParser and
                    // DslStatusParser check.
                    if (tmpString.contains("Status")) {
                        tmpString = tmpString.replaceAll("Status", "Oper_Status");
                    } else if (tmpString.contains("Mode:")) {
                        tmpString = tmpString.replaceAll("Mode", "Conn_Standard");
                    } else if (tmpString.contains("TPS-TC")) {
                        // Strips a parenthesised hex or decimal code such as "(0x1)" so it does
                        // not end up in the key.
                        tmpString = tmpString.replaceAll("\\([xX0-9]*\\)", "");
                    }
                    tmpArray = tmpString.split(":");
                    // Two parts give a plain pair; three give a down/up pair, e.g. "SNR (dB):
                    // 5.2        6.1" becomes "SNR (dB):5.2:6.1", storing "SNR (dB) Down" = 5.2
                    // and "SNR (dB) Up" = 6.1; any other count is dropped.
                    if (tmpArray.length == 2) {
                        key = tmpArray[0].trim();
                        val = tmpArray[1];
                        break;
                    } else if (tmpArray.length == 3) {
                        key = tmpArray[0].trim();
                        values.put(key + " Down", tmpArray[1].trim());
                        key = key + " Up";
                        val = tmpArray[2];
                        break;
                    } else {
                        return;
                    }
                }
            default:
                return;
        }
        // Common exit for every branch that sets key and val; keys were trimmed where set, the
        // value is trimmed here.
        values.put(key, val.trim());
    }

    /**
     * Single-pair form for tone tables: "12        3.5" becomes "12:3.5", storing "3.5" under
     * "12"; lines giving more or fewer than two parts are ignored.
     */
    private void parseKeyValueLine(String line, Map<String, Object> values) {
        if (line == null || values == null) {
            return;
        }
        String tmp = "";
        tmp = line.replaceAll("\\s*:\\s*|,", ":").replaceAll("\\s*:\\s*", ":").replaceAll("\\s{7,}", ":");
        String[] tmpArray = tmp.split(":");
        if (tmpArray.length == 2) {
            values.put(tmpArray[0].trim(), tmpArray[1].trim());
        }
    }

    abstract public boolean parse(String type, List<String> lines);

    public List<Map<String, Object>> getRows() {
        // Returns the list given at construction, or null when none was given.
        return (this.rows == null) ? null : this.rows;
    }

    /**
     * Returns a new map on every call, empty when lines is null; only the section field carries
     * over between calls.
     */
    protected Map<String, Object> parseSection(String cmdType, List<String> lines) {
        Map<String, Object> values = new HashMap<String, Object>();
        if (lines == null) {
            return values;
        }

        int count = lines.size();
        int i = 0;
        if (cmdType.equals("adsl info --Hlog") || cmdType.equals("adsl info --QLN") || cmdType.equals("adsl info --Bits") || cmdType.equals("adsl info --SNR")) {
            for (; i < count; i++) {
                parseKeyValueLine(lines.get(i), values);
            }
        } else {
            for (; i < count; i++) {
                // A line containing "Latest" ends status parsing; it and all later lines are
                // ignored.
                if (lines.get(i).contains("Latest")) {
                    break;
                }
                parseLine(lines.get(i), values);
            }
        }
        return values;
    }
}
