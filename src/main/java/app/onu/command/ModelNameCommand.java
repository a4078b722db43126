/*
 * Writes the ModelName device parameter, choosing the value from the PON type that the OnuState
 * singleton reports when the command is built. GPON gives "CP066" and any other type gives
 * "CP011". The command is registered as EG_SET_CPE_MODELNAME, and the reply is judged by the
 * SUCCESS marker.
 */
package app.onu.command;

import com.ralvivan.support.openapi.onu.OnuConst;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.device.OnuState;

import java.text.ParseException;

/**
 * [ONU控制指令]--设置型号
 */
class ModelNameCommand implements OnuCommand {

    @Override
    public <V> V parse(String response) throws ParseException {
        return CommandHelper.parseSuccess(response);
    }

    @Override
    public String buildCommand(Object... args) {
        // Read on every build, so a PON type change is reflected the next time the command is
        // built. Any value other than GPON, including an unset one, selects CP011.
        String model = OnuState.getInstance().getPonType() == OnuConst.PonType.GPON ? "CP066" : "CP011";
        return String.format("mdm setpv InternetGatewayDevice.DeviceInfo.ModelName %s", model);
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            OnuDefaults defaults = new CommandRequest();
            defaults.id = CommandId.EG_SET_CPE_MODELNAME.ordinal();
            defaults.name = CommandId.EG_SET_CPE_MODELNAME.toString();
            defaults.ponMask = 196608;
            defaults.timeout = 17000;
            defaults.config = this;
            manager.addItem(defaults);
        }
    }

}
