/*
 * Sends the fixed "tcapi commit VoIPBasic" line and returns whatever CommandUtils.parseHashPrompt
 * makes of the reply. registerCommand wraps the command in an OnuDefaults entry keyed by
 * EG_SET_VOIPBASIC_COMMIT and hands it to the module manager.
 */
package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

/**
 * 提交VoIPBasic配置
 */
class CommitVoipBasicCommand implements OnuCommand {

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String resp) throws ParseException {
        return CommandUtils.parseHashPrompt(resp);
    }

    @Override
    public String buildCommand(Object... arg) {
        return "tcapi commit VoIPBasic";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        // A null manager means nothing is registered, and no exception is raised.
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_SET_VOIPBASIC_COMMIT.ordinal();
            onuDefaults.name = CommandId.EG_SET_VOIPBASIC_COMMIT.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
