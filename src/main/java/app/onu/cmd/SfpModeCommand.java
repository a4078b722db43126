package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.newonu.beans.SfpType;

/**
 * 判断SFP还是SFF类型
 */
public final class SfpModeCommand implements OnuCommand {

    /**
     * This never throws on missing output. Empty input returns ParseUtil.getFalse() instead of an
     * SfpType, so callers must handle both kinds of result.
     */
    @Override
    public <V> V parse(String orginResult) {
        if (TextUtils.isEmpty(orginResult)) {
            return ParseUtil.getFalse();
        }
        // "-1" is the fallback when no number is found, and it lands in the Other branch.
        String strNumber = ParseUtil.extractNumber(orginResult, "-1");
        // Only 0 and 1 map to a real type; every other value gives Other.
        switch (Integer.valueOf(strNumber)) {
            case 0:
                return (V) SfpType.SFF;
            case 1:
                return (V) SfpType.SFP;
            default:
                return (V) SfpType.Other;
        }
    }

    @Override
    public String buildCommand(Object... params) {
        return "prolinecmd sfpmode display";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_SFP_MODE_DISPLAY.ordinal();
            onuDefaults.name = CommandId.EG_SFP_MODE_DISPLAY.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
