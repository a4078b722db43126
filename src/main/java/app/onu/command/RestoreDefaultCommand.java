/*
 * Sends "restoredefault" and decides success by matching the reply against the expected shell
 * reset message.
 */
package app.onu.command;

import app.onu.command.CommandRequest;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * 恢复出厂值命令
 */
class RestoreDefaultCommand implements OnuCommand {

    @Override
    public <V> V parse(String response) throws ParseException {
        // No empty check is made here, so how a null or empty reply is handled depends on
        // ParseUtil.parseResult.
        return ParseUtil.parseResult(response, "The system shell is being reset. Please wait...");
    }

    /**
     * 返回shell命令
     */
    @Override
    public String buildCommand(Object... vars) {
        return "restoredefault";
    }


    /**
     * 注册命令
     */
    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            CommandRequest commandRequest = new ShellCommandRequest();
            commandRequest.id = CommandId.EG_RESET.ordinal();
            commandRequest.name = CommandId.EG_RESET.toString();
            commandRequest.ponMask = 196608;
            // The timeout is 15 * 1000, shorter than the 17 * 1000 used by the reboot command.
            commandRequest.timeout = 15 * 1000;
            commandRequest.config = this;
            manager.addItem(commandRequest);
        }
    }
}
