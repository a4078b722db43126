/*
 * Asks for the SFP mode display and maps the number in the reply to an SfpType. It registers under
 * CommandId.EG_SFP_MODE_DISPLAY.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.newonu.beans.SfpType;

public final class GetSfpModeCmd implements OnuCommand {

    @Override
    public <V> V parse(String cmdReadLine) {
        if (TextUtils.isEmpty(cmdReadLine)) {
            // An empty or null reply returns ParseUtil.getFalse() instead of an SfpType, so
            // callers can receive either kind of value.
            return ParseUtil.getFalse();
        }
        V sfpModeEnum;
        // 0 maps to SFF and 1 maps to SFP. Any other number, including the "-1" passed as the
        // fallback argument, maps to Other. Example: a reply carrying 1 gives SFP.
        switch (Integer.valueOf(ParseUtil.extractNumber(cmdReadLine, "-1"))) {
            case 0:
                sfpModeEnum = (V) SfpType.SFF;
                break;
            case 1:
                sfpModeEnum = (V) SfpType.SFP;
                break;
            default:
                sfpModeEnum = (V) SfpType.Other;
                break;

        }
        return sfpModeEnum;
    }

    @Override
    public String buildCommand(Object... param) {
        return "prolinecmd sfpmode display";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.EG_SFP_MODE_DISPLAY.ordinal();
            onuDefaults.name = CommandId.EG_SFP_MODE_DISPLAY.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            onuModuleManager.addItem(onuDefaults);
        }
    }
}
