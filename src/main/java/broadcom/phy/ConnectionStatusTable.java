/*
 * Reduces the modem-condition output to one row holding "Oper_Status" and "Conn_Standard". load
 * parses the lines and keeps that map as statusValues, which isShowtime and hasOperStatus consult
 * afterwards. The parser renames a "Status" label to "Oper_Status" and a "Mode" label to
 * "Conn_Standard", which is where these keys come from.
 */
package broadcom.phy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectionStatusTable extends DslStatsTable {
    String connStandard;
    String operStatus;
    Map<String, Object> statusValues;

    public ConnectionStatusTable(List<Map<String, Object>> aRows) {
        super(aRows);
        if (this.rows == null) {
            this.rows = new ArrayList();
        }
    }

    public Object getValue(String label) {
        if (this.statusValues == null) {
            return "NULL";
        }
        if (this.statusValues.containsKey(label)) {
            return this.statusValues.get(label);
        }
        return "";
    }

    /**
     * A null stored value becomes "", so callers can cast and test it without a null check.
     */
    protected Object getOperStatus() {
        Object result = getValue("Oper_Status");
        return result != null ? result : "";
    }

    @Override
    public boolean load(List<String> allLines) {
        this.lines = allLines;
        this.values = parseAll(allLines);
        this.rows.clear();
        this.statusValues = this.values;
        HashMap<String, Object> data = new HashMap<>();
        data.put("Oper_Status", getValue("Oper_Status"));
        data.put("Conn_Standard", getValue("Conn_Standard"));
        this.rows.add(data);
        // Always true, since exactly one row was just added.
        return this.rows.size() > 0;
    }

    public boolean isShowtime() {
        // Before any load getValue returns "NULL", so this is false then.
        return ((String) getOperStatus()).contains("Showtime");
    }

    public boolean hasOperStatus() {
        // False both before load and when the parsed output had no status label.
        return this.statusValues != null && !"".equals(getOperStatus());
    }
}
