/*
 * Fetches the operator ID from the ONU capability table for the current PON type. buildCommand
 * picks the EPON or GPON table from the OnuState singleton. parse pulls the OperatorID value out
 * of the reply into a DeviceInfo.
 */
package app.onu.cmd;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

import java.text.ParseException;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import onu.device.OnuState;

/**
 * 获取当前的运营商信息
 */

class DeviceInfoCommand implements OnuCommand {

    @Override
    public <V> V parse(String line) throws ParseException {
        String[] contents;
        DeviceInfo macContent = new DeviceInfo();

        if (TextUtils.isEmpty(line)) {
            throw new ParseException("命令没有返回", 0);
        }

        /*
         * 解析
        * */
        contents = line.split("\r\n");

        // Only the first line containing OperatorID= is used. If no line has it, operator keeps
        // whatever DeviceInfo starts with and no error is raised; only null or empty output
        // throws.
        for (String s : contents) {
            if (TextUtils.isEmpty(s)) {
                continue;
            }

            if (s.contains("OperatorID=")) {
                macContent.operator = ParseUtil.splitValueOrEmpty(s, "=");
                break;
            }

        }
        return (V) macContent;
    }

    @Override
    public String buildCommand(Object... params) {
        // Any type other than EPON falls to GPON. EPON gives tcapi show EPON_Capability, and
        // anything else gives tcapi show GPON_Capability.
        String ponType = OnuState.getInstance().getPonType() == OnuConst.PonType.EPON ? "EPON" : "GPON";
        return String.format("tcapi show %s_Capability", ponType);
    }


    @Override
    public void registerCommand(OnuModuleManager onuCommandManager) {

        if (onuCommandManager == null) {
            return;
        }

        OnuDefaults commandConfiguration = new ResultMessages();
        commandConfiguration.id = CommandId.EG_GET_DEVICE_INFO_OPERATOR.ordinal();
        commandConfiguration.name = CommandId.EG_GET_DEVICE_INFO_OPERATOR.toString();
        commandConfiguration.ponMask = 196608;
        commandConfiguration.timeout = 17000;
        commandConfiguration.config = this;
        onuCommandManager.addItem(commandConfiguration);

    }

}
