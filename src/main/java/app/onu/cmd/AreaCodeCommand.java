/*
 * Builds the "prolinecmd operationflag set" command from an AreaCodeInfo.AreaCode argument and
 * registers it under EG_SET_AREA_CODE. The reply goes through the shared hash-prompt parser, as
 * for the other set commands.
 */
package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;

import java.text.ParseException;

@Deprecated
class AreaCodeCommand implements OnuCommand {
    @Override
    public <V> V parse(String res) throws ParseException {
        return CommandUtils.parseHashPrompt(res);
    }

    /**
     * Only args[0] is read. It must be an AreaCodeInfo.AreaCode or the cast throws
     * ClassCastException, and its toString() text is placed unquoted in the command.
     */
    @Override
    public String buildCommand(Object... args) {
        args = ParseUtil.requireMinArgs(1, args);
        AreaCodeInfo.AreaCode value = (AreaCodeInfo.AreaCode) args[0];
        return String.format("prolinecmd operationflag set %s", value.toString());
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null == manager)
            return;
        OnuDefaults config = new ResultMessages();
        config.id = CommandId.EG_SET_AREA_CODE.ordinal();
        config.name = CommandId.EG_SET_AREA_CODE.toString();
        config.ponMask = 196608;
        config.timeout = 17000;
        config.config = this;
        manager.addItem(config);
    }
}
