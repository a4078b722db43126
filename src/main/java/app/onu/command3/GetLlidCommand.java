/*
 * Registers a command under EG_GET_LLID whose command text is a lone carriage return and whose
 * parser ignores the device reply.
 */
package app.onu.command3;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

class GetLlidCommand implements OnuCommand {
    @Override
    public <V> V parse(String result) {
        // Every reply, null or empty included, yields the same string "6"; no part of the reply is
        // read.
        return (V) "6";
    }

    @Override
    public String buildCommand(Object... args) {
        return "\r";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new DefaultResultCommand();
            OnuDefaults defaults = item;
            defaults.id = CommandId.EG_GET_LLID.ordinal();
            defaults.name = CommandId.EG_GET_LLID.toString();
            defaults.ponMask = 0x30000;
            defaults.timeout = 17000;
            defaults.config = this;
            manager.addItem(defaults);
        }
    }
}
