/*
 * Sets the MediaGatewayControlerPort field of VoIPH248_Common from the port held in a VoIP bean.
 * The reply is handed to CommandUtils.parseHashPrompt, and the object is registered with the
 * module manager as EG_SET_VOIPH248_MGCONTROLER_PORT.
 */
package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

 class VoipMgControllerPortSetter implements OnuCommand {
    @Override
    public <V> V parse(String cmdOutput) throws ParseException {
        return CommandUtils.parseHashPrompt(cmdOutput);
    }

    @Override
    public String buildCommand(Object... args) {
        // The first argument must be a VoIP bean, checked through ParseUtil.requireMinArgs. A null
        // bean throws IllegalStateException.
        VoIP voip = (VoIP) ParseUtil.requireMinArgs(1, args)[0];
        if (voip == null) throw new IllegalStateException();
        // %d accepts only integral values, so the port is written as a plain decimal number with
        // no quoting. A non-integral type would make String.format throw
        // IllegalFormatConversionException.
        return String.format("tcapi set VoIPH248_Common MediaGatewayControlerPort %d", voip.getVoIPH248MGControlerPort());
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_SET_VOIPH248_MGCONTROLER_PORT.ordinal();
            onuDefaults.name = CommandId.EG_SET_VOIPH248_MGCONTROLER_PORT.toString();
            onuDefaults.ponMask = 0x00030000;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
