/*
 * Reports whether the LAN DHCP service is on: buildCommand asks tcapi for the Lan_Dhcp type, and
 * parse turns the first number in the reply into a Boolean.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * 获取LAN DHCP服务开关
 */
/*package*/
class DhcpStateQuery implements OnuCommand {

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String atOutput) throws ParseException {

        if (TextUtils.isEmpty(atOutput)) {
            throw new ParseException("命令没有返回", 0);
        }

        String sDhcpState = ParseUtil.extractFirstNumber(atOutput);

        // Only "0" means off; any other number, or a null from extractFirstNumber
        // (equalsIgnoreCase(null) is false), gives TRUE, so "1" and "2" both read as on.
        if ("0".equalsIgnoreCase(sDhcpState)) {
            return (V) Boolean.FALSE;
        }

        return (V) Boolean.TRUE;
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi get Lan_Dhcp type";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.EG_GET_DHCP_STATE.ordinal();
            onuDefaults.name = CommandId.EG_GET_DHCP_STATE.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
