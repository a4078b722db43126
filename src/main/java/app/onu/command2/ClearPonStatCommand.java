package app.onu.command2;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

class ClearPonStatCommand implements OnuCommand {


    @Override
    public <V> V parse(String result) throws ParseException {
        return OnuCommandUtil.parseSuccessResult(result);
    }

    @Override
    public String buildCommand(Object... args) {
        // Clears PON statistics with a fixed command. Arguments are ignored, and success is judged
        // against the SUCCESS text.
        return "ctwan resetstats";
    }

    @Override
    public void registerCommand(OnuModuleManager onuCommandManager) {
        if (onuCommandManager != null) {
            OnuDefaults item = new CommandRequest();
            item.id = CommandCode.EG_CLR_PON_STAT.ordinal();
            item.name = CommandCode.EG_CLR_PON_STAT.toString();
            // Uses 131072 alone, unlike the 196608 most EG_ commands here use.
            item.ponMask = 131072;
            item.timeout = 17000;
            item.config = this;
            onuCommandManager.addItem(item);
        }
    }
}
