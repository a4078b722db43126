/*
 * Converts the per-tone table parsed by the base class into one row per tone, reading keys "0",
 * "1", "2" and so on in order and stopping at the first index that is missing or stored empty.
 * Each value is shortened to one decimal place and its entry removed from the value map as it is
 * consumed.
 */
package app.dsl.metrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ToneBitsParser extends BaseDslParser {

    /**
     * A null list is replaced, so parse can clear and fill rows without a null check.
     */
    public ToneBitsParser(List<Map<String, Object>> rows) {
        super(rows);
        if (this.rows == null) {
            this.rows = new ArrayList<Map<String, Object>>();
        }
    }

    public Object getValue(String key) {
        if (this.values != null) {
            return this.values.containsKey(key) ? this.values.get(key) : "";
        }
        return "NULL";
    }

    @Override
    public boolean parse(String type, List<String> lines) {
        this.values = parseSection(type, lines);
        this.rows.clear();

        Map<String, Object> tmpMap = new HashMap<String, Object>();
        String tmpKey = "0";
        String tmpKeyName = "";
        String tmpValue = "";

        int count = 0;
        float freq;

        // Above 6000 parsed entries rows carry only the value; otherwise each row also has its
        // index as name and a frequency of index times 4.3125 to one decimal, e.g. tone 8 gives
        // "34.5".
        if (this.values.size() > 6000) {
            while (!"".equals(getValue(tmpKey))) {
                tmpMap = new HashMap<String, Object>();

                tmpKeyName = "" + count;
                tmpValue = (String) getValue(tmpKeyName);

                // Values of four or more characters keep one digit after the first dot, so
                // "12.345" becomes "12.3"; without a dot only the first character is kept.
                if (tmpValue.length() >= 4) {
                    tmpValue = String.valueOf(tmpValue).substring(0, String.valueOf(tmpValue).indexOf(".") + 2);
                }
                tmpMap.put("Value", tmpValue);

                // Removing each consumed entry leaves the map without the tones already read.
                values.remove(tmpKeyName);//按键值来删除
                count++;
                tmpKey = "" + count;
                rows.add(tmpMap);
            }
        } else {
            while (!"".equals(getValue(tmpKey))) {
                tmpMap = new HashMap<String, Object>();

                tmpKeyName = "" + count;
                tmpMap.put("name", tmpKeyName);
                freq = (float) (count * 4.3125);
                tmpMap.put("Frequnce", String.format(Locale.ENGLISH,"%.1f", freq));
                tmpValue = (String) getValue(tmpKeyName);

                if (tmpValue.length() >= 4) {
                    tmpValue = String.valueOf(tmpValue).substring(0, String.valueOf(tmpValue).indexOf(".") + 2);
                }
                tmpMap.put("Value", tmpValue);

                values.remove(tmpKeyName);//按键值来删除
                count++;
                tmpKey = "" + count;
                rows.add(tmpMap);
            }
        }

        // False when key "0" is absent, since no row is then added.
        return rows.size() <=0 ? false : true;
    }
}
