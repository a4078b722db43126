/*
 * Reads the manufacturer OUI from the ONU device parameters. parse returns, as a String, the first
 * output line made only of capital letters and digits, and throws ParseException when no line
 * qualifies.
 */
package app.onu.cmd;

import android.text.TextUtils;

import java.text.ParseException;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

/**
 * 获取厂商OUI
 */

class ManufacturerOuiCommand implements OnuCommand {

    @Override
    public <V> V parse(String line) throws ParseException {

        String manuOUI = "";
        String[] contents;

        if (!TextUtils.isEmpty(line) ) {
            /*
            * 解析
            * */
            contents = line.split("\r\n");

            for (String s : contents) {
                // The first match wins, so any earlier line made only of capitals and digits would
                // be returned instead of the OUI line. A line with spaces or lowercase letters
                // never matches.
                String info = ParseUtil.findMatch(s, "^[A-Z0-9]+$");
                if (!TextUtils.isEmpty(info)) {
                    manuOUI = info;
                    break;
                }
            }

        }

        // Covers both null or empty output and output with no matching line; the offset passed is
        // always 0.
        if (TextUtils.isEmpty(manuOUI)) {
            throw new ParseException("命令没有返回", 0);
        }

        return (V) manuOUI;
    }

    @Override
    public String buildCommand(Object... params) {
        return "tcapi get DeviceInfo_devParaDynamic ManufacturerOUI";
    }


    @Override
    public void registerCommand(OnuModuleManager onuCommandManager) {

        if (onuCommandManager == null) {
            return;
        }

        OnuDefaults commandConfiguration = new ResultMessages();
        commandConfiguration.id = CommandId.EG_GET_CPE_MANUFACTUREROUI.ordinal();
        commandConfiguration.name = CommandId.EG_GET_CPE_MANUFACTUREROUI.toString();
        commandConfiguration.ponMask = 196608;
        commandConfiguration.timeout = 17000;
        commandConfiguration.config = this;
        onuCommandManager.addItem(commandConfiguration);

    }

}
