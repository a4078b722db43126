/*
 * Builds a prolinecmd manufacturerOUI set command with the OUI single-quoted for the shell. It
 * rejects empty output and then reads the reply through CommandUtils.parseHashPrompt. It is
 * registered with the module manager as EG_SET_CPE_MANUFACTUREROUI.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

 class ManufacturerOuiSetter implements OnuCommand {
    @Override
    public <V> V parse(String cmdOutput) throws ParseException {
        if (TextUtils.isEmpty(cmdOutput)) throw new ParseException("命令没有返回", 0);
        return CommandUtils.parseHashPrompt(cmdOutput);
    }

    @Override
    public String buildCommand(Object... args) {
        // args[0] is read directly, so an empty args array throws ArrayIndexOutOfBoundsException
        // and a non-String value throws ClassCastException. Null or empty text is refused on the
        // next line.
        String oui = (String) args[0];
        if (TextUtils.isEmpty(oui)) throw new RuntimeException("manufacturerOUI prefix");
        return String.format("prolinecmd manufacturerOUI set %s", shellQuote(oui));
    }

    /**
     * Wraps the value in single quotes and turns each embedded ' into '\'', so a'b becomes
     * 'a'\''b' and stays one shell word.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_SET_CPE_MANUFACTUREROUI.ordinal();
            onuDefaults.name = CommandId.EG_SET_CPE_MANUFACTUREROUI.toString();
            onuDefaults.ponMask = 0x00030000;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
