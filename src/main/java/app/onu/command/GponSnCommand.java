/*
 * Reads the X_CT-COM_UserInfo.SnName parameter through "mdm getpv" and returns its value as a
 * String taken from the first "Param value=" line.
 */
package app.onu.command;

import android.text.TextUtils;

import app.onu.command.CommandRequest;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import lombok.SneakyThrows;

import java.text.ParseException;

/**
 * 获取GPON的SN
 */
class GponSnCommand implements OnuCommand {

    @Override
    @SneakyThrows
    public <V> V parse(String response) {
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回",0);
        }
        String [] strings = response.split("\r\n");
        for (String line : strings) {
            if (TextUtils.isEmpty(line)) continue;
            if(line.contains("Param value=")){
                // The value is returned as split, with no EMPTY_STRI handling, unlike the password
                // command.
                return (V) ParseUtil.splitValueOrEmpty(line,"=");
            }
        }
        // Thrown when a non-empty reply has no "Param value=" line.
        throw new ParseException("命令没有返回",0);
    }

    /**
     * 返回shell命令
     */
    @Override
    public String buildCommand(Object... vars) {
        return "mdm getpv InternetGatewayDevice.X_CT-COM_UserInfo.SnName";
    }


    /**
     * 注册命令
     */
    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            CommandRequest commandRequest = new ShellCommandRequest();
            commandRequest.id = CommandId.G_GET_GPON_SN.ordinal();
            commandRequest.name = CommandId.G_GET_GPON_SN.toString();
            commandRequest.ponMask = 65536;
            // Same 17 * 1000 timeout as the other "mdm getpv" queries.
            commandRequest.timeout = 17 * 1000;
            commandRequest.config = this;
            manager.addItem(commandRequest);
        }
    }
}
