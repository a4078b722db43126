/*
 * Writes InternetGatewayDevice.DeviceInfo.ProductClass with "mdm setpv", choosing the value from
 * the PON type held in OnuState and ignoring any arguments. The reply is read through
 * OnuCommandUtil.parseSuccessResult.
 */
package app.onu.command2;

import com.ralvivan.support.openapi.onu.OnuConst;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.device.OnuState;

import java.text.ParseException;

class SetProductClass implements OnuCommand {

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
        String productClass = "CP011";
        // GPON gives "CP066". EPON, any other value, or null gives "CP011", because == on the enum
        // does not fail on null.
        if (OnuState.getInstance().getPonType() == OnuConst.PonType.GPON) {
            productClass = "CP066";
        }
        return String.format("mdm setpv InternetGatewayDevice.DeviceInfo.ProductClass %s", productClass);
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults defaults = new CommandRequest();
            defaults.id = CommandCode.EG_SET_CPE_PRODUCTCLASS.ordinal();
            defaults.name = CommandCode.EG_SET_CPE_PRODUCTCLASS.toString();
            defaults.ponMask = 196608;
            defaults.timeout = 17000;
            defaults.config = this;
            onuModuleManager.addItem(defaults);
        }
    }
}
