/*
 * Builds one row per numbered entry of the bit-loading output. After parsing, load walks the keys
 * "0", "1", "2" and so on, and stops at the first index the parsed map lacks. Each row holds the
 * index as its name, the index times 4.3125 to one decimal as "Frequnce", and the parsed value.
 */
package broadcom.phy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BitLoadingTable extends DslStatsTable {
    public BitLoadingTable(List<Map<String, Object>> aRows) {
        super(aRows);
        if (this.rows == null) {
            this.rows = new ArrayList();
        }
    }

    public Object getValue(String label) {
        if (this.values == null) {
            return "NULL";
        }
        if (this.values.containsKey(label)) {
            return this.values.get(label);
        }
        return "";
    }

    @Override
    public boolean load(List<String> allLines) {
        this.values = parseAll(allLines);
        this.rows.clear();
        Map<String, Object> bitTable = new HashMap<>();
        boolean isFull = false;
        String keyOneMore = "" + 0;
        int i = 0;
        while (true) {
            // An absent key reads as "", so a gap in the numbering ends the table there, even if
            // higher indices exist.
            if ("".equals(getValue(keyOneMore))) {
                break;
            }
            Map<String, Object> row = new HashMap<>();
            String key = "" + i;
            row.put("name", key);
            // Index 10 gives 10 × 4.3125 = 43.125, which is formatted as "43.1".
            row.put("Frequnce", String.format("%.1f", new Object[]{Float.valueOf(((float) i) * 4.3125f)}));
            row.put("Value", getValue(key));
            // Each consumed key is removed, so afterwards values keeps only the entries that are
            // not numbered.
            this.values.remove(key);
            i++;
            keyOneMore = "" + i;
            this.rows.add(row);
        }
        if (this.rows.size() > 0) {
            isFull = true;
        }
        return isFull;
    }
}
