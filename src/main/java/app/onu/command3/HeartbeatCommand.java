/*
 * Sends a bare carriage return to the device and registers it under EG_HEARTBEAT. Its timeout is
 * 1000, much shorter than the 17000 used by the other commands here.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

class HeartbeatCommand implements OnuCommand {
    @Override
    public <V> V parse(String result) throws ParseException {
        // An empty or null reply yields Boolean.FALSE without calling the parser; any other reply
        // goes to TcapiResultParser.
        if (TextUtils.isEmpty(result)) {
            return (V) Boolean.FALSE;
        } else {
            return TcapiResultParser.parseHashResult(result);
        }
    }

    @Override
    public String buildCommand(Object... objects) {
        return "\r";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager == null) {
            return;
        }
        DefaultResultCommand command = new DefaultResultCommand();
        command.id = CommandId.EG_HEARTBEAT.ordinal();
        command.name = CommandId.EG_HEARTBEAT.toString();
        command.ponMask = 196608;
        command.config = this;
        command.timeout = 1000;
        onuModuleManager.addItem(command);
    }
}
