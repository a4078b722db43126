/*
 * Sets the TR-069 connection-request password with an mdm setpv command and hands the reply to
 * OnuCommandUtil.parseArrowResult. The first argument is narrowed to a fixed keyword when it
 * contains itms or rms before it is placed on the command line.
 */
package app.onu.command2;

import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import java.text.ParseException;

class SetAcsConnRequestPasswordCommand implements OnuCommand {

    public static final String TAG = "k1";

    SetAcsConnRequestPasswordCommand() {
    }

    @Override
    public <V> V parse(String raw) throws ParseException {
        return (V) OnuCommandUtil.parseArrowResult(raw);
    }

    @Override
    public String buildCommand(Object... params) {
        String creq = (String) ParseUtil.requireMinArgs(1, params)[0];
        // itms is checked first, so an argument containing both, e.g. rms-itms, becomes itms; an
        // argument containing neither is sent unchanged.
        if (creq.contains("itms"))
            creq = "itms";
        else if (creq.contains("rms"))
            creq = "rms";
        return String.format("mdm setpv InternetGatewayDevice.ManagementServer.ConnectionRequestPassword %s", requireSingleLine(creq));
    }

    private static String requireSingleLine(String value) {
        // A CR or LF would split the single setpv line into more device lines, so such values
        // throw IllegalArgumentException; null is passed on to String.format as is.
        if (value != null && (value.indexOf('\r') >= 0 || value.indexOf('\n') >= 0)) {
            throw new IllegalArgumentException();
        }
        return value;
    }

    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        if (null != moduleManager) {
            CommandRequest command = new CommandRequest();
            command.id = CommandCode.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal();
            command.name = CommandCode.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.toString();
            command.ponMask = 196608;
            command.timeout = 17 * 1000;
            command.config = this;
            moduleManager.addItem(command);
        }
    }
}
