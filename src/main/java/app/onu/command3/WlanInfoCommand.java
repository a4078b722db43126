/*
 * Runs "prolinecmd  wlaninfo display" and turns the reply into a list of WlanInfo, one per "SSID="
 * line. Each SSID line opens a new entry, and the key=value lines up to the next SSID line fill
 * it. Keys are matched with startsWith, so each must begin its line.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.WlanInfo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public final class WlanInfoCommand implements OnuCommand {

    @Override
    public <V> V parse(String result) throws ParseException {
        // A null or empty reply raises ParseException at offset 0 rather than returning an empty
        // list.
        if (TextUtils.isEmpty(result)) {
            throw new ParseException("命令没有返回", 0);
        }
        List<WlanInfo> wlans = new ArrayList<>();
        // Placeholder for lines before the first SSID line; it is never added, so their values are
        // dropped.
        WlanInfo wlan = new WlanInfo();
        String[] lines = result.split("\r\n");
        if (lines.length > 0) {
            for (final String line : lines) {
                // startsWith keeps "enableSSID=" lines from being taken as a new SSID, which a
                // contains test would do.
                if (line.startsWith("SSID=")) {
                    wlan = new WlanInfo();
                    wlans.add(wlan);
                    wlan.ssid = ParseUtil.splitValue(line, "=", "unknown");
                } else if (line.startsWith("AuthMode=")) {
                    wlan.authMode = WlanInfo.AuthMode.getMode(ParseUtil.splitValueOrEmpty(line, "="));
                } else if (line.startsWith("EncrypType=")) {
                    wlan.encrypType = WlanInfo.EncrypType.getType(ParseUtil.splitValueOrEmpty(line, "="));
                } else if (line.startsWith("WPAPSK=")) {
                    wlan.password = ParseUtil.splitValueOrEmpty(line, "=");
                } else if (line.startsWith("enableSSID=")) {
                    // Only the value "1" sets enableSSID to true; any other value gives false.
                    wlan.enableSSID = ParseUtil.splitValue(line, "=", "0").equals("1");
                } else if (line.startsWith("channel=")) {
                    // These parses are not guarded: a non-numeric channel or WirelessMode value
                    // throws NumberFormatException out of parse, and the list built so far is
                    // lost.
                    wlan.channel = Integer.parseInt(ParseUtil.splitValue(line, "=", "0"));
                } else if (line.startsWith("WirelessMode=")) {
                    wlan.wirelessMode = WlanInfo.WirelessMode.getMode(Integer.parseInt(ParseUtil.splitValue(line, "=", "0")));
                }
            }
        }
        return (V) wlans;
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd  wlaninfo display";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new DefaultResultCommand();

            OnuDefaults defaults = item;
            defaults.id = CommandId.EG_WLAN_INFO_DISPLAY.ordinal();
            defaults.name = CommandId.EG_WLAN_INFO_DISPLAY.toString();
            defaults.ponMask = 0x30000;
            defaults.timeout = 17000;
            defaults.config = this;

            manager.addItem(defaults);
        }
    }
}
