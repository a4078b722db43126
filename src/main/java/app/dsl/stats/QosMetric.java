/*
 * Produces the quality row. The upstream cell is a result key chosen from the local SNR margin and
 * line attenuation, and the downstream cell is always "-".
 */
package app.dsl.stats;

import java.util.HashMap;

//计算运维质量
class QosMetric extends RateMetric {
    public String placeholder = "-";

    public QosMetric() {
        displayName = "NameVl_YWZL";
        remoteAttenKey = "phy_up";
        localAttenKey = "phy_down";
        unit = "";
    }

    @Override
    public Object getUpValue() {
        final String defaultResultKey = "-";
        String resultKey = defaultResultKey;
        Float snrMargin;
        // Non-numeric text makes parseFloatValue throw, which gives "-". A missing key reads as
        // "0", meaning a margin of 0.
        try {
            snrMargin = getLocalSnrMargin();
        } catch (NumberFormatException e) {
            return defaultResultKey;
        }
        if (snrMargin == null)
            return defaultResultKey;
        // Outside showtime the cell is "-". Below a 6 dB margin the line is rated bad whatever its
        // attenuation.
        if (!isShowtime())
            resultKey = defaultResultKey;
        else if (snrMargin < 6.0f)
            resultKey = "keyUpStream_Qos_Bad";
        else {
            Float atten;
            try {
                atten = getLocalAtten();
            } catch (NumberFormatException e) {
                return defaultResultKey;
            }
            if (atten == null)
                return defaultResultKey;
            double lineAtten = atten;
            // Example: a margin of 8.2 and an attenuation of 40.0 pass the margin check and fall
            // in the 35.5 to 48.5 band, giving "keyUpStream_Qos_Good".
            if (lineAtten < 35.5)
                resultKey = "keyUpStream_Qos_Perfect";
            else if (lineAtten < 48.5)
                resultKey = "keyUpStream_Qos_Good";
            else if (lineAtten < 62.5)
                resultKey = "keyUpStream_Qos_Normal";
            else
                resultKey = "keyUpStream_Qos_Bad";
        }
        // appendUnit leaves these keys and "-" unchanged, because they contain non-digit text.
        return resultKey;
    }

    @Override
    public Object getDownValue() {
        return "-";
    }

    @Override
    public HashMap<String, Object> defaultMap(){
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put(keyName, displayName);
        dataMap.put(upKey, placeholder);
        dataMap.put(downKey, "-");
        return dataMap;
    }

}
