/*
 * Reports each direction's current rate as a percentage of its maximum rate. Each getter reads the
 * rate and the matching "Max rate" entry from the parsed map, strips "Kbps", divides, scales by
 * 100 and formats to two decimals. Any exception, or a result containing "N" or "n" (NaN or
 * Infinity), leaves "0". loadFrom then appends "%" to a numeric result, so 4000 of 8000 Kbps shows
 * "50.00%".
 */
package broadcom.phy;

import app.modem.dsl.XdslLog;

class SpeedUtilizationItem extends UnitValueItem {
    public SpeedUtilizationItem() {
        this.displayName = "NameVl_Bi";
        this.upLabel = "phy_up";
        this.downLabel = "phy_down";
        this.unit = "%";
    }

    @Override
    public Object getDownValue() {
        String valueStr = "0";
        try {
            String channel = (String) getValue("Channel");
            // An absent max rate reads as "0". Dividing by it gives Infinity, which the N check
            // below rejects, so the method returns "0".
            String CurrentSpeedOrg = (String) getValue("Downstream rate");
            String MaxSpeedOrg = (String) getValue("Downstream Max rate");
            String temp = CurrentSpeedOrg.replace("Kbps", "");
            temp = temp.trim();
            Float CurrentSpeed = new Float(temp);
            String temp2 = MaxSpeedOrg.replace("Kbps", "").trim();
            XdslLog.logError("ssssssssss  MaxSpeed=", temp2);
            Float MaxSpeed = new Float(temp2);
            XdslLog.logVerbose("TAG", "fCurrentSpeed = " + CurrentSpeed);
            Float Bi = Float.valueOf((CurrentSpeed.floatValue() / MaxSpeed.floatValue()) * 100.0f);
            String valueStr2 = String.format("%.2f", new Object[]{Bi});
            XdslLog.logVerbose("TAG", "Bi = " + Bi);
            // 0/0 gives NaN and x/0 gives Infinity. Both strings contain an N in one case or the
            // other, so these checks catch them.
            if (!valueStr2.contains("N") && !valueStr2.contains("n")) {
                valueStr = valueStr2;
            } else {
                XdslLog.logWarn("Bi", "CurrentSpeedOrg:" + CurrentSpeedOrg + "  MaxSpeedOrg:" + MaxSpeedOrg + "  Bi:" + valueStr2);
            }
        } catch (Exception e) {
        }
        return valueStr;
    }

    @Override
    public Object getUpValue() {
        String valueStr = "0";
        try {
            String channel = (String) getValue("Channel");
            String CurrentSpeedOrg = (String) getValue("Upstream rate");
            XdslLog.logVerbose("TAG", "CurrentSpeedOrg = " + CurrentSpeedOrg);
            String MaxSpeedOrg = (String) getValue("Upstream Max rate");
            String temp = CurrentSpeedOrg.replace("Kbps", "").trim();
            Float CurrentSpeed = new Float(temp);
            XdslLog.logVerbose("TAG", "CurrentSpeedOrg = " + CurrentSpeed);
            String temp2 = MaxSpeedOrg.replace("Kbps", "");
            temp2.trim();
            Float MaxSpeed = new Float(temp2);
            // 1024 of 2048 Kbps gives 0.5, and scaling by 100 below formats it as "50.00".
            Float Bi = Float.valueOf(CurrentSpeed.floatValue() / MaxSpeed.floatValue());
            XdslLog.logVerbose("TAG", "Bi = " + Bi);
            String valueStr2 = String.format("%.2f", new Object[]{Float.valueOf(Bi.floatValue() * 100.0f)});
            if (!valueStr2.contains("N") && !valueStr2.contains("n")) {
                valueStr = valueStr2;
            } else {
                XdslLog.logWarn("Bi", "CurrentSpeedOrg:" + CurrentSpeedOrg + "  MaxSpeedOrg:" + MaxSpeedOrg + "  Bi:" + valueStr2);
            }
        } catch (Exception e) {
        }
        return valueStr;
    }
}
