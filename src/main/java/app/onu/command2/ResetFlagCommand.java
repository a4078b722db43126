/*
 * Reads the ResetFlag parameter through mdm getpv and turns it into a Boolean. The result is false
 * when the reply contains "Invalid fullpath". Otherwise it is true only if the first number found
 * on the first Param value line is "1".
 */
package app.onu.command2;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

import onu.cmd.util.ParseUtil;

//mdm getpv InternetGatewayDevice.DeviceInfo.ResetFlag
class ResetFlagCommand implements OnuCommand {
    @Override
    public <V> V parse(String app) throws ParseException {
        if (!TextUtils.isEmpty(app)) {
            // "Invalid fullpath" anywhere in the output counts as false. It is checked before any
            // line parsing, so this reply does not raise an exception.
            if (app.contains("Invalid fullpath")) {
                return (V) Boolean.valueOf(false);
            }
            String contentList[] =app.split("\r\n");
            for (String temp : contentList){
                if (!TextUtils.isEmpty(temp) && temp.contains("Param value")){
                    String s = ParseUtil.extractFirstNumber(temp);
                    // Example: a value of 1 yields true. Any other extracted text, or none at all,
                    // yields false, because "1".equalsIgnoreCase(null) is false.
                    return (V) Boolean.valueOf("1".equalsIgnoreCase(s));
                }
            }
        }
        // Empty output, or output with neither a Param value line nor Invalid fullpath, raises
        // ParseException.
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String buildCommand(Object... args) {
        return "mdm getpv InternetGatewayDevice.DeviceInfo.ResetFlag";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new CommandRequest();
            item.id = CommandCode.EG_GET_IS_RESET_CONFIG_BOOT.ordinal();
            item.name = CommandCode.EG_GET_IS_RESET_CONFIG_BOOT.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.config = this;
            manager.addItem(item);
        }
    }

}
