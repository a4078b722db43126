/*
 * VDSL2-profile metric reading the "VDSL2 Profile" key; its name-only row shows profileValue, a
 * dash unless set, with an empty down cell.
 */
package app.dsl.metrics;

import java.util.HashMap;

class Vdsl2ProfileItem extends ChannelMetric {
    public String profileValue = "-";

    public Vdsl2ProfileItem() {
        this.nameValue = "NameVl_VDSL2profile";
        this.upLabel = "VDSL2 Profile";
        this.downLabel = "phy_down";
        this.unit = "";
    }

    @Override
    public Object formatValue(Object value) {

        if (value == null) {
            return "-";
        } else if ("0".equals(value)) {
            return "-";
        }

        return value;
    }

    @Override
    public HashMap<String, Object> toNameMap() {
        HashMap<String, Object> row = new HashMap<String, Object>();
        row.put(nameKey, nameValue);
        row.put(upKey, profileValue);
        row.put(downKey, "");
        return row;
    }
}
