/*
 * Reads /proc/nvram/supported_optical_wan_types with cat and reduces the output to one of the two
 * ParseUtil truth values; registerCommand files the command under its code.
 */
package app.onu.command2;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

class GetFusePon implements OnuCommand {

    @Override
    public <V> V parse(String responseString) {
        // Empty output gives the getFalse value. Output containing "none" anywhere gives getTrue,
        // and everything else gives getFalse. It is a plain substring test, so "none" inside a
        // longer word also counts.
        if (TextUtils.isEmpty(responseString)) return ParseUtil.getFalse();
        if (responseString.contains("none")) {
            return ParseUtil.getTrue();
        }
        return ParseUtil.getFalse();
    }

    @Override
    public String buildCommand(Object... cmdArgs) {
        return "cat /proc/nvram/supported_optical_wan_types";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults defaults = new CommandRequest();
            defaults.id = CommandCode.EG_GET_FUSE_PON.ordinal();
            defaults.name = CommandCode.EG_GET_FUSE_PON.toString();
            defaults.ponMask = 196608;
            defaults.timeout = 17000;
            defaults.config = this;
            onuModuleManager.addItem(defaults);
        }
    }
}
