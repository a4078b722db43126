/*
 * Sends a bare tcapi commit for the Cwmp node, taking no arguments, and leaves reading the reply
 * to TcapiResultParser.parseHashResult.
 */
package app.onu.command3;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

/**
 * 提交ITMS配置
 */
/*package*/
class ItmsConfigCommit implements OnuCommand {

    @Override
    public <V> V parse(String atOutput) throws ParseException {
        // No empty-output check is made here; the shared parser sees the raw text.
        return TcapiResultParser.parseHashResult(atOutput);
    }

    @Override
    public String buildCommand(Object... args) {
        // Only commit is issued, with no save line, unlike the DHCP setter, which appends tcapi
        // save.
        return "tcapi commit Cwmp";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            OnuDefaults onuDefaults = new DefaultResultCommand();
            // id takes the CommandId ordinal, so reordering CommandId changes it.
            onuDefaults.id = CommandId.EG_SET_ITMSCONFIG_COMMIT.ordinal();
            onuDefaults.name = CommandId.EG_SET_ITMSCONFIG_COMMIT.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
