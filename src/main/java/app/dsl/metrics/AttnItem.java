/*
 * Produces the line-attenuation row: load reads the two attenuation keys through the inherited
 * lookup and formatting, and toMap emits the stored pair, so load must run first or both cells are
 * null.
 */
package app.dsl.metrics;

import java.util.HashMap;
import java.util.Map;

class AttnItem extends ChannelMetric {
    String upValue;
    String downValue;

    public AttnItem() {
        this.nameValue = "NameVl_LineAttn";
        this.upLabel = "Attn(dB) Up";
        this.downLabel = "Attn(dB) Down";
        this.unit = "dB";
    }

    public void load(Map<String, Object> values) {
        this.values = values;
        String connType = (String) getValue("Conn_Standard");

        upValue = (String) formatValue(getValue(upLabel));
        downValue = (String) formatValue(getValue(downLabel));

        // Any standard containing VDSL shows dashes in both directions, replacing the figures just
        // read.
        if (connType.contains("VDSL")) {
            upValue = "-";
            downValue = "-";
        }
    }

    public HashMap<String, Object> toMap() {
        reset();
        HashMap<String, Object> row = new HashMap<String, Object>();
        row.put(nameKey, nameValue);
        row.put(upKey, upValue);
        row.put(downKey, downValue);
        return row;
    }
}
