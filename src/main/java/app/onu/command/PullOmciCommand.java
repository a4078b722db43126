/*
 * Uploads the local file /var/omci.msg over tftp to the host given as the first argument,
 * registered as G_SET_PULL_OMCI. It is registered with a timeout of 136000, far above the 17000
 * the other commands here use, to allow for the file transfer.
 */
package app.onu.command;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * [ONU控制指令]--通过tftp上传omci文件
 */
class PullOmciCommand implements OnuCommand {

    @Override
    public <V> V parse(String response) throws ParseException {
        return CommandHelper.parseSuccess("SUCCESS");
    }

    @Override
    public String buildCommand(Object... args) {
        // In the tftp client, -p sends a file, -r names the remote file and -l names the local
        // file. The required first argument is appended last as the target host.
        return "tftp -p -r omci.msg -l  /var/omci.msg " + (String) ParseUtil.requireMinArgs(1, args)[0];
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults defaults = new CommandRequest();
            defaults.id = CommandId.G_SET_PULL_OMCI.ordinal();
            defaults.name = CommandId.G_SET_PULL_OMCI.toString();
            defaults.ponMask = 65536;
            defaults.timeout = 136000;
            defaults.config = this;
            manager.addItem(defaults);
        }
    }

}
