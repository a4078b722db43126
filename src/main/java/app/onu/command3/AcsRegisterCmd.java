/*
 * Sends the fixed "prolinecmd acsreg" line and hands its reply to
 * TcapiResultParser.parseHashResult, which decides the value returned. registerCommand wires this
 * object into an OnuModuleManager so the manager can call buildCommand and parse later.
 */
package app.onu.command3;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

class AcsRegisterCmd implements OnuCommand {

    @Override
    public <V> V parse(String cmdReadLine) throws ParseException {
        return TcapiResultParser.parseHashResult(cmdReadLine);
    }

    @Override
    public String buildCommand(Object... param) {
        return "prolinecmd acsreg";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        // A null manager is ignored and nothing is registered.
        if (onuModuleManager != null) {
            OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.EG_SET_ACS_REGISTE.ordinal();
            onuDefaults.name = CommandId.EG_SET_ACS_REGISTE.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            onuModuleManager.addItem(onuDefaults);
        }

    }
}
