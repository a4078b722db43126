package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

/**
 * 配置GPON密码
 */
class GponPasswordCommand implements OnuCommand {
    @Override
    public <V> V parse(String orginResult) throws ParseException {
        // Empty or null output becomes a ParseException before the prompt check runs.
        if (TextUtils.isEmpty(orginResult)) {
            throw new ParseException("命令没有返回", 0);
        }

        return (V) CommandUtils.parseHashPrompt(orginResult);
    }

    /**
     * @param params 0:String password
     */
    @Override
    public String buildCommand(Object... params) {
        // There is no argument-count check, so an empty params array throws
        // ArrayIndexOutOfBoundsException.
        String password = (String) params[0];
        // A null or empty password is sent as "", so the command still carries an explicit empty
        // argument.
        return String.format("prolinecmd xponpwd set %s", TextUtils.isEmpty(password) ? "\"\"" : quoteArg(password));
    }

    /**
     * Shell single-quoting turns each ' into '\'' (close, escaped quote, reopen), so ab'c becomes
     * 'ab'\''c'.
     */
    private static String quoteArg(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.G_SET_GPON_PASSWORD.ordinal();
            onuDefaults.name = CommandId.G_SET_GPON_PASSWORD.toString();
            onuDefaults.ponMask = 65536;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
