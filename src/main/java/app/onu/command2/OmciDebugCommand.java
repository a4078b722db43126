/*
 * Sends a fixed command string that switches OMCI capture on with overwrite set to y; buildCommand
 * ignores any arguments. registerCommand adds it to the manager under G_SET_OMCI_DEBUG with
 * ponMask 65536 and timeout 17000. parse hands off to OnuCommandUtil.parseSuccessResult.
 */
package app.onu.command2;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

class OmciDebugCommand implements OnuCommand
{
    @Override
    public <V> V parse(String resp) throws ParseException {
        return OnuCommandUtil.parseSuccessResult("SUCCESS");
    }

    @Override
    public String buildCommand(Object... param) {
        return "omci capture control --state on --overwrite y";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults command = new CommandRequest();
            command.id = CommandCode.G_SET_OMCI_DEBUG.ordinal();
            command.name = CommandCode.G_SET_OMCI_DEBUG.toString();
            command.ponMask = 65536;
            command.timeout = 17000;
            command.config = this;
            manager.addItem(command);
        }
    }
}
