/*
 * Sets PhysicalTermID on VoIPH248_Entry0 from a VoIP bean, turning the value into text and
 * single-quoting it for the shell. The reply is read through CommandUtils.parseHashPrompt, and the
 * object is registered with the module manager as EG_SET_VOIDH248_PHYSICALTERMID.
 */
package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

 class VoipPhysicalTermIdSetter implements OnuCommand {
    @Override
    public <V> V parse(String cmdOutput) throws ParseException {
        return CommandUtils.parseHashPrompt(cmdOutput);
    }

    @Override
    public String buildCommand(Object... args) {
        VoIP voip = (VoIP) ParseUtil.requireMinArgs(1, args)[0];
        if (voip == null) throw new IllegalStateException();
        // String.valueOf turns the getter's value into text before quoting, so the command carries
        // it as one single-quoted shell word whatever its type.
        return String.format("tcapi set VoIPH248_Entry0 PhysicalTermID %s", shellQuote(String.valueOf(voip.getVoIPH248PhysicalTermID())));
    }

    /**
     * a'b is sent as 'a'\''b'; the quoted pieces and the escaped quote join into one argument.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_SET_VOIDH248_PHYSICALTERMID.ordinal();
            onuDefaults.name = CommandId.EG_SET_VOIDH248_PHYSICALTERMID.toString();
            onuDefaults.ponMask = 0x00030000;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
