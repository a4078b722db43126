/*
 * Builds the tcapi set command that writes the Enable flag of VoIPBasic_Entry0 from a VoIP bean's
 * port-enable setting. VoipBasicCommitCommand sends tcapi commit VoIPBasic as a separate command.
 * This one registers under EG_SET_VOIPBASIC_PORTENABLE.
 */
package app.onu.command3;

import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;

import java.text.ParseException;

/**
 * 设置"端口使能"
 */
 class SetVoipPortEnableCommand implements OnuCommand {
    @Override
    public <V> V parse(String result) throws ParseException {
        return TcapiResultParser.parseHashResult(result);
    }

    @Override
    public String buildCommand(Object... objects) {
        // The first argument must be a VoIP, or the cast throws ClassCastException. A null that
        // gets past requireMinArgs reaches the IllegalStateException below.
        VoIPCommon voIPBasic = (VoIP) ParseUtil.requireMinArgs(1, objects)[0];
        String sipCommand = null;
        if (voIPBasic == null) {
            throw new IllegalStateException();
        } else if (voIPBasic.isVoIPBasicPortEnable()) {
            // Enabled writes the literal Yes; disabled writes the literal False.
            sipCommand = "tcapi set VoIPBasic_Entry0 Enable Yes";
        } else {
            sipCommand = "tcapi set VoIPBasic_Entry0 Enable False";
        }
        return sipCommand;
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager == null) {
            return;
        }
        DefaultResultCommand command = new DefaultResultCommand();
        command.id = CommandId.EG_SET_VOIPBASIC_PORTENABLE.ordinal();
        command.name = CommandId.EG_SET_VOIPBASIC_PORTENABLE.toString();
        command.ponMask = 196608;
        command.timeout = 17000;
        command.config = this;
        onuModuleManager.addItem(command);
    }
}
