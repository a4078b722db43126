/*
 * Reads the device MAC address with the console command "setmac 2 32769" and returns it as an
 * upper-case, colon-separated String. parse flattens the reply to one line, takes the text between
 * the "get tag:" and "tag end" markers and turns each space into a colon.
 */
package onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuDefaults;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;
import java.util.Locale;

class GetMacAddressCommand implements OnuCommand {

    private static final String LOG_TAG = "p0";

    @Override
    public <V> V parse(String result) throws ParseException {
        if (!TextUtils.isEmpty(result)) {
            SenterLog.info(LOG_TAG, "CMD:" + result);
            // Line breaks become spaces so the markers and bytes can span lines: "get tag: 00 1a
            // 2b\r\n3c 4d 5e tag end" yields "00:1A:2B:3C:4D:5E".
            result = result.replace("\r\n", " ");
            String FLAG_START = "get tag:";
            String FLAG_END = "tag end";
            int start = result.indexOf(FLAG_START);
            int end = result.indexOf(FLAG_END);
            if (start > -1 && end > -1) {
                String NewMac = result.substring(start + FLAG_START.length(), end).trim();
                // Locale.ENGLISH keeps the upper-casing independent of the device locale.
                NewMac = NewMac.replace(" ", ":").toUpperCase(Locale.ENGLISH);
                return (V) NewMac;
            } else {
                throw new ParseException("命令没有返回", 0);
            }
        } else {
            throw new ParseException("命令没有返回", 0);
        }
    }

    @Override
    public String buildCommand(Object... params) {
        return "setmac 2 32769";
    }

    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        OnuDefaults entity = new ConsoleCommandRequest();
        entity.id = OnuCommandType.E_GET_MAC.ordinal();
        entity.name = OnuCommandType.E_GET_MAC.toString();
        entity.ponMask = 131072;
        entity.timeout = 17000;
        entity.config = this;
        moduleManager.addItem(entity);
    }
}
