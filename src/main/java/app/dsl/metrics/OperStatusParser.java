/*
 * Extracts the operating status and connection standard from status output into a one-row table,
 * and answers showtime and status-presence queries from the values of the last parse.
 */
package app.dsl.metrics;

import app.modem.dsl.XdslLog;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperStatusParser extends BaseDslParser {
    String statusText, standardText;
    Map<String, Object> statusValues;

    public OperStatusParser(List<Map<String, Object>> rows) {
        super(rows);
    }

    /**
     * Returns "NULL" before any parse and "" for a key the last parse did not find.
     */
    public Object getValue(String key) {
        if (this.statusValues != null) {
            return this.statusValues.containsKey(key) ? this.statusValues.get(key) : "";
        }

        return "NULL";
    }

    protected Object getOperStatus() {
        Object status = getValue("Oper_Status");
        if (status != null) {
            return status;
        }
        return "";
    }


    @Override
    public boolean parse(String type, List<String> lines) {
        this.lines = lines;
        this.values = this.parseSection(type, lines);
        this.rows.clear();
        // statusValues shares this map, so the query methods see the latest parse.
        this.statusValues = this.values;

        HashMap<String, Object> row = new HashMap<String, Object>();
        row.put("Oper_Status", getValue("Oper_Status"));
        row.put("Conn_Standard", getValue("Conn_Standard"));
        // Logs the two values just placed in the row.
        XdslLog.logWarn("打印一下猫当前状态收到的数据", getValue("Oper_Status") + "    " + getValue("Conn_Standard"));
        rows.add(row);
        return rows.size() > 0 ? true : false;
    }


    /**
     * A substring test, so any status text containing "Showtime" counts; before the first parse
     * the "NULL" string makes this false.
     */
    public boolean isShowtime() {
        String str = (String) getOperStatus();
        if (str.contains("Showtime")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * False before the first parse and when the output has no status line.
     */
    public boolean hasOperStatus() {
        String str = (String) getOperStatus();
        if (this.statusValues != null && !"".equals(str)) {
            return true;
        } else {
            return false;
        }
    }
}
