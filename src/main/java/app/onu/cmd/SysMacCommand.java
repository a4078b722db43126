package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.util.MacAddressUtil;

import java.security.InvalidParameterException;
import java.text.ParseException;

/**
 * 设置基础MAC地址
 */
class SysMacCommand implements OnuCommand {
    /**
     * Result is judged by parseHashPrompt, which looks for the "# " key.
     */
    @Override
    public <V> V parse(String orginResult) throws ParseException {
        return (V) CommandUtils.parseHashPrompt(orginResult);
    }

    /**
     * @param params [0]:String mac
     */
    @Override
    public String buildCommand(Object... params) {
        // At least one argument is required, and the first must be a String or the cast throws.
        String mac = (String) ParseUtil.requireMinArgs(1, params)[0];
        // Anything MacAddressUtil rejects fails here, before any command text is built.
        if (!MacAddressUtil.isMacAddress(mac)) {
            throw new InvalidParameterException("mac(" + mac + "),不合法");
        }
        // Colons are stripped, so "00:11:22:33:44:55" is sent as 001122334455.
        return String.format("sys mac %s -n", mac.replace(":", ""));
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        // A null manager registers nothing and raises no error.
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_SET_BASE_MAC.ordinal();
            onuDefaults.name = CommandId.EG_SET_BASE_MAC.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
