/*
 * Registers and runs the device command that triggers ACS registration; it takes no arguments, and
 * its reply goes to CommandUtils.parseHashPrompt.
 */
package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

class AcsRegisterCommand implements OnuCommand {
    @Override
    public <V> V parse(String res) throws ParseException {
        return CommandUtils.parseHashPrompt(res);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd acsreg";
    }

    /**
     * A null manager makes registration a silent no-op. Otherwise the entry's id comes from the
     * CommandId ordinal, so it shifts if the enum is reordered.
     */
    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null == manager)
            return;
        OnuDefaults config = new ResultMessages();
        config.id = CommandId.EG_SET_ACS_REGISTE.ordinal();
        config.name = CommandId.EG_SET_ACS_REGISTE.toString();
        config.ponMask = 196608;
        config.timeout = 17000;
        config.config = this;
        manager.addItem(config);
    }
}
