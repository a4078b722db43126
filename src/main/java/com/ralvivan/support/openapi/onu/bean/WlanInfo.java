package com.ralvivan.support.openapi.onu.bean;

/**
 * <p>无线网络（SSID）配置</p>
 * 枚举的value为无线驱动使用的取值（"prolinecmd wlan*"收发的值）。
 */
public final class WlanInfo {

    /**
     * 认证方式
     */
    public enum AuthMode {
        OPEN("OPEN"), SHARED("SHARED"), WEPAUTO("WEPAUTO"), WPAPSK("WPAPSK"), WPA2PSK("WPA2PSK"),
        WPAPSKWPA2PSK("WPAPSKWPA2PSK");

        public final String value;

        AuthMode(String value) {
            this.value = value;
        }

        /**
         * 设备返回的值对应的认证方式，不识别时为null
         */
        public static AuthMode getMode(String raw) {
            for (AuthMode mode : values()) {
                if (mode.value.equalsIgnoreCase(raw)) {
                    return mode;
                }
            }
            return null;
        }
    }

    /**
     * 加密方式
     */
    public enum EncrypType {
        NONE("NONE"), WEP("WEP"), TKIP("TKIP"), AES("AES"), TKIPAES("TKIPAES");

        public final String value;

        EncrypType(String value) {
            this.value = value;
        }

        /**
         * 设备返回的值对应的加密方式，不识别时为null
         */
        public static EncrypType getType(String raw) {
            for (EncrypType type : values()) {
                if (type.value.equalsIgnoreCase(raw)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * 2.4G无线模式
     */
    public enum WirelessMode {
        BG_MIXED(0), B_ONLY(1), G_ONLY(4), N_ONLY(6), GN_MIXED(7), BGN_MIXED(9);

        public final int value;

        WirelessMode(int value) {
            this.value = value;
        }

        /**
         * 设备返回的值对应的无线模式，不识别时为null
         */
        public static WirelessMode getMode(int raw) {
            for (WirelessMode mode : values()) {
                if (mode.value == raw) {
                    return mode;
                }
            }
            return null;
        }
    }

    public String ssid;

    /**
     * 修改时的新SSID
     */
    public String newSsid;

    public String password;

    public AuthMode authMode;

    public EncrypType encrypType;

    public WirelessMode wirelessMode;

    public int channel;

    public boolean enableSSID;
}
