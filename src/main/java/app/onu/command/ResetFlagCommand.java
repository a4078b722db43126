/*
 * Reads DeviceInfo.ResetFlag through "mdm getpv" and returns a Boolean that is true only when the
 * first number on the value line is "1".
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
 * 获取是否恢复出厂配置后启动
 */
class ResetFlagCommand implements OnuCommand {

    @Override
    @SneakyThrows
    public <V> V parse(String response) {
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回",0);
        }
        // The whole reply is checked before splitting. Any "Invalid fullpath" gives false with no
        // exception, so a device without the parameter reads as not reset.
        if(response.contains("Invalid fullpath")){
            return (V) Boolean.valueOf(false);
        }

        String [] strings = response.split("\r\n");
        for (String line : strings) {
            if (TextUtils.isEmpty(line)) continue;
            if(line.contains("Param value")){
                // For example, "Param value=1" gives "1", which is true; "Param value=0" or a line
                // with no number gives false.
                String value = ParseUtil.extractFirstNumber(line);
                return (V) Boolean.valueOf("1".equalsIgnoreCase(value));
            }
        }
        // Thrown when a non-empty reply has neither "Invalid fullpath" nor a "Param value" line.
        throw new ParseException("命令没有返回",0);
    }

    /**
     * 返回shell命令
     */
    @Override
    public String buildCommand(Object... vars) {
        return "mdm getpv InternetGatewayDevice.DeviceInfo.ResetFlag";
    }


    /**
     * 注册命令
     */
    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            CommandRequest commandRequest = new ShellCommandRequest();
            commandRequest.id = CommandId.EG_GET_IS_RESET_CONFIG_BOOT.ordinal();
            commandRequest.name = CommandId.EG_GET_IS_RESET_CONFIG_BOOT.toString();
            commandRequest.ponMask = 196608;
            commandRequest.timeout = 17 * 1000;
            commandRequest.config = this;
            manager.addItem(commandRequest);
        }
    }
}
