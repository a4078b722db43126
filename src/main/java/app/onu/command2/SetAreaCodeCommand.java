/*
 * Writes the Province parameter under the gateway DeviceInfo with mdm setpv, taking the value from
 * an AreaCodeInfo argument. The reply is read with the shared arrow-result parser. It is
 * registered under EG_SET_AREA_CODE with ponMask 196608 and timeout 17000.
 */
package app.onu.command2;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class SetAreaCodeCommand implements OnuCommand
{
    private final String tag = SetAreaCodeCommand.class.getName().toString();
    @Override
    public <V> V parse(String resp) throws ParseException {
        return OnuCommandUtil.parseArrowResult(resp);
    }

    @Override
    public String buildCommand(Object... param) {
        Object[] args = ParseUtil.requireMinArgs(1,param);
        // The first argument must be an AreaCodeInfo or the cast throws ClassCastException. Its
        // area code is inserted as it is, with no quoting, so area code 31 gives a command ending
        // in "Province 31".
        AreaCodeInfo areaCodeInfo = (AreaCodeInfo) args[0];
        return String.format("mdm setpv InternetGatewayDevice.DeviceInfo.Province %s", areaCodeInfo.getAreaCode());
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null){
            OnuDefaults command = new CommandRequest();
            command.id = CommandCode.EG_SET_AREA_CODE.ordinal();
            command.name = CommandCode.EG_SET_AREA_CODE.toString();
            command.ponMask = 196608;
            command.timeout = 17000;
            command.config = this;
            manager.addItem(command);
        }
    }
}
