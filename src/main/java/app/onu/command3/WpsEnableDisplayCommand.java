/*
 * Asks the device whether WPS is enabled with "prolinecmd wpsenable display" and reduces the reply
 * to ParseUtil.getTrue() or getFalse(). The command registers under EG_WLAN_WPS_ENABLE_DISPLAY.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

/**
 * 查询 WPS 功能是否开启
 * OnuCommand cmd = new WpsEnableDisplayCommand();
 * cmd.buildCommand();
 * boolean enable = cmd.parse(back);
 */
public final class WpsEnableDisplayCommand implements OnuCommand {

    @Override
    public <V> V parse(String result) {
        if (TextUtils.isEmpty(result)) {
            // A null or empty reply counts as disabled instead of raising ParseException.
            return (V) ParseUtil.getFalse();
        }
        // The whole reply goes to ParseUtil.extractNumber with "0" as fallback text. Only a parsed
        // value of exactly 1 gives true, so 0, 2 or -1 give false, and non-numeric text would
        // throw NumberFormatException.
        int b = Integer.parseInt(ParseUtil.extractNumber(result, "0"));
        if (b == 1) {
            return (V) ParseUtil.getTrue();
        }
        return (V) ParseUtil.getFalse();
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd wpsenable display";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new DefaultResultCommand();

            OnuDefaults defaults = item;
            defaults.id = CommandId.EG_WLAN_WPS_ENABLE_DISPLAY.ordinal();
            defaults.name = CommandId.EG_WLAN_WPS_ENABLE_DISPLAY.toString();
            defaults.ponMask = 0x30000;
            defaults.timeout = 17000;
            defaults.config = this;

            manager.addItem(defaults);
        }
    }
}
