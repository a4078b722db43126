/*
 * Sets the TR-069 ACS URL through an mdm setpv on InternetGatewayDevice.ManagementServer.URL.
 * parse delegates the reply to CommandHelper.parseArrowResult, and registerCommand files the
 * command under EG_SET_TR069ACS_URL with timeout 17000.
 */
package app.onu.command;

import app.device.pon.onu.core.command.BaseCommandRequest;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class SetAcsUrlCommand implements OnuCommand {
    @Override
    public <V> V parse(String rawString) throws ParseException {

        return CommandHelper.parseArrowResult(rawString);
    }

    @Override
    public String buildCommand(Object... args) {
        // Only args[0] is used, and it must be a String. ParseUtil.requireMinArgs guards against
        // an empty argument list.
        String condition = (String) ParseUtil.requireMinArgs(1, args)[0];

        // The URL is appended as-is, with no quoting or escaping added here.
        return String.format("mdm setpv InternetGatewayDevice.ManagementServer.URL %s", condition);
    }

    public final static String TAG = "n1";

    @Override
    public void registerCommand(OnuModuleManager moduleCommonManager) {
        if (moduleCommonManager == null) return;
        int key = CommandId.EG_SET_TR069ACS_URL.ordinal();

        BaseCommandRequest request = new CommandRequest();
        request.name = CommandId.EG_SET_TR069ACS_URL.toString();
        request.id = key;
        request.ponMask = 0x30000;
        request.timeout = 17000;
        request.config = this;
        moduleCommonManager.addItem(request);
    }
}
