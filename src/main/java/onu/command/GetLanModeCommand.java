/*
 * Asks the device for its bind mode and maps the reply to an OnuConst.SimulationMode. parse scans
 * the lines in order and stops at the first decisive one. A failure marker gives UNKNOWN, and a
 * bindmode 0, 1 or 2 line gives NONE, INTERNET or IPTV. Success markers and unrelated lines fall
 * through, so a reply without a decisive line returns the INTERNET default.
 */
package onu.command;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.OnuConst;

import app.onu.acs.config.OnuDefaults;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

class GetLanModeCommand implements OnuCommand {
    @Override
    public <V> V parse(String response) throws ParseException {
        // INTERNET is the fallback when no line settles the mode.
        OnuConst.SimulationMode lLModel = OnuConst.SimulationMode.INTERNET;
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] result = response.split("\r\n");
        // A reply made only of line breaks, such as "\r\n", passes the empty check. String.split
        // drops trailing empty strings, so it splits into zero elements and ends in the
        // ParseException below.
        if (result.length > 0) {
            for (String item : result) {
                // The failure marker is tested first, so a line carrying both it and a bindmode
                // text yields UNKNOWN.
                if (item.contains("fttxcmd failed")) {
                    lLModel = OnuConst.SimulationMode.UNKNOWN;
                    break;
                } else if (item.contains("fttxcmd success")) {
                    continue;
                } else if (item.contains("bindmode 0 none")) {
                    lLModel = OnuConst.SimulationMode.NONE;
                    break;
                } else if (item.contains("bindmode 1 internet")) {
                    lLModel = OnuConst.SimulationMode.INTERNET;
                    break;
                } else if (item.contains("bindmode 2 iptv")) {
                    lLModel = OnuConst.SimulationMode.IPTV;
                    break;
                }
            }
            return (V) lLModel;
        }
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 wancdbg getbindmode";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        OnuDefaults onuDefaults = new ConsoleCommandRequest();
        onuDefaults.id = OnuCommandType.EG_GET_LANMODE.ordinal();
        onuDefaults.name = OnuCommandType.EG_GET_LANMODE.toString();
        onuDefaults.ponMask = 0x30000;
        onuDefaults.config = this;
        onuModuleManager.addItem(onuDefaults);
    }
}
