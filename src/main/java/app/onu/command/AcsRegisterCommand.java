package app.onu.command;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

import java.text.ParseException;

/**
 * @ClassName AcsRegisterCommand
 * @Description ACS注册(可带loid/密码)
 */
class AcsRegisterCommand implements OnuCommand {

    @Override
    public <V> V parse(String message) throws ParseException {
        return ShellUtils.parseArrowResult(message);
    }

    /**
     * With null or no arguments, the bare "register" is sent. One or two arguments send
     * "register <loid> <password>" taken from the first argument, which must be a
     * LoidAuthInfo; a second is not read. More than two throw RuntimeException.
     */
    @Override
    public String buildCommand(Object... objs) {
        String command;
        if (objs != null && objs.length >= 1) {
            if (objs.length <= 2) {
                LoidAuthInfo loidAuthInfo = (LoidAuthInfo) objs[0];
                command = String.format("register %s %s", loidAuthInfo.getLoid(), loidAuthInfo.getPassword());
            } else {
                throw new RuntimeException("参数为空或没有loid/pwd");
            }
        } else {
            command = "register";
        }
        return command;
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults item = new ShellCommandItem();
            item.id = CommandId.EG_SET_ACS_REGISTER.ordinal();
            item.name = CommandId.EG_SET_ACS_REGISTER.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.command = this;
            onuModuleManager.addItem(item);
        }
    }
}
