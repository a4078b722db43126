/*
 * Sends a bare carriage return as a liveness probe and lets CommandHelper.parseArrowResult judge
 * the reply.
 */
package app.onu.command;

import android.text.TextUtils;

import app.onu.command.CommandRequest;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

/**
 * 检测心跳
 */
class HeartbeatCommand  implements OnuCommand {

    @Override
    public <V> V parse(String response) throws ParseException {
        // An empty reply gives Boolean.FALSE instead of a ParseException, so silence reads as a
        // failed heartbeat rather than an error.
        if (TextUtils.isEmpty(response)) {
            return (V) Boolean.FALSE;
        }
        return CommandHelper.parseArrowResult(response);
    }

    /**
     * 返回shell命令
     */
    @Override
    public String buildCommand(Object... vars) {
        // Only a carriage return is sent; no command name is included.
        return "\r";
    }


    /**
     * 注册命令
     */
    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            CommandRequest commandRequest = new ShellCommandRequest();
            commandRequest.id = CommandId.EG_HEARTBEAT.ordinal();
            commandRequest.name = CommandId.EG_HEARTBEAT.toString();
            commandRequest.ponMask = 196608;
            commandRequest.config = this;
            // A timeout of 1000 is the shortest set in these commands, so a stalled link shows up
            // quickly.
            commandRequest.timeout = 1000;
            manager.addItem(commandRequest);
        }
    }
}
