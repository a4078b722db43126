package app.onu.command;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class SetSerialNumberCommand implements OnuCommand {
    @Override
    public final <T> T parse(final String originalInfo) throws ParseException {
        return CommandHelper.parseArrowResult(originalInfo);
    }

    @Override
    final public String buildCommand(final Object... params) {
        final String sn = (String) ParseUtil.requireMinArgs(1, params)[0];
        return String.format("mdm setpv InternetGatewayDevice.DeviceInfo.SerialNumber %s", shellQuote(sn));
    }

    private static String shellQuote(final String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public final void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults commandRequest = new CommandRequest();
            commandRequest.id = CommandId.EG_SET_CPE_SN.ordinal();
            commandRequest.name = CommandId.EG_SET_CPE_SN.toString();
            commandRequest.ponMask = 196608;
            commandRequest.timeout = 17000;
            commandRequest.config = this;
            manager.addItem(commandRequest);
        }
    }
}
