/*
 * Writes a MAC address to the device: buildCommand appends the first argument to "setmac 1 32769",
 * and parse passes the reply to ResponseParser.parseSuccessResponse.
 */
package onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuDefaults;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class SetMacAddressCommand implements OnuCommand {

    @Override
    public <V> V parse(String result) throws ParseException {
        return ResponseParser.parseSuccessResponse(result);
    }

    @Override
    public String buildCommand(Object... params) {
        // The address goes into the command as given, with no format check, and a null or empty
        // one throws RuntimeException. For example, "00:1A:2B:3C:4D:5E" gives "setmac 1 32769
        // 00:1A:2B:3C:4D:5E".
        Object[] param = ParseUtil.requireMinArgs(1, params);
        String macAddr = (String) param[0];
        if (TextUtils.isEmpty(macAddr)) {
            throw new RuntimeException("参数为空或没有mac地址");
        }
        return String.format("setmac 1 32769 %s", macAddr);

    }

    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        OnuDefaults entity = new ConsoleCommandRequest();
        entity.id = OnuCommandType.E_SET_MAC.ordinal();
        entity.name = OnuCommandType.E_SET_MAC.toString();
        entity.ponMask = 131072;
        entity.timeout = 17000;//17s
        entity.config = this;
        moduleManager.addItem(entity);
    }
}
