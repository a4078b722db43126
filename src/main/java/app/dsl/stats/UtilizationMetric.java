/*
 * Computes line utilisation per direction as the current line rate over the line capability, in
 * percent. Both getters are overridden, so the keys set in the constructor are not looked up.
 */
package app.dsl.stats;

import app.modem.dsl.XdslLog;

//计算宽带利用率
class UtilizationMetric extends RateMetric {

    public UtilizationMetric() {
        displayName = "NameVl_Bi";
        remoteAttenKey = "phy_up";
        localAttenKey = "phy_down";
        unit = "%";
    }

    @Override
    public Object getDownValue() {
        String result;
        try {
            String CurrentSpeedKey, MaxSpeedKey;
            CurrentSpeedKey = "Rx Line Rate(kbps)";
            MaxSpeedKey = "Rx Line Capability";
            String CurrentSpeedOrg = (String) getRawValue(CurrentSpeedKey);

            String MaxSpeedOrg = (String)getRawValue(MaxSpeedKey);
            Float CurrentSpeed = Float.valueOf(CurrentSpeedOrg.replace("kbps", "").trim());
            String MaxSpeedText = MaxSpeedOrg.replace("kbps", "").trim();
            XdslLog.logError("ssssssssss  MaxSpeed=", MaxSpeedText);
            Float MaxSpeed = Float.valueOf(MaxSpeedText);
            // Example: a rate of "8000" over a capability of "10000" gives 0.8, which formats as
            // "80.00" and shows as "80.00%" after buildMap adds the unit.
            Float ratio = Float.valueOf(CurrentSpeed / MaxSpeed);
            String Bi = String.format("%.2f", Float.valueOf(ratio * 100.0f));
            // Float division by zero gives Infinity or NaN, whose text contains "n" or "N", and
            // both show as "0". This also covers missing keys, since each reads as "0".
            if (Bi.contains("N") || Bi.contains("n")) {
                XdslLog.logWarn("Bi",  "CurrentSpeedOrg:" + CurrentSpeedOrg + "  MaxSpeedOrg:" + MaxSpeedOrg + "  Bi:" + Bi);
                Bi = "0";
            }
            result = Bi;

        } catch (Exception e) {
            // Non-numeric or null values end here with "0".
            result = "0";
            e.printStackTrace();
        }
        return  result;
    }

    @Override
    public Object getUpValue() {
        String result;
        try {
            String CurrentSpeedKey, MaxSpeedKey;
            CurrentSpeedKey = "Tx Line Rate(kbps)";
            MaxSpeedKey = "Tx Line Capability";
            String CurrentSpeedOrg = (String)getRawValue(CurrentSpeedKey);
            String MaxSpeedOrg = (String)getRawValue(MaxSpeedKey);
            Float CurrentSpeed = Float.valueOf(CurrentSpeedOrg.replace("kbps", "").trim());
            Float MaxSpeed = Float.valueOf(MaxSpeedOrg.replace("kbps", "").trim());
            Float ratio = Float.valueOf(CurrentSpeed / MaxSpeed);
            // Same computation as the downstream cell, using the Tx keys.
            result = String.format("%.2f", Float.valueOf(ratio * 100.0f));
            if (result.contains("N") || result.contains("n")) {
                result = "0";
            }
        } catch (Exception e) {
            result = "0";
            e.printStackTrace();
        }
        return result;
    }
}
