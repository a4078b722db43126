/*
 * Reports the current rate as a percentage of the maximum rate for each direction, as a row named
 * NameVl_Bi. Both getters read the rate strings, drop "Kbps", and parse them as floats. They then
 * format current divided by max times 100 with two decimals in the English locale, and
 * ChannelMetric appends "%". Any failure or non-numeric result yields "0".
 */
package app.dsl.metrics;

import app.modem.dsl.XdslLog;
import java.util.Locale;

class SpeedRatio extends ChannelMetric {
    public SpeedRatio() {
        nameValue = "NameVl_Bi";
        // The overridden getters read rate keys directly, so these labels are not consulted.
        upLabel = "phy_up";
        downLabel = "phy_down";
        unit = "%";
    }

    @Override
    public Object getDownValue() {
        float Bi = 0;
        String DownspeedRatio = "0";
        try {

            String channel = (String) getValue("Channel");
            String CurrentSpeedOrg = (String) getValue("Downstream rate");
            String MaxSpeedOrg = (String) getValue("Downstream Max rate");
            String currentSpeed = CurrentSpeedOrg.replace(
                    "Kbps", "").trim();
            Float fCurrentSpeed = new Float(currentSpeed);

            String maxSpeed = MaxSpeedOrg.replace(
                    "Kbps", "").trim();
            XdslLog.logError("ssssssssss  MaxSpeed=", maxSpeed);
            Float fPreferredSpeed = new Float(maxSpeed
            );
            XdslLog.logVerbose("TAG", "fCurrentSpeed = " + fCurrentSpeed);

            // With 8000 Kbps current and 10000 Kbps max this gives 80.0, formatted as "80.00" and
            // shown as "80.00%".
            Bi = fCurrentSpeed / fPreferredSpeed * 100;
            DownspeedRatio = String.format(Locale.ENGLISH, "%.2f", Bi);
            XdslLog.logVerbose("TAG", "Bi = " + Bi);
            // A zero max rate gives "NaN" or "Infinity", and this letter check catches both and
            // reports "0".
            if (DownspeedRatio.contains("N") || DownspeedRatio.contains("n")) {
                XdslLog.logWarn(
                        "Bi",
                        "CurrentSpeedOrg:" + CurrentSpeedOrg + "  MaxSpeedOrg:"
                                + MaxSpeedOrg + "  Bi:" + DownspeedRatio);
                DownspeedRatio = "0";
            }

        } catch (Exception e) {
            DownspeedRatio = "0";
        }

        return DownspeedRatio;
    }

    @Override
    public Object getUpValue() {
        float Bi = 0;
        // The result stays "0" unless every step succeeds.
        String upspeedRatio = "0";
        try {
            String channel = (String) getValue("Channel");

            String upstreamCurrrate = (String) getValue("Upstream rate");
            XdslLog.logVerbose("TAG", "CurrentSpeedOrg = "
                    + upstreamCurrrate);
            String upstreamMaxrate = (String) getValue("Upstream Max rate");
            String currentSpeed = upstreamCurrrate.replace(
                    "Kbps", "").trim();
            Float fCurrentSpeed = new Float(currentSpeed);
            XdslLog.logVerbose("TAG", "CurrentSpeedOrg = "
                    + fCurrentSpeed);

            String maxSpeed = upstreamMaxrate.replace(
                    "Kbps", "");
            maxSpeed = maxSpeed.trim();
            Float fPreferredSpeed = new Float(maxSpeed
            );

            // Same calculation as the downstream getter, split in two steps: 640/1000 gives 0.64,
            // then 64.00.
            Bi = fCurrentSpeed / fPreferredSpeed;
            XdslLog.logVerbose("TAG", "Bi = " + Bi);
            Bi = Bi * 100;
            upspeedRatio = String.format(Locale.ENGLISH, "%.2f", Bi);
            if (upspeedRatio.contains("N") || upspeedRatio.contains("n")) {
                XdslLog.logWarn(
                        "Bi",
                        "CurrentSpeedOrg:" + upstreamCurrrate + "  MaxSpeedOrg:"
                                + upstreamMaxrate + "  Bi:" + upspeedRatio);
                upspeedRatio = "0";
            }
        } catch (Exception e) {
            upspeedRatio = "0";
        }

        return upspeedRatio;
    }

}
