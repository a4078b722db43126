/*
 * Reads the SnName value under X_CT-COM_UserInfo through mdm getpv. parse returns the text
 * obtained by splitting the first "Param value=" line on "=". Registration uses mask 65536 and a
 * 17000 timeout.
 */
package app.onu.command2;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

import onu.cmd.util.ParseUtil;

// mdm getpv InternetGatewayDevice.X_CT-COM_UserInfo.SnName
class GponSnCommand implements OnuCommand {
    @Override
    public <V> V parse(String app) throws ParseException {
        if (!TextUtils.isEmpty(app)) {
            String contentList[] = app.split("\r\n");
            for (String temp : contentList) {
                // The match requires "=" directly after "Param value", which is stricter than the
                // CPE queries that match "Param value" alone.
                if (!TextUtils.isEmpty(temp) && temp.contains("Param value=")) {
                    return (V) ParseUtil.splitValueOrEmpty(temp, "=");
                }
            }
        }
        // Both a missing match and empty output raise ParseException, so null is never returned.
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String buildCommand(Object... args) {
        return "mdm getpv InternetGatewayDevice.X_CT-COM_UserInfo.SnName";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new CommandRequest();
            item.id = CommandCode.G_GET_GPON_SN.ordinal();
            item.name = CommandCode.G_GET_GPON_SN.toString();
            item.ponMask = 65536;
            item.timeout = 17000;
            item.config = this;
            manager.addItem(item);
        }
    }
}
