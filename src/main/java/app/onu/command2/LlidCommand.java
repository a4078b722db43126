/*
 * Gets the LLID by sending one CRLF-joined string that enters sh, runs eponctl llid 0, and exits.
 * parse returns the value from the first line that contains "llid:" and has at least two
 * space-separated parts. The request is registered under mask 131072 alone.
 */
package app.onu.command2;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

import onu.cmd.util.ParseUtil;

class LlidCommand implements OnuCommand {
    @Override
    public <V> V parse(String app) throws ParseException {
        if (TextUtils.isEmpty(app)) {
            throw new ParseException("命令没有返回", 0);
        }

        String contentList[] = app.split("\r\n");
        for (String temp : contentList) {
            if (!TextUtils.isEmpty(temp) && temp.contains("llid:")) {
                // Example: a line "index llid:5" splits into ["index", "llid:5"], and the second
                // part is then split on ":".
                String llids[] = temp.split(" ");

                // the second space-separated part holds "key:value"
                if (llids.length >= 2) {
                    // A matching line with fewer than two parts is skipped, and the loop goes on
                    // to later lines.
                    return (V) ParseUtil.splitValueOrEmpty(llids[1], ":");
                }
            }
        }
        // Reached when no line has both "llid:" and a second space-separated part.
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sh\r\neponctl llid 0\r\nexit";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new CommandRequest();
            item.id = CommandCode.E_GET_PON_INFO_LLID.ordinal();
            item.name = CommandCode.E_GET_PON_INFO_LLID.toString();
            item.ponMask = 131072;
            item.config = this;
            manager.addItem(item);
        }
    }

}
