/*
 * Writes the DeviceID of VoIPH248_Common from the VoIP bean given as the first argument, quoting
 * it for the shell, and reads the reply through TcapiResultParser.parseHashResult.
 */
package app.onu.command3;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * 设置H248注册码(DeviceID)
 */
/*package*/
class VoipH248DeviceIdSetter implements OnuCommand {

    @Override
    public <V> V parse(String atOutput) throws ParseException {

        return TcapiResultParser.parseHashResult(atOutput);
    }

    @Override
    public String buildCommand(Object... args) {

        // args[0] must be a VoIP; null passes the cast and is refused just below with
        // IllegalStateException.
        VoIP voip = (VoIP) ParseUtil.requireMinArgs(1, args)[0];

        if (null == voip) {
            throw new IllegalStateException();
        }

        // Only a null bean is checked; the DeviceID itself is quoted as is, so an empty one goes
        // out as ''.
        return String.format("tcapi set VoIPH248_Common DeviceID %s", shellQuote(voip.getVoIPH248DeviceID()));
    }

    /**
     * An inner ' becomes '\'' so the id stays one shell word.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.EG_SET_VOIPH248_DEVICEID.ordinal();
            onuDefaults.name = CommandId.EG_SET_VOIPH248_DEVICEID.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
