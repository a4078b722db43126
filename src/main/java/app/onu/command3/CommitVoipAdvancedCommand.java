/*
 * Sends the fixed command "tcapi commit VoIPAdvanced", ignoring any arguments, passes the whole
 * reply to TcapiResultParser.parseHashResult, and registers itself with the module manager under
 * EG_SET_VOIPADVANCED_COMMIT.
 */
package app.onu.command3;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

class CommitVoipAdvancedCommand implements OnuCommand {
    @Override
    public <V> V parse(String result) throws ParseException {
        // No empty-reply check is made here, so null or empty text goes straight to the shared
        // parser.
        return (V) TcapiResultParser.parseHashResult(result);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi commit VoIPAdvanced";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new DefaultResultCommand();

            OnuDefaults defaults = item;
            // The id is the enum ordinal, so reordering the CommandId constants changes the number
            // registered here.
            defaults.id = CommandId.EG_SET_VOIPADVANCED_COMMIT.ordinal();
            defaults.name = CommandId.EG_SET_VOIPADVANCED_COMMIT.toString();
            defaults.ponMask = 0x30000;
            defaults.timeout = 17000;
            defaults.config = this;

            manager.addItem(defaults);
        }
    }
}
