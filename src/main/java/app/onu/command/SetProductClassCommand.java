package app.onu.command;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.device.OnuState;
import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

class SetProductClassCommand implements OnuCommand {
    @Override
    public final <T> T parse(final String originalInfo) throws ParseException {
        return CommandHelper.parseSuccess(originalInfo);
    }

    @Override
    final public String buildCommand(final Object... params) {
        return String.format("mdm setpv InternetGatewayDevice.DeviceInfo.ProductClass %s", OnuState.getInstance().getPonType() == OnuConst.PonType.GPON ? "CP066" : "CP011");
    }

    @Override
    public final void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults commandRequest = new CommandRequest();
            commandRequest.id = CommandId.EG_SET_CPE_PRODUCTCLASS.ordinal();
            commandRequest.name = CommandId.EG_SET_CPE_PRODUCTCLASS.toString();
            commandRequest.ponMask = 196608;
            commandRequest.timeout = 17000;
            commandRequest.config = this;
            manager.addItem(commandRequest);
        }
    }
}
