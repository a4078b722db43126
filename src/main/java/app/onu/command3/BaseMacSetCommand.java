/*
 * Sets the device base MAC with "sys mac", validating and reformatting the address first, and
 * reads the reply with the shared hash-result parser. registerCommand adds it to the module
 * manager under EG_SET_BASE_MAC.
 */
package app.onu.command3;

import com.ralvivan.support.util.MacAddressUtil;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.security.InvalidParameterException;
import java.text.ParseException;

//设置 BaseMac
class BaseMacSetCommand implements OnuCommand {
    @Override
    public <V> V parse(String response) throws ParseException {
        return TcapiResultParser.parseHashResult(response);
    }

    /**
     * Expects one String argument. An invalid address throws InvalidParameterException before any
     * command text is built. Colons are stripped, so "AA:BB:CC:DD:EE:FF" becomes "sys mac
     * AABBCCDDEEFF -n".
     */
    @Override
    public String buildCommand(Object... parameters) {
        String mac = (String) ParseUtil.requireMinArgs(1, parameters)[0];
        if (!MacAddressUtil.isMacAddress(mac)) {
            throw new InvalidParameterException("mac(" + mac + "),不合法");
        }
        return String.format("sys mac %s -n", mac.replace(":", ""));
    }

    /**
     * Uses the same registration pattern and adds nothing when the manager is null.
     */
    @Override
    public void registerCommand(OnuModuleManager itemManager) {
        if (itemManager != null) {
            OnuDefaults item = new DefaultResultCommand();
            item.id = CommandId.EG_SET_BASE_MAC.ordinal();
            item.name = CommandId.EG_SET_BASE_MAC.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.config = this;
            itemManager.addItem(item);
        }
    }
}
