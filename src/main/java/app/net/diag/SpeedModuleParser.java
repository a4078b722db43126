/*
 * Holds the speed-test module's properties and serves them through the
 * SpeedTestOpenApi.SpeedModuleProperty getters. SpeedModuleInfo fills its string fields either
 * from three constructor arguments or from whichever JSON keys are present, and every field
 * defaults to the empty string. getApSecurityPolicy converts the stored policy text to a
 * WifiConnector.WifiCipher through toSecurityPolicy on each call.
 */
package app.net.diag;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.WifiConnector;

import app.net.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedModuleParser {

    /**
     * Matches exactly and is case-sensitive: "WEP" and "WPA" map to their ciphers, while "NONE",
     * "", "wpa" or any other text falls through to WIFICIPHER_NOPASS. A null argument throws
     * NullPointerException from the string switch.
     */
    private static WifiConnector.WifiCipher toSecurityPolicy(String wifiAuth) {
        switch (wifiAuth) {
            case "WEP":
                return WifiConnector.WifiCipher.WIFICIPHER_WEP;
            case "WPA":
                return WifiConnector.WifiCipher.WIFICIPHER_WPA;
            case "NONE":
            default:
                return WifiConnector.WifiCipher.WIFICIPHER_NOPASS;
        }
    }

    /**
     * Fields start as "", so a getter returns "" rather than null for anything the constructors
     * did not set.
     */
    public static final class SpeedModuleInfo extends SpeedTestOpenApi.SpeedModuleProperty {
        public String softVersion = "";
        public String region = "";
        public String mac = "";
        public String apSsid = "";
        public String apPassword = "";
        public String firmwareMarker = "";
        public String apSecurityPolicy = "";
        public String moduleState = "";
        public String deviceType = "";
        public String apMac = "";
        public String firmwareSystemVersion = "";


        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setFirmwareMarker(String firmwareMarker) {
            this.firmwareMarker = firmwareMarker;
        }

        public void setFirmwareSystemVersion(String firmwareSystemVersion) {
            this.firmwareSystemVersion = firmwareSystemVersion;
        }

        /**
         * Sets only version, region and MAC. All other fields keep "", so getApSecurityPolicy
         * returns WIFICIPHER_NOPASS.
         */
        public SpeedModuleInfo(String soft, String region, String mac) {
            softVersion = soft;
            this.region = region;
            this.mac = mac;
        }

        public SpeedModuleInfo(JSONObject jsonInfo) {
            // Each key is read only if it is present, so a missing key leaves its field at "". All
            // reads share one try, so a JSONException on one key skips the keys after it: earlier
            // fields keep their values and later ones stay "".
            try {
                if (JsonHelper.hasKey(jsonInfo, "regionNo")) region = jsonInfo.getString("regionNo");
                if (JsonHelper.hasKey(jsonInfo, "ver")) softVersion = jsonInfo.getString("ver");
                if (JsonHelper.hasKey(jsonInfo, "mac")) mac = jsonInfo.getString("mac");
                if (JsonHelper.hasKey(jsonInfo, "apSsid")) apSsid = jsonInfo.getString("apSsid");
                if (JsonHelper.hasKey(jsonInfo, "apPassword"))
                    apPassword = jsonInfo.getString("apPassword");
                if (JsonHelper.hasKey(jsonInfo, "firmwareMarker"))
                    firmwareMarker = jsonInfo.getString("firmwareMarker");
                if (JsonHelper.hasKey(jsonInfo, "firmwareSystemVersion"))
                    firmwareSystemVersion = jsonInfo.getString("firmwareSystemVersion");
                if (JsonHelper.hasKey(jsonInfo, "apSecurityPolicy"))
                    apSecurityPolicy = jsonInfo.getString("apSecurityPolicy");
                // The module state comes from the key "moduleWordState", not "moduleState".
                if (JsonHelper.hasKey(jsonInfo, "moduleWordState"))
                    moduleState = jsonInfo.getString("moduleWordState");
                if (JsonHelper.hasKey(jsonInfo, "deviceType"))
                    deviceType = jsonInfo.getString("deviceType");
                if (JsonHelper.hasKey(jsonInfo, "apMac")) apMac = jsonInfo.getString("apMac");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public String getSpeedModuleSoftVersion() {
            return softVersion;
        }

        @Override
        public String getRegion() {
            return region;
        }

        @Override
        public String getSpeedModuleMac() {
            return mac;
        }

        @Override
        public String getModuleApSSid() {
            return apSsid;
        }

        @Override
        public String getModuleApPassword() {
            return apPassword;
        }

        @Override
        public String getFirmwareMarker() {
            return firmwareMarker;
        }

        @Override
        public String getFirmwareSystemVersion() {
            return firmwareSystemVersion;
        }

        @Override
        public WifiConnector.WifiCipher getApSecurityPolicy() {
            // Converted each time it is called; for example, "WPA" gives WIFICIPHER_WPA.
            return toSecurityPolicy(apSecurityPolicy);
        }

        @Override
        public String getModuleState() {
            return moduleState;
        }

        @Override
        public String getDeviceType() {
            return deviceType;
        }
    }
}
