/*
 * Switches the device test mode with a testmode shell command chosen from an
 * OnuConst.SimulationMode, and reads the reply with OnuCommandUtil.parseArrowResult.
 */
package app.onu.command2;

import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.OnuConst;
import java.text.ParseException;

class SetSimulationModeCommand implements OnuCommand {

    private static final String TAG = "j1";

    SetSimulationModeCommand() {
    }

    @Override
    public <V> V parse(String raw) throws ParseException {
        return (V) OnuCommandUtil.parseArrowResult(raw);
    }

    @Override
    public String buildCommand(Object... params) {
        final OnuConst.SimulationMode mode = (OnuConst.SimulationMode) ParseUtil.requireMinArgs(1, params)[0];
        // Only IPTV selects testmode 1; INTERNET, NONE and UNKNOWN all send testmode 0, so
        // choosing NONE or UNKNOWN has the same device effect as INTERNET.
        switch (mode) {
            case INTERNET:
                return "testmode 0";
            case IPTV:
                return "testmode 1";
            case NONE:
                return "testmode 0";
            case UNKNOWN:
                return "testmode 0";
            // Any SimulationMode constant not listed above ends with a RuntimeException instead of
            // a command.
            default:
                throw new RuntimeException();
        }
    }

    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        if (null != moduleManager) {
            CommandRequest command = new CommandRequest();
            command.id = CommandCode.EG_SET_SIMULATION_MODE.ordinal();
            command.name = CommandCode.EG_SET_SIMULATION_MODE.toString();
            command.ponMask = 196608;
            command.timeout = 17 * 1000;
            command.config = this;
            moduleManager.addItem(command);
        }
    }
}
