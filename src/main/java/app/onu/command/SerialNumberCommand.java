/*
 * Reads DeviceInfo.SerialNumber through "mdm getpv" and returns the text after '=' on the first
 * line that contains "Param value".
 */
package app.onu.command;

import android.text.TextUtils;

import app.onu.command.CommandRequest;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import lombok.SneakyThrows;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取设备的序列号
 */
class SerialNumberCommand implements OnuCommand {

    @Override
    @SneakyThrows
    public <V> V parse(String response) {
        Map<String, String> map = new HashMap<>();
        // An empty reply is a ParseException, not an empty serial number.
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回",0);
        }
        String [] strings = response.split("\r\n");
        for (String line : strings) {
            if (TextUtils.isEmpty(line)) continue;
            // Matches "Param value" without '='. The first hit is returned, so a second value line
            // in the same reply is never read.
            if(line.contains("Param value")){
                String value = ParseUtil.splitValueOrEmpty(line,"=");
                return (V) value;
            }
        }
        // Reached when a non-empty reply has no "Param value" line.
        throw new ParseException("命令没有返回",0);
    }

    /**
     * 返回shell命令
     */
    @Override
    public String buildCommand(Object... vars) {
        return "mdm getpv InternetGatewayDevice.DeviceInfo.SerialNumber";
    }


    /**
     * 注册命令
     */
    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            CommandRequest commandRequest = new ShellCommandRequest();
            // The id is the CommandId ordinal, so it changes if the enum constants are reordered.
            commandRequest.id = CommandId.EG_GET_CPE_SN.ordinal();
            commandRequest.name = CommandId.EG_GET_CPE_SN.toString();
            commandRequest.ponMask = 196608;
            // Uses the 17 * 1000 timeout shared by the "mdm getpv" queries.
            commandRequest.timeout = 17 * 1000;
            commandRequest.config = this;
            manager.addItem(commandRequest);
        }
    }
}
