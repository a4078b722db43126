package app.onu.command2;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.OnuConst;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

class GetSimulationModeCommand implements OnuCommand {

    @Override
    public <V> V parse(String result) throws ParseException {

        if (TextUtils.isEmpty(result)) {
            throw new ParseException("命令没有返回", 0);

        }
        OnuConst.SimulationMode mode = OnuConst.SimulationMode.INTERNET;
        String[] lines = result.split("\r\n");
        if (lines.length > 0) {

            for (String line : lines) {

                // The first line containing 0 or 1 decides. 0 is checked first, so a line such as
                // "10" gives INTERNET. Empty output throws, and no matching line also yields
                // INTERNET.
                if (line.contains("0")) {
                    return (V) OnuConst.SimulationMode.INTERNET;
                } else if (line.contains("1")) {
                    return (V) OnuConst.SimulationMode.IPTV;
                }

            }

        }
        return (V) mode;
    }

    @Override
    public String buildCommand(Object... args) {
        return "testmode";
    }


    @Override
    public void registerCommand(OnuModuleManager onuCommandManager) {
        if (onuCommandManager != null) {
            OnuDefaults item = new CommandRequest();
            item.id = CommandCode.EG_GET_SIMULATION_MODE.ordinal();
            item.name = CommandCode.EG_GET_SIMULATION_MODE.toString();
            item.ponMask = 196608;
            // No timeout is set, so it keeps its value as constructed.
            item.config = this;
            onuCommandManager.addItem(item);
        }
    }
}
