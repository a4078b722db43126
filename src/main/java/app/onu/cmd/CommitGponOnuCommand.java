package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

/**
 * 提交GPON_ONU配置
 */
class CommitGponOnuCommand implements OnuCommand {
    /**
     * Result is judged by parseHashPrompt, which looks for the "# " key.
     */
    @Override
    public <V> V parse(String orginResult) throws ParseException {
        return (V) CommandUtils.parseHashPrompt(orginResult);
    }

    @Override
    public String buildCommand(Object... params) {
        // This is a fixed command, and any params passed in are ignored.
        return "tcapi commit GPON_ONU";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        // A null manager registers nothing and raises no error.
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_SET_COMMIT_GPON_ONU.ordinal();
            onuDefaults.name = CommandId.EG_SET_COMMIT_GPON_ONU.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
