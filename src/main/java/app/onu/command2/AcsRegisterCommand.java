/*
 * Builds the ONU register command, either bare or carrying a LOID and password, and adds it to the
 * module manager under the EG_SET_ACS_REGISTER code. The reply goes through the shared
 * arrow-result parser. A null manager is skipped without error.
 */
package app.onu.command2;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

import java.text.ParseException;

class AcsRegisterCommand implements OnuCommand
{
    @Override
    public <V> V parse(String resp) throws ParseException {
        return OnuCommandUtil.parseArrowResult(resp);
    }

    @Override
    public String buildCommand(Object... param) {
        // With no arguments the bare "register" is sent. With one or two arguments only the first
        // is used, and it must be a LoidAuthInfo or the cast throws ClassCastException. For
        // example, LOID abc with password 123 gives "register abc 123". Three or more arguments
        // throw a RuntimeException.
        if (param == null || param.length<1) {
            return "register";
        }
        else if (param.length <= 2){
            LoidAuthInfo info = (LoidAuthInfo) param[0];
            return String.format("register %s %s", info.getLoid(), info.getPassword());
        }
        else {
            throw new RuntimeException("参数为空或没有loid/pwd");
        }
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null){
            OnuDefaults command = new CommandRequest();
            command.id = CommandCode.EG_SET_ACS_REGISTER.ordinal();
            command.name = CommandCode.EG_SET_ACS_REGISTER.toString();
            command.ponMask = 196608;
            command.timeout = 17000;
            command.config = this;
            manager.addItem(command);
        }
    }
}
