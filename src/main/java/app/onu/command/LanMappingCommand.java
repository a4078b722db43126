/*
 * Finds which LAN port the optical port is mapped to, registered as EG_GET_MAPPING_LAN.
 * buildCommand sends a three-step script: open a shell, run "bs /b/e port", then exit. parse
 * returns the value from the first line containing "index : lan". An empty reply, or one with no
 * such line, falls back to "lan0" rather than raising a ParseException.
 */
package app.onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

/**
 * [ONU控制指令]--获取光口映射的Lan口
 */
class LanMappingCommand implements OnuCommand {

    @Override
    public <V> V parse(String response) {
        if (!TextUtils.isEmpty(response)) {
            final String[] lines = response.split("\r\n");
            for (String line : lines) {
                // The match is on the literal text "index : lan", including the spaces around the
                // colon.
                if (line.contains("index : lan")) {
                    // Whatever splitValueOrEmpty takes from the ":" split is trimmed before it is
                    // returned.
                    return (V) ParseUtil.splitValueOrEmpty(line, ":").trim();
                }
            }
        }
        return (V) "lan0";
    }

    @Override
    public String buildCommand(Object... args) {
        // Each step ends with CRLF so the device runs them one after another. The final "exit"
        // closes the shell opened by "sh".
        return new StringBuilder()
                .append("sh").append("\r\n")
                .append("bs").append(" ").append("/b/e").append(" ").append("port").append("\r\n")
                .append("exit").append("\r\n")
                .toString();
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            OnuDefaults defaults = new CommandRequest();
            defaults.id = CommandId.EG_GET_MAPPING_LAN.ordinal();
            defaults.name = CommandId.EG_GET_MAPPING_LAN.toString();
            defaults.ponMask = 196608;
            defaults.timeout = 17000;
            defaults.config = this;
            manager.addItem(defaults);
        }
    }

}
