/*
 * Sets the user name the ACS uses for connection requests, stored as conReqUserName in Cwmp_Entry.
 * buildCommand quotes the first parameter into a tcapi set command, and parse passes the reply to
 * CommandUtils.parseHashPrompt. registerCommand adds an entry under
 * EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME pointing back to this object.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * 设置ACS连接请求的用户名
 */
class SetConnReqUsernameCommand implements OnuCommand {
    @Override
    public <V> V parse(String output) throws ParseException {
        return CommandUtils.parseHashPrompt(output);
    }

    @Override
    public String buildCommand(Object... params) {
        // At least one parameter is required, and it must be a String.
        Object[] args = ParseUtil.requireMinArgs(1, params);
        String username = (String) args[0];
        // A null or empty user name throws RuntimeException before any command is built.
        if (TextUtils.isEmpty(username)) {
            throw new RuntimeException("requser prefix");
        }
        // The value is one quoted word, so the doubled space before it only separates arguments
        // and does not change the value.
        return String.format("tcapi set Cwmp_Entry conReqUserName  %s", shellQuote(username));
    }

    private static String shellQuote(String value) {
        // Embedded single quotes become '\'' inside the quoted value. For example, o'k becomes
        // 'o'\''k'.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            //设置ACS盒子连接用户名
            OnuDefaults setAcsBoxConnectUserName = new ResultMessages();
            setAcsBoxConnectUserName.id = CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal();
            setAcsBoxConnectUserName.name = CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.toString();
            setAcsBoxConnectUserName.ponMask = 196608;
            setAcsBoxConnectUserName.timeout = 17000;
            setAcsBoxConnectUserName.config = this;
            manager.addItem(setAcsBoxConnectUserName);
        }
    }
}
