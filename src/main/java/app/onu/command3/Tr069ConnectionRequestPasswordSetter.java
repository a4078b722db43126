/*
 * Sets the TR069 connection request password by writing conReqPassword on Cwmp_Entry, built the
 * same way as the ACS password setter; parse defers to TcapiResultParser.parseHashResult without
 * its own empty-output check.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * 设置TR069连接请求密码
 */
/*package*/
class Tr069ConnectionRequestPasswordSetter implements OnuCommand {

    @Override
    public <V> V parse(String atOutput) throws ParseException {
        return TcapiResultParser.parseHashResult(atOutput);
    }

    @Override
    public String buildCommand(Object... args) {

        String reqpwd = (String) ParseUtil.requireMinArgs(1, args)[0];

        // Null or empty input throws before any command text exists, so no empty password is
        // written.
        if (TextUtils.isEmpty(reqpwd)) {
            throw new RuntimeException("reqpwd prefix");
        }

        return String.format("tcapi set Cwmp_Entry conReqPassword %s", shellQuote(reqpwd));
    }

    /**
     * Quoting keeps spaces and quotes in the password inside one shell word: a b'c becomes 'a
     * b'\''c'.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal();
            onuDefaults.name = CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
