package app.onu.command2;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class PullOmciCommand implements OnuCommand {
    @Override
    public <V> V parse(String result) throws ParseException {
        return OnuCommandUtil.parseSuccessResult("SUCCESS");
    }

    @Override
    public String buildCommand(Object... args) {
        String data = (String) ParseUtil.requireMinArgs(1, args)[0];
        // Uploads with tftp: -p puts the local /var/omci.msg to the host given as the first
        // argument, stored remotely as omci.msg.
        return "tftp -p -r omci.msg -l  /var/omci.msg " + data;
    }

    @Override
    public void registerCommand(OnuModuleManager onuCommandManager) {
        if (onuCommandManager != null) {
            OnuDefaults item = new CommandRequest();
            item.id = CommandCode.G_SET_PULL_OMCI.ordinal();
            item.name = CommandCode.G_SET_PULL_OMCI.toString();
            item.ponMask = 65536;
            // 136000 is eight times the 17000 most commands here use.
            item.timeout = 136000;
            item.config = this;
            onuCommandManager.addItem(item);
        }
    }
}
