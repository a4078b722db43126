/*
 * Builds the prolinecmd wlanap command that switches the WLAN on or off, and registers it under
 * EG_WLAN_AP_SET.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;
import java.util.Locale;

/**
 * 设置WIFI模块，打开或者关闭WL
 */
public final class SetWlanApCommand implements OnuCommand {
    @Override
    public <V> V parse(String result) throws ParseException {
        if (TextUtils.isEmpty(result)) {
            // An empty or null reply yields ParseUtil.getFalse() without calling the parser.
            return ParseUtil.getFalse();
        } else {
            return TcapiResultParser.parseHashResult(result);
        }
    }

    @Override
    public String buildCommand(Object... objects) {
        // Needs at least one argument, a Boolean: true gives "prolinecmd wlanap set 1" and false
        // gives "prolinecmd wlanap set 0". A null flag throws NullPointerException on unboxing.
        String enable = ((Boolean) ParseUtil.requireMinArgs(1, objects)[0]).booleanValue() ? "1" : "0";
        return String.format(Locale.ENGLISH, "prolinecmd wlanap set %s", enable);
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager == null) {
            return;
        }
        DefaultResultCommand command = new DefaultResultCommand();
        command.id = CommandId.EG_WLAN_AP_SET.ordinal();
        command.name = CommandId.EG_WLAN_AP_SET.toString();
        command.ponMask = 196608;
        command.timeout = 17000;
        command.config = this;
        onuModuleManager.addItem(command);
    }
}
