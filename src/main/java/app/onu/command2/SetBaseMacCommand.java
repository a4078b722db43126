/*
 * Sets the ONU base MAC address with the "addr" command, after converting the given MAC string
 * through OnuCommandUtil.decodeMac, and checks the reply with parseSuccessResult. It is registered
 * under EG_SET_BASE_MAC with ponMask 196608 and timeout 17000.
 */
package app.onu.command2;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class SetBaseMacCommand implements OnuCommand
{
    private static final String TAG = "z0";
    @Override
    public <V> V parse(String resp) throws ParseException {
        return OnuCommandUtil.parseSuccessResult(resp);
    }

    @Override
    public String buildCommand(Object... param) {
        Object[] args = ParseUtil.requireMinArgs(1,param);
        // The first argument must be a String, or the cast throws ClassCastException. Whatever
        // decodeMac returns is placed directly after "addr " in the command text.
        String mac = (String) args[0];
        mac = OnuCommandUtil.decodeMac(mac);
        return String.format("addr %s", mac);
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null){
            OnuDefaults command = new CommandRequest();
            command.id = CommandCode.EG_SET_BASE_MAC.ordinal();
            command.name = CommandCode.EG_SET_BASE_MAC.toString();
            command.ponMask = 196608;
            command.timeout = 17000;
            command.config = this;
            manager.addItem(command);
        }
    }
}
