/*
 * Sets the password the ACS uses for connection requests, stored as conReqPassword in Cwmp_Entry.
 * buildCommand quotes the first parameter into a tcapi set command, and parse passes the reply to
 * CommandUtils.parseHashPrompt. registerCommand adds an entry under
 * EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD pointing back to this object.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * 设置ACS连接请求用的密码
 */
class SetConnReqPasswordCommand implements OnuCommand {
    @Override
    public <V> V parse(String output) throws ParseException {
        return CommandUtils.parseHashPrompt(output);
    }

    @Override
    public String buildCommand(Object... params) {
        // At least one parameter is required, and it must be a String.
        Object[] args = ParseUtil.requireMinArgs(1, params);
        String password = (String) args[0];
        // A null or empty password throws before a command is produced, so the stored password is
        // never set to blank through this path.
        if (TextUtils.isEmpty(password)) {
            throw new RuntimeException("reqpwd prefix");
        }
        return String.format("tcapi set Cwmp_Entry conReqPassword %s", shellQuote(password));
    }

    private static String shellQuote(String value) {
        // Single-quotes the whole value so the shell passes it as one argument. For example, p'w
        // becomes 'p'\''w'.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            //设置ACS盒子连接密码
            OnuDefaults setAcsBoxConnectPwd = new ResultMessages();
            setAcsBoxConnectPwd.id = CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal();
            setAcsBoxConnectPwd.name = CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.toString();
            setAcsBoxConnectPwd.ponMask = 196608;
            setAcsBoxConnectPwd.timeout = 17000;
            setAcsBoxConnectPwd.config = this;
            manager.addItem(setAcsBoxConnectPwd);
        }
    }
}
