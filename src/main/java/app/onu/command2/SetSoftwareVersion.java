/*
 * Writes InternetGatewayDevice.DeviceInfo.SoftwareVersion with "mdm setpv" from a String argument,
 * reads the reply with OnuCommandUtil.parseSuccessResult, and is marked @Deprecated. Its
 * registration sets only ponMask, timeout and config.
 */
package app.onu.command2;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

@Deprecated
class SetSoftwareVersion implements OnuCommand {

    /**
     * 针对拆封包后的命令响应信息进行分析 分析后返回Object 具体类型在接口实现里面定义
     *
     * @return Boolean
     */
    @Override
    public <V> V parse(String responseString) throws ParseException {
        return (V) OnuCommandUtil.parseSuccessResult(responseString);

    }

    @Override
    public String buildCommand(Object... cmdArgs) {
        Object[] onuArgs = ParseUtil.requireMinArgs(1, cmdArgs);
        // The first argument must be a String, and it is placed after the parameter path
        // unchanged.
        String softwareVersion = (String) onuArgs[0];
        return String.format("mdm setpv InternetGatewayDevice.DeviceInfo.SoftwareVersion %s", softwareVersion);
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults defaults = new CommandRequest();
            defaults.ponMask = 196608;
            defaults.timeout = 17000;
            defaults.config = this;
            onuModuleManager.addItem(defaults);
        }
    }
}
