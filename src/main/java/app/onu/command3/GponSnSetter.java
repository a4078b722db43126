/*
 * Sets the GPON serial number through prolinecmd: buildCommand quotes the given value into the
 * command, parse rejects empty output and defers to TcapiResultParser.parseHashResult, and
 * registerCommand files the entry under mask 65536.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

/**
 * 设置GPON SN
 */
/*package*/
class GponSnSetter implements OnuCommand {

    @Override
    public <V> V parse(String atOutput) throws ParseException {

        if (TextUtils.isEmpty(atOutput)) {
            throw new ParseException("命令没有返回", 0);
        }

        return TcapiResultParser.parseHashResult(atOutput);
    }

    @Override
    public String buildCommand(Object... args) {

        String prefix = (String) args[0];

        // Unlike the password setter, a null or empty value is refused with a RuntimeException
        // rather than sent as an empty argument.
        if (TextUtils.isEmpty(prefix)) {
            throw new RuntimeException("参数为空sn prefix");
        }

        return String.format("prolinecmd xponsn set %s", shellQuote(prefix));
    }

    /**
     * Same single-quote wrapping as the other setters: each ' becomes '\'' so the value stays one
     * shell word.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.G_SET_GPON_SN.ordinal();
            onuDefaults.name = CommandId.G_SET_GPON_SN.toString();
            onuDefaults.ponMask = 65536;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
