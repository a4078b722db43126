package app.onu.command;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

/**
 * @ClassName OmciDebugEnableCommand
 * @Description 开启OMCI抓包
 */
class OmciDebugEnableCommand implements OnuCommand {

    @Override
    public <V> V parse(String message) throws ParseException {
        return ShellUtils.parseSuccess("SUCCESS");
    }

    @Override
    public String buildCommand(Object... objs) {
        return "omci capture control --state on --overwrite y";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults item = new ShellCommandItem();
            item.id = CommandId.G_SET_OMCI_DEBUG.ordinal();
            item.name = CommandId.G_SET_OMCI_DEBUG.toString();
            // Registered with PON mask 65536 and a 17000 timeout, grouped with the G_ commands rather
            // than the EG_ ones on 196608.
            item.ponMask = 65536;
            item.timeout = 17000;
            item.command = this;
            onuModuleManager.addItem(item);
        }
    }
}
