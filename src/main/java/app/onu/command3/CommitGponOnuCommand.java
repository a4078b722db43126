/*
 * Issues the fixed commit command for the GPON_ONU node and registers it as EG_SET_COMMIT_GPON_ONU
 * with a 17000 timeout.
 */
package app.onu.command3;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

/**
 * 命令
 * tcapi commit GPON_ONU
 */
/* package */ class CommitGponOnuCommand implements OnuCommand {

    @Override
    public <V> V parse(String str) throws ParseException {
        // Reply handling is delegated to TcapiResultParser.parseHashResult, the same parser the
        // tcapi set commands in this package use, so commit and set replies are judged alike.
        return TcapiResultParser.parseHashResult(str);
    }

    @Override
    public String buildCommand(Object... objects) {
        return "tcapi commit GPON_ONU";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        // A null manager is ignored and nothing is registered.
        if (null != onuModuleManager) {
            final OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.EG_SET_COMMIT_GPON_ONU.ordinal();
            onuDefaults.name = CommandId.EG_SET_COMMIT_GPON_ONU.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 1000 * 17;
            onuDefaults.config = this;
            onuModuleManager.addItem(onuDefaults);
        }
    }
}
