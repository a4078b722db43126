/*
 * Yields a quality grade rather than a measured value. The up column carries a grade key computed
 * from the downstream SNR margin and attenuation, and the down column is "-". The unit is empty,
 * and formatValue passes grade keys through unchanged because they contain letters.
 */
package broadcom.phy;

import java.util.HashMap;

class QosItem extends UnitValueItem {
    public String placeholder;

    public QosItem() {
        this.placeholder = "-";
        this.displayName = "NameVl_YWZL";
        this.upLabel = "phy_up";
        this.downLabel = "phy_down";
        this.unit = "";
    }

    @Override
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put(this.nameKey, this.displayName);
        result.put(this.phyUpKey, this.placeholder);
        // Before any data exists, both columns show "-".
        result.put(this.phyDownKey, "-");
        return result;
    }

    @Override
    public Object getDownValue() {
        return "-";
    }

    // Grades the line from the downstream SNR margin and attenuation.
    @Override
    public Object getUpValue() {
        // Outside showtime the result is "-". In showtime, an SNR below 6 gives Bad. Otherwise
        // attenuation below 35.5 gives Perfect, below 48.5 Good, below 62.5 Normal, and anything
        // higher Bad. For example, SNR 8.0 with attenuation 40.0 grades Good. Absent keys read as
        // "0", so in showtime a missing SNR grades Bad and a missing attenuation grades Perfect.
        Float downSnr;
        try {
            downSnr = getDownSnr();
        } catch (NumberFormatException e) {
            return "-";
        }
        String grade = "-";
        if (downSnr == null) {
            return "-";
        }
        if (isShowtime()) {
            if (!(downSnr < 6.0f)) {
                Float downAttn;
                try {
                    downAttn = getDownAttenuation();
                } catch (NumberFormatException e) {
                    return "-";
                }
                if (downAttn == null) {
                    return "-";
                }
                double value = downAttn.floatValue();
                if (value < 35.5d) {
                    return "keyUpStream_Qos_Perfect";
                }
                if (value < 48.5d) {
                    return "keyUpStream_Qos_Good";
                }
                if (value < 62.5d) {
                    return "keyUpStream_Qos_Normal";
                }
            }
            grade = "keyUpStream_Qos_Bad";
        }
        return grade;
    }
}
