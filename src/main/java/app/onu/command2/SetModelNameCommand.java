package app.onu.command2;

import com.ralvivan.support.openapi.onu.OnuConst;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.device.OnuState;

import java.text.ParseException;

class SetModelNameCommand implements OnuCommand {

    @Override
    public <V> V parse(String result) throws ParseException {
        return OnuCommandUtil.parseSuccessResult(result);
    }

    @Override
    public String buildCommand(Object... args) {
        // The model name follows the PON type held in OnuState when the command is built: CP066
        // for GPON and CP011 for anything else, including a null type. Arguments are ignored.
        return String.format("mdm setpv InternetGatewayDevice.DeviceInfo.ModelName %s", OnuState.getInstance().getPonType() == OnuConst.PonType.GPON ? "CP066" : "CP011");
    }

    @Override
    public void registerCommand(OnuModuleManager onuCommandManager) {
        if (onuCommandManager != null) {
            OnuDefaults item = new CommandRequest();
            item.id = CommandCode.EG_SET_CPE_MODELNAME.ordinal();
            item.name = CommandCode.EG_SET_CPE_MODELNAME.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.config = this;
            onuCommandManager.addItem(item);
        }
    }
}
