/*
 * Sets the device serial number with prolinecmd serialnum set, passing the value single-quoted for
 * the shell. Empty output is rejected with ParseException, and otherwise the reply is read through
 * CommandUtils.parseHashPrompt. Registration files the object with the module manager as
 * EG_SET_CPE_MANUFACTURERSN.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

 class ManufacturerSnSetter implements OnuCommand {

    @Override
    public <V> V parse(String cmdOutput) throws ParseException {
        if (TextUtils.isEmpty(cmdOutput)) throw new ParseException("命令没有返回", 0);
        return CommandUtils.parseHashPrompt(cmdOutput);
    }

    @Override
    public String buildCommand(Object... args) {
        // args goes through ParseUtil.requireMinArgs(1, args) before the first element is taken
        // and cast to String. Null or empty serial text then throws RuntimeException.
        String serialNumber = (String) ParseUtil.requireMinArgs(1, args)[0];
        if (TextUtils.isEmpty(serialNumber)) throw new RuntimeException("manufacturerSN set error!");
        return String.format("prolinecmd serialnum set %s", shellQuote(serialNumber));
    }

    /**
     * Each embedded ' becomes '\'' inside the outer quotes, so 12'34 is sent as '12'\''34' and
     * stays one shell word.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_SET_CPE_MANUFACTURERSN.ordinal();
            onuDefaults.name = CommandId.EG_SET_CPE_MANUFACTURERSN.toString();
            onuDefaults.ponMask = 0x00030000;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
