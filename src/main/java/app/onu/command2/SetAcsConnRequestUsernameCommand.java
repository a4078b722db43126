/*
 * Sets the TR-069 connection-request username by sending the first argument verbatim in an mdm
 * setpv line, after checking it holds no line break, and reads the reply with
 * OnuCommandUtil.parseArrowResult. Registration uses a 17 * 1000 timeout, matching the password
 * setter.
 */
package app.onu.command2;

import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import java.text.ParseException;

class SetAcsConnRequestUsernameCommand implements OnuCommand {

    public static final String TAG = "l1";

    SetAcsConnRequestUsernameCommand() {
    }

    @Override
    public <V> V parse(String raw) throws ParseException {
        return (V) OnuCommandUtil.parseArrowResult(raw);
    }

    @Override
    public String buildCommand(Object... params) {
        // requireMinArgs is asked for at least one argument, and the cast requires the first to be
        // a String.
        final String usr = (String) ParseUtil.requireMinArgs(1, params)[0];
        return String.format("mdm setpv InternetGatewayDevice.ManagementServer.ConnectionRequestUsername %s", requireSingleLine(usr));
    }

    private static String requireSingleLine(String value) {
        // Same rule as the password setter: CR or LF would end the setpv line early, so such a
        // value throws IllegalArgumentException, while null passes unchanged.
        if (value != null && (value.indexOf('\r') >= 0 || value.indexOf('\n') >= 0)) {
            throw new IllegalArgumentException();
        }
        return value;
    }

    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        if (null != moduleManager) {
            CommandRequest command = new CommandRequest();
            command.id = CommandCode.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal();
            command.name = CommandCode.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.toString();
            command.ponMask = 196608;
            command.timeout = 17 * 1000;
            command.config = this;
            moduleManager.addItem(command);
        }
    }
}
