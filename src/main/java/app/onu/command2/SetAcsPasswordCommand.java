/*
 * Sets the TR-069 ACS password by writing InternetGatewayDevice.ManagementServer.Password with mdm
 * setpv. buildCommand puts the caller's first argument into the command, parse hands the reply to
 * OnuCommandUtil.parseArrowResult, and registerCommand files the command under
 * EG_SET_TR069ACS_PASSWORD with a timeout of 17000.
 */
package app.onu.command2;

import app.onu.command2.CommandRequest;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class SetAcsPasswordCommand implements OnuCommand {
    public static final String TAG = "m1";

    @Override
    public <V> V parse(String in) throws ParseException {
        return OnuCommandUtil.parseArrowResult(in);
    }

    @Override
    public String buildCommand(Object... objs) {
        // ParseUtil.requireMinArgs gates the argument count, and the first argument must be a
        // String or the cast fails.
        String password = (String) ParseUtil.requireMinArgs(1, objs)[0];
        // The value is placed as-is after the parameter path, so "secret" gives "mdm setpv
        // InternetGatewayDevice.ManagementServer.Password secret".
        return String.format("mdm setpv InternetGatewayDevice.ManagementServer.Password %s", password);
    }

    @Override
    public void registerCommand(OnuModuleManager mng) {
        if (mng != null) {
            CommandRequest request = new CommandRequest();
            request.id = CommandCode.EG_SET_TR069ACS_PASSWORD.ordinal();
            request.name = CommandCode.EG_SET_TR069ACS_PASSWORD.toString();
            request.ponMask = 196608;
            request.timeout = 17000;
            request.config = this;
            mng.addItem(request);
        }
    }
}
