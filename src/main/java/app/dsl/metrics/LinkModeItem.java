/*
 * Link-mode metric reading the TPS-TC key; its name-only row shows linkModeValue, a dash unless
 * set, with an empty down cell.
 */
package app.dsl.metrics;

import java.util.HashMap;

class LinkModeItem extends ChannelMetric {
    String spare;
    public String linkModeValue = "-";

    public LinkModeItem() {
        this.nameValue = "NAMEVL_LINKMODE";
        this.upLabel = "TPS-TC";
        this.downLabel = "phy_down";
        this.unit = "";
    }

    @Override
    public HashMap<String, Object> toNameMap() {
        HashMap<String, Object> row = new HashMap<String, Object>();
        row.put(nameKey, nameValue);
        row.put(upKey, linkModeValue);
        row.put(downKey, "");
        return row;
    }
}
