/*
 * Reads the X_CT-COM_UserInfo.Password parameter through "mdm getpv" and returns its value as a
 * String. parse returns the value from the first line that contains "Param value=" and ignores any
 * later line.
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
 * 获取GPON的密码
 */
class GponPasswordCommand2 implements OnuCommand {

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
                String value = ParseUtil.splitValueOrEmpty(line,"=");
                // The token EMPTY_STRI in any letter case becomes "", so "Param value=empty_stri"
                // gives the caller an empty password instead of the token.
                if("EMPTY_STRI".equalsIgnoreCase(value)){
                    value = "";
                }
                return (V) value;
            }
        }
        // Reached when a non-empty reply has no "Param value=" line, so that reply is treated like
        // no reply at all.
        throw new ParseException("命令没有返回",0);
    }

    /**
     * 返回shell命令
     */
    @Override
    public String buildCommand(Object... vars) {
        return "mdm getpv InternetGatewayDevice.X_CT-COM_UserInfo.Password";
    }


    /**
     * 注册命令
     */
    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            CommandRequest commandRequest = new ShellCommandRequest();
            commandRequest.id = CommandId.G_GET_GPON_PASSWORD.ordinal();
            commandRequest.name = CommandId.G_GET_GPON_PASSWORD.toString();
            commandRequest.ponMask = 65536;
            // The timeout is 17 * 1000, while the registration-status command leaves its timeout
            // unset.
            commandRequest.timeout = 17 * 1000;
            commandRequest.config = this;
            manager.addItem(commandRequest);
        }
    }
}
