/*
 * Turns parsed output of the WAN listing into PVC rows. load runs every line through the inherited
 * parser, which stores a bridge line's first field under its fourth, then probes the keys "atm0"
 * to "atm6". Each value found is split on dots into a VPI and VCI row. getValue answers "NULL"
 * before any parse and "" for an absent key, and load relies on "" to skip interfaces that are not
 * present.
 */
package broadcom.phy;

import app.modem.dsl.XdslLog;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AtmPvcTable extends DslStatsTable {
    public AtmPvcTable(List<Map<String, Object>> aRows) {
        super(aRows);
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
        this.lines = allLines;
        this.values = parseAll(allLines);
        this.rows.clear();
        boolean isFull = false;
        // Only indices 0 to 6 are probed, so at most seven rows result. For example, "0.8.35"
        // found under "atm0" splits into ["0","8","35"] and gives the row aal5-1 with VPI 8 and
        // VCI 35.
        for (int i = 0; i < 7; i++) {
            String strTempPVCValue = (String) getValue("atm" + i);
            XdslLog.logVerbose("PVC--------", "strTempPVCValue [" + i + "]" + strTempPVCValue);
            if (!"".equals(strTempPVCValue)) {
                String[] strPVC = strTempPVCValue.split("\\.");
                String gestVPI = strPVC[1].trim();
                String gestVCI = strPVC[2].trim();
                Map<String, Object> row = new HashMap<>();
                row.clear();
                String strPVC_No = "aal5-" + (i + 1);
                row.put("name", strPVC_No);
                row.put("VPI", gestVPI);
                row.put("VCI", gestVCI);
                XdslLog.logInfo("PVC----------------", strPVC_No + gestVPI + gestVCI);
                this.rows.add(row);
            }
        }
        // True when at least one interface was found.
        if (this.rows.size() > 0) {
            isFull = true;
        }
        return isFull;
    }
}
