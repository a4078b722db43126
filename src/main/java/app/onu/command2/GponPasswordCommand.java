/*
 * Reads the password stored under X_CT-COM_UserInfo with an mdm getpv query and returns it as a
 * String. parse takes the first line containing "Param value=" and splits its value on "=". The
 * request is registered under mask 65536 alone rather than the combined mask used by the CPE
 * queries.
 */
package app.onu.command2;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

import onu.cmd.util.ParseUtil;

//mdm getpv InternetGatewayDevice.X_CT-COM_UserInfo.Password
class GponPasswordCommand implements OnuCommand {

    @Override
    public <V> V parse(String app) throws ParseException {
        if (!TextUtils.isEmpty(app)) {
            String contentList[] =app.split("\r\n");
            for (String temp : contentList){
                if (!TextUtils.isEmpty(temp) && temp.contains("Param value=")){
                    String pwdValue = ParseUtil.splitValueOrEmpty(temp, "=");
                    // A value of EMPTY_STRI, in any letter case, is returned as "" instead of the
                    // literal text.
                    if ("EMPTY_STRI".equalsIgnoreCase(pwdValue)) {
                        pwdValue = "";
                    }
                    return (V) pwdValue;
                }
            }
        }
        // Thrown when output is empty or no line carries "Param value=". This is distinct from a
        // password that is empty.
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String buildCommand(Object... args) {
        return "mdm getpv InternetGatewayDevice.X_CT-COM_UserInfo.Password";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new CommandRequest();
            item.id = CommandCode.G_GET_GPON_PASSWORD.ordinal();
            item.name = CommandCode.G_GET_GPON_PASSWORD.toString();
            item.ponMask = 65536;
            item.timeout = 17000;
            item.config = this;
            manager.addItem(item);
        }
    }

}
