/*
 * Sets DeviceID in the VoIPH248_Common record from a VoIP bean passed as the first parameter.
 * buildCommand quotes the bean's device ID into a tcapi set command, and parse passes the reply to
 * CommandUtils.parseHashPrompt. registerCommand adds an entry under EG_SET_VOIPH248_DEVICEID
 * pointing back to this object.
 */
package app.onu.cmd;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class SetVoipDeviceIdCommand implements OnuCommand {
    @Override
    public <V> V parse(String output) throws ParseException {
        return CommandUtils.parseHashPrompt(output);
    }

    @Override
    public String buildCommand(Object... params) {
        // The first parameter must be a VoIP. A null bean throws IllegalStateException, while a
        // null device ID inside the bean is quoted as the text null by String.valueOf.
        Object[] args = ParseUtil.requireMinArgs(1, params);
        VoIP voip = (VoIP) args[0];
        if (voip != null) {
            return String.format("tcapi set VoIPH248_Common DeviceID %s", shellQuote(voip.getVoIPH248DeviceID()));
        } else {
            throw new IllegalStateException();
        }
    }

    private static String shellQuote(String value) {
        // Quotes with single quotes, turning an embedded ' into '\''. For example, d'1 becomes
        // 'd'\''1'.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            OnuDefaults setVoipDeviceId = new ResultMessages();
            setVoipDeviceId.id = CommandId.EG_SET_VOIPH248_DEVICEID.ordinal();
            setVoipDeviceId.name = CommandId.EG_SET_VOIPH248_DEVICEID.toString();
            setVoipDeviceId.ponMask = 196608;
            setVoipDeviceId.timeout = 17000;
            setVoipDeviceId.config = this;
            manager.addItem(setVoipDeviceId);
        }
    }
}
