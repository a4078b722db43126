/*
 * Sends "reboot" and ignores whatever the device answers.
 */
package app.onu.command;

import app.onu.command.CommandRequest;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;

/**
 * 重启命令
 */
class RebootCommand implements OnuCommand {


    @Override
    public <V> V parse(String response) {
        // Always returns null, for empty, null or any other reply, so the result cannot show
        // whether the reboot started.
        return null;
    }

    /**
     * 执行参数化的命令
     */
    @Override
    public String buildCommand(Object... vars) {
        // Any vars passed in are ignored; the command text is fixed.
        return "reboot";
    }

    /**
     * 注册命令
     */
    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            CommandRequest commandRequest = new ShellCommandRequest();
            commandRequest.id = CommandId.EG_REBOOT.ordinal();
            commandRequest.name = CommandId.EG_REBOOT.toString();
            commandRequest.ponMask = 196608;
            // The timeout is 17 * 1000, longer than the 15 * 1000 of the restore-default command.
            commandRequest.timeout = 17 * 1000;
            commandRequest.config = this;
            manager.addItem(commandRequest);
        }
    }
}
