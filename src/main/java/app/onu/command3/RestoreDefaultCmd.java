/*
 * Sends "prolinecmd restore default" and lets ParseUtil.parseResult judge the reply against the
 * text "restore default success". The command registers under CommandId.EG_RESET.
 */
package app.onu.command3;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class RestoreDefaultCmd implements OnuCommand {

    @Override
    public <V> V parse(String cmdReadLine) throws ParseException {
        // This reply is judged by ParseUtil rather than TcapiResultParser, so the type of the
        // value returned is whatever parseResult produces.
        return ParseUtil.parseResult(cmdReadLine, "restore default success");
    }

    @Override
    public String buildCommand(Object... param) {
        return "prolinecmd restore default";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.EG_RESET.ordinal();
            onuDefaults.name = CommandId.EG_RESET.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            onuModuleManager.addItem(onuDefaults);
        }
    }
}
