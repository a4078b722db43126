/*
 * Builds a prolinecmd command that sets the PON password, quoting the value for the shell, and
 * reads the reply through TcapiResultParser.parseHashResult after rejecting empty output.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

/**
 * 设置PON密码指令
 */
/*package*/
class GponPasswordSetter implements OnuCommand {

    @Override
    public <V> V parse(String atOutput) throws ParseException {

        if (TextUtils.isEmpty(atOutput)) {
            throw new ParseException("命令没有返回", 0);
        }

        return TcapiResultParser.parseHashResult(atOutput);
    }

    @Override
    public String buildCommand(Object... args) {

        String password = (String) args[0];

        // A null or empty password becomes two double quotes, an empty shell argument, so the
        // command still has its operand.
        if (TextUtils.isEmpty(password)) {
            password = "\"\"";
        } else {
            password = shellQuote(password);
        }

        return String.format("prolinecmd xponpwd set %s", password);
    }

    /**
     * Wraps the value in single quotes and replaces each inner quote with '\'' (close, escaped
     * quote, reopen), so ab'c becomes 'ab'\''c' and the shell sees one literal word.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.G_SET_GPON_PASSWORD.ordinal();
            onuDefaults.name = CommandId.G_SET_GPON_PASSWORD.toString();
            // This command registers with PON mask 65536, not the 196608 used by the tcapi commands
            // here.
            onuDefaults.ponMask = 65536;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
