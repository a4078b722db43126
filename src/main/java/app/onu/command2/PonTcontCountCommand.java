/*
 * Queries the TotalTcontNumber of ANI-G entry 1 with a fixed mdm getpv path and returns it as a
 * decimal string. parse follows the same steps as the AllocId query: an empty reply throws
 * ParseException, and otherwise the first "Param value" line decides the result. registerCommand
 * files it under G_GET_PON_TCONT_COUNT.
 */
package app.onu.command2;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class PonTcontCountCommand implements OnuCommand
{
    @Override
    public <V> V parse(String resp) throws ParseException {
        // count stays 0 unless a digit-only value is found. So "0" is returned when there is no
        // "Param value" line, when the value is blank, or when it holds other characters, as with
        // N/A.
        int count = 0;
        String id = "0";
        if (TextUtils.isEmpty(resp)){
            throw new ParseException("命令没有返回",0);
        }
        String[] lines = resp.split("\r\n");
        for (String value:lines){
            if (!TextUtils.isEmpty(value)) {
                value = value.trim();
                // The first matching line decides the result, and later lines are never read.
                if (!TextUtils.isEmpty(value) && value.contains("Param value")) {
                    id = ParseUtil.splitValueOrEmpty(value, "=");
                    if (TextUtils.isEmpty(id)){
                        return (V) String.valueOf(count);
                    }
                    value = id.trim();
                    if (TextUtils.isEmpty(value)){
                        return (V) String.valueOf(count);
                    }
                    else {
                        if (ParseUtil.isDigits(value)) {
                            count = Integer.parseInt(value);
                            return (V) String.valueOf(count);
                        } else {
                            return (V) String.valueOf(count);
                        }
                    }
                }
            }
        }
        return (V) String.valueOf(count);
    }

    @Override
    public String buildCommand(Object... param) {
        return "mdm getpv InternetGatewayDevice.X_ITU_T_ORG.G_984_4.AniManagement.AniG.1.TotalTcontNumber";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null){
            OnuDefaults command = new CommandRequest();
            command.id = CommandCode.G_GET_PON_TCONT_COUNT.ordinal();
            command.name = CommandCode.G_GET_PON_TCONT_COUNT.toString();
            command.ponMask = 65536;
            // No timeout is set, unlike the other commands apart from the AllocId query, so the
            // value CommandRequest starts with applies.
            command.config = this;
            manager.addItem(command);
        }
    }
}
