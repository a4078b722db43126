package app.onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

class GetFusePonCommand implements OnuCommand {

    @Override
    public final <T> T parse(final String originalInfo) {
        if (TextUtils.isEmpty(originalInfo)) {
            return ParseUtil.getFalse();
        } else {
            if (originalInfo.contains("none")) {
                return ParseUtil.getTrue();
            } else {
                return ParseUtil.getFalse();
            }
        }
    }

    @Override
    final public String buildCommand(Object... params) {
        return "cat /proc/nvram/supported_optical_wan_types";
    }

    @Override
    public final void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults defaults = new CommandRequest();
            defaults.id = CommandId.EG_GET_FUSE_PON.ordinal();
            defaults.name = CommandId.EG_GET_FUSE_PON.toString();
            defaults.ponMask = 196608;
            defaults.timeout = 17000;
            defaults.config = this;
            manager.addItem(defaults);
        }
    }
}
