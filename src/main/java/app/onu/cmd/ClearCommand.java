package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

/**
 * 执行清除命令
 */
class ClearCommand implements OnuCommand {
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
        return "prolinecmd clear 1";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        // A null manager registers nothing and raises no error.
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_CLEAR.ordinal();
            onuDefaults.name = CommandId.EG_CLEAR.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
