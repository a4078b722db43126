/*
 * Saves the configuration with the shell text "save". parse hands the reply and the expected text
 * "config saved" to ParseUtil.parseResult. registerCommand files this object under EG_SET_SAVE_DB
 * with the EG_ mask and a 17000 timeout, and buildCommand ignores its arguments.
 */
package app.onu.command;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * @ClassName SaveConfigCommand
 * @Description 保存配置
 */
class SaveConfigCommand implements OnuCommand {

    @Override
    public <V> V parse(String message) throws ParseException {
        return ParseUtil.parseResult(message, "config saved");
    }

    @Override
    public String buildCommand(Object... objs) {
        return "save";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults item = new ShellCommandItem();
            item.id = CommandId.EG_SET_SAVE_DB.ordinal();
            item.name = CommandId.EG_SET_SAVE_DB.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.command = this;
            onuModuleManager.addItem(item);
        }
    }
}
