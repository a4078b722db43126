/*
 * Reads the loss indicator from the PON link-state reply and returns it as a Boolean. The first
 * "Onu LossInfo" line whose extracted number contains a 0 or a 1 decides the result. If no line
 * does, parse throws a ParseException rather than returning a default.
 */
package onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuDefaults;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class GetOpticalStateCommand implements OnuCommand {

    @Override
    public <V> V parse(String response) throws ParseException {
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] result = response.split("\r\n");
        for (String item : result) {
            if (item.contains("Onu LossInfo")) {
                String value = ParseUtil.extractFirstNumber(item);
                // 0 is tested before 1, so a value holding both digits returns TRUE.
                if (value.contains("0")) {
                    return (V) Boolean.TRUE;
                }
                if (value.contains("1")) {
                    return (V) Boolean.FALSE;
                }
            }
        }

        // This is reached both when no LossInfo line exists and when such lines have neither
        // digit.
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 pondbg getponlinkstate";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        OnuDefaults onuDefaults = new ConsoleCommandRequest();
        onuDefaults.id = OnuCommandType.EG_GET_OPTICAL_STATE.ordinal();
        onuDefaults.name = OnuCommandType.EG_GET_OPTICAL_STATE.toString();
        onuDefaults.ponMask = 0x30000;
        onuDefaults.config = this;
        onuModuleManager.addItem(onuDefaults);
    }
}
