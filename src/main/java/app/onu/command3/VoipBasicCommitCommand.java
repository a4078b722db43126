/*
 * Sends the fixed command "tcapi commit VoIPBasic", ignoring any arguments, and reads the reply
 * with TcapiResultParser.parseHashResult. It registers under EG_SET_VOIPBASIC_COMMIT.
 * SetVoipPortEnableCommand writes VoIPBasic_Entry0 with tcapi set, and this command commits the
 * VoIPBasic node.
 */
package app.onu.command3;

import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

/**
 * 提交VoIP 基础信息设置参数
 */
 class VoipBasicCommitCommand implements OnuCommand {
    @Override
    public <V> V parse(String result) throws ParseException {
        return TcapiResultParser.parseHashResult(result);
    }

    @Override
    public String buildCommand(Object... objects) {
        return "tcapi commit VoIPBasic";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager == null) {
            return;
        }
        DefaultResultCommand command = new DefaultResultCommand();
        command.id = CommandId.EG_SET_VOIPBASIC_COMMIT.ordinal();
        command.name = CommandId.EG_SET_VOIPBASIC_COMMIT.toString();
        command.ponMask = 196608;
        command.timeout = 17000;
        command.config = this;
        onuModuleManager.addItem(command);
    }
}
