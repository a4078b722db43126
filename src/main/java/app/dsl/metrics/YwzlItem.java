/*
 * Upstream quality row: its up value is a grade key computed from SNR and attenuation, its down
 * value is "-", and the name-only row shows dataValue, a dash unless set.
 */
package app.dsl.metrics;

import java.util.HashMap;

class YwzlItem extends ChannelMetric {
    public String dataValue = "-";

    public YwzlItem() {
        this.nameValue = "NameVl_YWZL";
        this.upLabel = "phy_up";
        this.downLabel = "phy_down";
        this.unit = "";
    }

    @Override
    public HashMap<String, Object> toNameMap() {
        HashMap<String, Object> row = new HashMap<String, Object>();
        row.put(nameKey, nameValue);
        row.put(upKey, dataValue);
        row.put(downKey, "-");
        return row;
    }

    @Override
    public Object getDownValue() {
        return "-";
    }

    // rates upstream quality from SNR and attenuation while in showtime
    @Override
    public Object getUpValue() {
        // A number format failure or a missing SNR gives "-" before showtime is checked.
        Float snr;
        try {
            snr = getSnr();
        } catch (NumberFormatException e) {
            return "-";
        }
        String qos = "-";
        if (snr == null) {
            return "-";
        }

        // Outside showtime the result stays "-". In showtime an SNR below 6 grades Bad; otherwise
        // attenuation picks the grade: below 35.5 Perfect, below 48.5 Good, below 62.5 Normal,
        // else Bad. E.g. SNR 8 with attenuation 40 gives keyUpStream_Qos_Good.
        if (isShowtime()) {
            if (!(snr < 6.0F)) {
                Float attenuation;
                try {
                    attenuation = getAttenuation();
                } catch (NumberFormatException e) {
                    return "-";
                }
                if (attenuation == null) {
                    return "-";
                }
                double level = attenuation.floatValue();
                if (level < 35.5) {
                    return "keyUpStream_Qos_Perfect";
                }
                if (level < 48.5) {
                    return "keyUpStream_Qos_Good";
                }
                if (level < 62.5) {
                    return "keyUpStream_Qos_Normal";
                }
            }
            qos = "keyUpStream_Qos_Bad";
        }
        return qos;
    }

}
