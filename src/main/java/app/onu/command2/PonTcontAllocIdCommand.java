/*
 * Reads the AllocId of one TCont. buildCommand takes the first number out of its string argument
 * and uses it as the TCont index in an mdm getpv path, and parse returns the value after "=" as a
 * decimal string. Apart from an empty reply, which throws ParseException, parse always returns a
 * string. It falls back to "0" when the value is missing, blank or not all digits. registerCommand
 * sets no timeout, so the request keeps whatever value CommandRequest starts with.
 */
package app.onu.command2;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;
import java.util.Locale;

class PonTcontAllocIdCommand implements OnuCommand
{
    @Override
    public <V> V parse(String resp) throws ParseException {
        int allocId = 0;
        String id = "0";
        if (TextUtils.isEmpty(resp)){
            throw new ParseException("命令没有返回",0);
        }
        String[] lines = resp.split("\r\n");
        for (String value:lines){
            if (!TextUtils.isEmpty(value)) {
                value = value.trim();
                if (!TextUtils.isEmpty(value) && value.contains("Param value")) {
                    // Only the first line containing "Param value" is used, since every branch
                    // below returns. A value of 1024 yields "1024", while a value of abc yields
                    // "0".
                    id = ParseUtil.splitValueOrEmpty(value, "=");
                    if (TextUtils.isEmpty(id)){
                        return (V) String.valueOf(allocId);
                    }
                    value = id.trim();
                    if (TextUtils.isEmpty(value)){
                        return (V) String.valueOf(allocId);
                    }
                    else {
                        if (ParseUtil.isDigits(value)) {
                            // A digit string beyond int range would make Integer.parseInt throw
                            // NumberFormatException here.
                            allocId = Integer.parseInt(value);
                            return (V) String.valueOf(allocId);
                        } else {
                            return (V) String.valueOf(allocId);
                        }
                    }
                }
            }
        }
        return (V) String.valueOf(allocId);
    }

    @Override
    public String buildCommand(Object... param) {
        Object[] args = ParseUtil.requireMinArgs(1,param);
        // args[0] must be a String or the cast throws. For example, "tcont2" yields index 2 and
        // the path ending in TCont.2.AllocId.
        String value = (String) args[0];
        value = ParseUtil.extractFirstNumber(value);
        // When the argument holds no number, a lone carriage return is sent instead of a query.
        if (!TextUtils.isEmpty(value)){
            int id = Integer.parseInt(value);
            // Locale.ENGLISH keeps the %d index in ASCII digits whatever the device locale is.
            return String.format(Locale.ENGLISH, "mdm getpv InternetGatewayDevice.X_ITU_T_ORG.G_984_4.AniManagement.TCont.%d.AllocId",
                    id);
        }
        return "\r";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null){
            OnuDefaults command = new CommandRequest();
            command.id = CommandCode.G_GET_PON_TCONT_ALLOCID.ordinal();
            command.name = CommandCode.G_GET_PON_TCONT_ALLOCID.toString();
            command.ponMask = 65536;
            command.config = this;
            manager.addItem(command);
        }
    }
}
