/*
 * Maps an OnuConst.SimulationMode argument to a numeric setbindmode value and checks the reply
 * with ResponseParser.parseSuccessResponse. registerCommand files the instance under
 * EG_SET_LANMODE with the EG_ mask and a timeout of 17000.
 */
package onu.command;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import com.ralvivan.support.openapi.onu.OnuConst;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class SetBindModeCommand implements OnuCommand {
    @Override
    public <V> V parse(String cmd) throws ParseException {
        return ResponseParser.parseSuccessResponse(cmd);
    }

    @Override
    public String buildCommand(Object... args) {
        Object[] objs = ParseUtil.requireMinArgs(1, args);
        // The first argument must be a SimulationMode; any other type fails the cast.
        OnuConst.SimulationMode modelType = (OnuConst.SimulationMode) objs[0];
        // A null mode, and any mode other than the three listed, falls through to the exception
        // below.
        if (modelType != null) {
            switch (modelType) {
                case INTERNET:
                    // INTERNET maps to 1, IPTV to 2 and NONE to 0; format has no arguments here,
                    // so the pattern is returned as written.
                    return String.format("sendcmd 71 wancdbg setbindmode 1");
                case IPTV:
                    return String.format("sendcmd 71 wancdbg setbindmode 2");
                case NONE:
                    return String.format("sendcmd 71 wancdbg setbindmode 0");
                default:
                    break;
            }
        }
        throw new RuntimeException("参数不应为UNKNOWN");
    }

    @Override
    public void registerCommand(OnuModuleManager commandManager) {
        OnuDefaults getInfo = new ConsoleCommandRequest();
        getInfo.id = OnuCommandType.EG_SET_LANMODE.ordinal();
        getInfo.name = OnuCommandType.EG_SET_LANMODE.toString();
        getInfo.ponMask = 196608;
        getInfo.timeout = 17000;
        getInfo.config = this;
        commandManager.addItem(getInfo);
    }
}
