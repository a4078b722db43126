/*
 * Writes InternetGatewayDevice.DeviceInfo.SerialNumber with "mdm setpv" from a String argument.
 * registerCommand files the command under its code, ponMask and timeout.
 */
package app.onu.command2;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class SetSerialNumber implements OnuCommand {

    /**
     * 针对拆封包后的命令响应信息进行分析 分析后返回Object 具体类型在接口实现里面定义
     */
    @Override
    public <V> V parse(String responseString) throws ParseException {
        // Unlike the other set commands here, the reply is read with
        // OnuCommandUtil.parseArrowResult, so the result type is whatever that helper returns.
        return (V) OnuCommandUtil.parseArrowResult(responseString);
    }

    @Override
    public String buildCommand(Object... cmdArgs) {
        Object[] objects = ParseUtil.requireMinArgs(1, cmdArgs);
        // The first argument must be a String; it is inserted into the command as is.
        String serialNumber = (String) objects[0];
        return String.format("mdm setpv InternetGatewayDevice.DeviceInfo.SerialNumber %s", serialNumber);
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults defaults = new CommandRequest();
            defaults.id = CommandCode.EG_SET_CPE_SN.ordinal();
            defaults.name = CommandCode.EG_SET_CPE_SN.toString();
            defaults.ponMask = 196608;
            defaults.timeout = 17000;
            defaults.config = this;
            onuModuleManager.addItem(defaults);
        }
    }
}
