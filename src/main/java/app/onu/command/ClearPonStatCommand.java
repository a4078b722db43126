/*
 * Registers the fixed "ctwan resetstats" command under EG_CLR_PON_STAT and judges the reply by the
 * shared SUCCESS marker through CommandHelper.parseSuccess. registerCommand does nothing for a
 * null manager. Otherwise it fills a fresh CommandRequest with the enum-derived id and name, a PON
 * mask, a timeout and itself as config, then passes it to the manager.
 */
package app.onu.command;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

/**
 * [ONU控制指令]-- 清除PON统计信息
 */
class ClearPonStatCommand implements OnuCommand {

    @Override
    public <V> V parse(String response) throws ParseException {
        return CommandHelper.parseSuccess(response);
    }

    @Override
    public String buildCommand(Object... args) {
        return "ctwan resetstats";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            OnuDefaults defaults = new CommandRequest();
            defaults.id = CommandId.EG_CLR_PON_STAT.ordinal();
            defaults.name = CommandId.EG_CLR_PON_STAT.toString();
            // Registered with PON mask 131072, unlike the 196608 and 65536 the other commands here use.
            defaults.ponMask = 131072;
            defaults.timeout = 17000;
            defaults.config = this;
            manager.addItem(defaults);
        }
    }

}
