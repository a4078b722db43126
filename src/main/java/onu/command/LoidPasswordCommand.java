package onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class LoidPasswordCommand implements OnuCommand{
    private static final String TAG = "b0";

    @Override
    public <V> V parse(String value) throws ParseException {
        return (V) ResponseParser.parseSuccessResponse(value);
    }

    @Override
    public String buildCommand(Object... args) {
        // Needs at least one argument. A null or empty password is rejected before any command
        // text is built.
        String loidpwd = (String) ParseUtil.requireMinArgs(1, args)[0];
        if (TextUtils.isEmpty(loidpwd)) throw new RuntimeException("没有找到设置的loid pwd参数值");
        return String.format("sendcmd 71 pondbg setloidpwd %s", shellQuote(loidpwd));
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' so the shell passes
     * it literally: ab'c becomes 'ab'\''c'.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        OnuDefaults defaults = new ConsoleCommandRequest();
        defaults.id = OnuCommandType.EG_SET_LOID_PWD.ordinal();
        defaults.name = OnuCommandType.EG_SET_LOID_PWD.toString();
        defaults.ponMask = 196608;
        defaults.timeout = 17000;
        defaults.config = this;
        manager.addItem(defaults);
    }
}
