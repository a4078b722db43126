package standin;

import java.util.List;
import java.util.Map;

/**
 * Stand-in shell of the TypeCSmart ONU (the EcoNet smart gateway, prompt "# "): the TypeC shell
 * plus the prolinecmd WLAN and WPS commands of its driver (wlanap, wlaninfo, wlanadd, wlanchange,
 * wpsenable, wpsmode) on the WLan_Common and WLan_EntryN nodes, and the client lists (wirelessdevice,
 * dhcpdevice, tndevice), empty since no client is attached. "prolinecmd restore default" brings back
 * the factory WLAN too.
 */
public class OnuShellCSmart extends OnuShellC {

    public OnuShellCSmart() {
        wlanFactory();
    }

    private void wlanFactory() {
        put("WLan_Common", "APOn", "1", "WPSEnable", "0", "WPSMode", "0");
        put("WLan_Entry0", "SSID", "ACME-1234", "AuthMode", "WPA2PSK", "EncrypType", "AES", "WPAPSK", "12345678",
                "enableSSID", "1", "channel", "6", "WirelessMode", "9");
    }

    @Override
    protected void boot() {
        boolean restore = "restore".equals(get("Operation", "Next"));
        super.boot();
        if (restore) {
            wlanFactory();
        }
    }

    @Override
    protected String prolinecmd(List<String> w) {
        String sub = w.size() > 1 ? w.get(1) : "";
        boolean set = w.size() > 3 && w.get(2).equals("set");
        switch (sub) {
            case "wlanap":
                return flag(set, w, "APOn", "WlanAP");
            case "wpsenable":
                return flag(set, w, "WPSEnable", "WPSEnable");
            case "wpsmode":
                return flag(set, w, "WPSMode", "WPSMode");
            case "wlaninfo":
                StringBuilder out = new StringBuilder();
                for (int i = 0; nodes.containsKey("WLan_Entry" + i); i++) {
                    for (Map.Entry<String, String> entry : node("WLan_Entry" + i).entrySet()) {
                        out.append(entry.getKey()).append('=').append(entry.getValue()).append("\r\n");
                    }
                }
                return out.toString();
            case "wlanadd":
                if (after(w, "SSID") == null) {
                    return lines("Usage: prolinecmd wlanadd SSID <ssid> ...");
                }
                int index = 0;
                while (nodes.containsKey("WLan_Entry" + index)) {
                    index++;
                }
                put("WLan_Entry" + index, "SSID", after(w, "SSID"));
                return wlan("WLan_Entry" + index, w);
            case "wlanchange":
                for (int i = 0; nodes.containsKey("WLan_Entry" + i); i++) {
                    if (get("WLan_Entry" + i, "SSID").equals(after(w, "SSID"))) {
                        put("WLan_Entry" + i, "SSID", after(w, "NewSSID"));
                        return wlan("WLan_Entry" + i, w);
                    }
                }
                return lines("Warning: no such SSID");
            case "wirelessdevice":
            case "dhcpdevice":
            case "tndevice":
                return "";
            default:
                return super.prolinecmd(w);
        }
    }

    private String flag(boolean set, List<String> w, String key, String name) {
        if (set) {
            put("WLan_Common", key, w.get(3));
            return "";
        }
        return lines(name + ": " + get("WLan_Common", key));
    }

    /** The fields of wlanadd and wlanchange other than the SSID. */
    private String wlan(String node, List<String> w) {
        String[][] fields = {{"WirelessMode", "WirelessMode"}, {"AuthMode", "AuthMode"}, {"WPAPSK", "WPAPSK"},
                {"EncrypType", "EncrypType"}, {"Channel", "channel"}, {"channel", "channel"},
                {"EnableSSID", "enableSSID"}};
        for (String[] field : fields) {
            String value = after(w, field[0]);
            if (value != null) {
                put(node, field[1], value);
            }
        }
        return "";
    }

    private static String after(List<String> w, String word) {
        int at = w.indexOf(word);
        return at < 0 || at + 1 >= w.size() ? null : w.get(at + 1);
    }
}
