package app.onu.command2;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

class GetMappingLanCommand implements OnuCommand {

    @Override
    public <V> V parse(String result) {

        if (!TextUtils.isEmpty(result)) {
            String[] log = result.split("\r\n");
            for (String s : log) {
                if (s.contains("index : lan")) {
                    return (V) ParseUtil.splitValueOrEmpty(s, ":").trim();
                }
            }

        }
        return (V) "lan0";
    }

    @Override
    public String buildCommand(Object... args) {
        StringBuffer buffer = new StringBuffer();
        // "exit" closes the shell opened by "sh". Each line is CRLF-terminated so the three are
        // sent as separate lines.
        buffer.append("sh").append("\r\n")
                .append("bs /b/e port").append("\r\n")
                .append("exit").append("\r\n");
        return buffer.toString();
    }

    @Override
    public void registerCommand(OnuModuleManager onuCommandManager) {
        if (onuCommandManager != null) {
            OnuDefaults item = new CommandRequest();
            item.id = CommandCode.EG_GET_MAPPING_LAN.ordinal();
            item.name = CommandCode.EG_GET_MAPPING_LAN.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.config = this;
            onuCommandManager.addItem(item);
        }
    }
}
