/*
 * Reads the device's test mode with "testmode" and returns an OnuConst.SimulationMode, registered
 * as EG_GET_SIMULATION_MODE. parse walks the CRLF-separated lines and stops at the first line
 * containing a "0" or a "1". An empty reply throws ParseException.
 */
package app.onu.command;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.OnuConst;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

/**
 * [ONU控制指令]--获取模拟模式(IPTV/Internet)
 */
class SimulationModeCommand implements OnuCommand {

    @Override
    public <V> V parse(String response) throws ParseException {
        OnuConst.SimulationMode flag;
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        } else {
            // INTERNET is also the result when no line contains a "0" or a "1".
            flag = OnuConst.SimulationMode.INTERNET;
            String[] lines = response.split("\r\n");
            if(lines.length > 0){
                for (String line : lines) {
                    // "0" is tested before "1" on each line, so a line such as "10" reads as
                    // INTERNET. A line holding only "1" gives IPTV, and lines with neither digit
                    // are skipped.
                    if (line.contains("0")) {
                        flag = OnuConst.SimulationMode.INTERNET;
                        break;
                    }else if (line.contains("1")) {
                        flag = OnuConst.SimulationMode.IPTV;
                        break;
                    }
                }
            }
            return (V) flag;
        }
    }

    @Override
    public String buildCommand(Object... args) {
        return "testmode";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            OnuDefaults defaults = new CommandRequest();
            defaults.id = CommandId.EG_GET_SIMULATION_MODE.ordinal();
            defaults.name = CommandId.EG_GET_SIMULATION_MODE.toString();
            defaults.ponMask = 196608;
            defaults.config = this;
            manager.addItem(defaults);
        }
    }

}
