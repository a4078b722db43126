/*
 * Sends the fixed tcapi commit for the VoIPH248 node and returns the result of
 * CommandUtils.parseHashPrompt on the reply, typed as the caller chooses. registerCommand adds it
 * to a non-null manager under EG_SET_VOIDH248_COMMIT.
 */
package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

class VoipH248CommitCommand implements OnuCommand {

    @Override
    public <V> V parse(final String result) throws ParseException {
        return CommandUtils.<V>parseHashPrompt(result);
    }

    @Override
    public String buildCommand(final Object... args) {
        // The arguments are ignored; the command text never varies.
        return "tcapi commit VoIPH248";
    }

    @Override
    public void registerCommand(final OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults defaults = new ResultMessages();
            defaults.id = CommandId.EG_SET_VOIDH248_COMMIT.ordinal();
            defaults.name = CommandId.EG_SET_VOIDH248_COMMIT.toString();
            defaults.ponMask = 196608;
            defaults.timeout = 17000;
            defaults.config = this;
            onuModuleManager.addItem(defaults);
        }
    }
}
