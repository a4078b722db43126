/*
 * Reports whether the WLAN AP is on by reading the number in the reply to "prolinecmd wlanap
 * display"; registerCommand links this object to the manager's entry.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

public final class WlanApDisplayCmd implements OnuCommand {

    @Override
    public <V> V parse(String response) {
        if (TextUtils.isEmpty(response)) {
            // An empty or null reply means off, and no exception is thrown.
            return ParseUtil.getFalse();
        } else {
            // extractNumber gets "0" as its default; a value of 1 means on, and any other number,
            // such as 0 or 2, means off.
            int state = Integer.parseInt(ParseUtil.extractNumber(response, "0"));
            return state == 1 ? ParseUtil.getTrue() : ParseUtil.getFalse();
        }
    }

    @Override
    public String buildCommand(Object... params) {
        return "prolinecmd wlanap display";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new DefaultResultCommand();
            item.id = CommandId.EG_WLAN_AP_DIAPALY.ordinal();
            item.name = CommandId.EG_WLAN_AP_DIAPALY.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.config = this;
            manager.addItem(item);
        }
    }

}
