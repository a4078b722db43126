/*
 * Reads the value behind "setmac 2 2178" from between the "get tag:" and "tag end" markers and
 * returns it decoded by ResponseParser.decodeHexString. registerCommand files it under
 * G_GET_SN_PWD with no timeout set.
 */
package onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

class GetSnPwdCommand implements OnuCommand {


    @Override
    public <V> V parse(String result) throws ParseException {
        String sn;
        if (!TextUtils.isEmpty(result)) {
            // CRLF pairs are deleted, so a value printed over several lines is read as one string.
            result = result.replace("\r\n", "");
            int pos1 = result.indexOf("get tag:");
            int pos2 = result.indexOf("tag end");
            if (pos1 > -1 && pos2 > -1) {
                // The value starts 8 characters after "get tag:" begins, which is that marker's
                // length.
                sn = result.substring(pos1 + 8, pos2);
                return (V) ResponseParser.decodeHexString(sn);
            }
        }
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String buildCommand(Object... args) {
        return "setmac 2 2178";
    }

    @Override
    public void registerCommand(OnuModuleManager commandManager) {
        OnuDefaults condef = new ConsoleCommandRequest();
        condef.id = OnuCommandType.G_GET_SN_PWD.ordinal();
        condef.name = OnuCommandType.G_GET_SN_PWD.toString();
        condef.ponMask = 65536;
        condef.config = this;
        commandManager.addItem(condef);
    }
}
