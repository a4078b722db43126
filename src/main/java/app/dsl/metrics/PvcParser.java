/*
 * Builds a table of the virtual circuits found in interface listing output. parseLine stores atm0
 * to atm6 from bridge rows, pppoa0 from PPPoA rows and ipoe, state and ip from the IPoE row; parse
 * turns each present entry into a named row whose VPI and VCI come from the dot-separated value,
 * and records the kind of the last one found. When at least one circuit exists, a ptm0 row is
 * appended.
 */
package app.dsl.metrics;

import app.modem.dsl.XdslLog;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PvcParser extends BaseDslParser {
    public static String operTag = "VDBroadcomLogicPvcOper";
    /**
     * Overwritten in the order bridged, pppoa, ipoe, so the last kind found wins; a parse that
     * finds nothing keeps the previous kind.
     */
    private String connType = "";

    public PvcParser(List<Map<String, Object>> rows) {
        super(rows);
    }

    public Object getValue(String key) {
        if (this.values != null) {
            return this.values.containsKey(key) ? this.values.get(key) : "";
        }
        return "NULL";
    }

    public boolean isIpoe() {
        // True only when the last circuit kind recorded was IPoE.
        return connType != null && "ipoe".equals(connType);
    }

    @Override
    public boolean parse(String type, List<String> lines) {
        this.lines = lines;
        this.values = parseSection(type, lines);
        this.rows.clear();
        int count = 0;
        String strTempPVCValue = "";
        String[] strValueArray = null;

        Map<String, Object> tempMap;

        // Seven ATM slots, atm0 to atm6, become rows aal5-1 to aal5-7; absent slots are skipped
        // without leaving gaps.
        for (int i = 0; i < 7; i++) {
            strTempPVCValue = (String) getValue("atm" + i);
            XdslLog.logVerbose("PVC--------", "strTempPVCValue [" + i + "]" + strTempPVCValue);
            if (!"".equals(strTempPVCValue)) {
                this.connType = "bridged";
                count++;
                //VPI&VCI
                strValueArray = strTempPVCValue.split("\\.");
                String vpi = strValueArray[1].trim();
                String vci = strValueArray[2].trim();

                //aal5-i
                tempMap = new HashMap<String, Object>();
                tempMap.clear();
                String name = "aal5-" + (i+1);
                tempMap.put("name", name);
                tempMap.put("VPI", vpi);
                tempMap.put("VCI", vci);
                XdslLog.logInfo("PVC----------------", name+ vpi+ vci);

                this.rows.add(tempMap);
            }
        }
        strTempPVCValue = (String) getValue("pppoa0");
        if (!"".equals(strTempPVCValue)) {
            this.connType = "pppoa";
            count++;
            //VPI&VCI
            strValueArray = strTempPVCValue.split("\\.");
            String vpi = strValueArray[1].trim();
            String vci = strValueArray[2].trim();

            tempMap = new HashMap<String, Object>();
            String name = "pppoa-1";
            tempMap.put("name", name);
            tempMap.put("VPI", vpi);
            tempMap.put("VCI", vci);
            XdslLog.logInfo("PVC----------------pppoa~~~", name+ vpi+ vci);
            this.rows.add(tempMap);
        }

        strTempPVCValue = (String) getValue("ipoe");
        String state = (String) getValue("state");
        String ip = (String) getValue("ip");
        // The IPoE row also carries the state and IP address read from the same interface line.
        if (!"".equals(strTempPVCValue)) {
            this.connType = "ipoe";
            count++;
            //VPI&VCI
            strValueArray = strTempPVCValue.split("\\.");
            String vpi = strValueArray[1].trim();
            String vci = strValueArray[2].trim();

            tempMap = new HashMap<String, Object>();
            String name = "ipoe-1";
            tempMap.put("name", name);
            tempMap.put("VPI", vpi);
            tempMap.put("VCI", vci);
            tempMap.put("state", state);
            tempMap.put("ip", ip);
            XdslLog.logInfo("PVC----------------IPoE~~~", name+ vpi+ vci);

            this.rows.add(tempMap);
        }

        // With no circuit found this returns false before the ptm0 row, leaving rows empty.
        if (count == 0) {
            return false;
        }
        strTempPVCValue = (String) getValue("ptm0");
        XdslLog.logVerbose("PTM--------", "strTempPVCKey" + strTempPVCValue);

        // A missing ptm0 entry is "", which splits into one part and shows VPI as "-"; otherwise
        // the untrimmed part after the first dot is used.
        strValueArray = strTempPVCValue.split("\\.");
        String vpi = (strValueArray.length == 1) ? "-" : strValueArray[1];
        tempMap = new HashMap<String, Object>();
        tempMap.put("name", "ptm0");
        tempMap.put("VPI", vpi);
        this.rows.add(tempMap);
        // At least one circuit row plus the ptm0 row exist here, so this yields true.
        return rows.size() <=0 ? false : true;
    }
}
