/*
 * Writes static addressing for a WAN connection through one prolinecmd wanchange line keyed by its
 * interface index: IP, mask, gateway, primary DNS and an optional secondary DNS. Only a Wan whose
 * net model is STATIC produces that line, and every other model gets a lone newline. Each value is
 * single-quoted by quote. parse maps the prompt check to Wan.ErrorNO.SUCCESS or FAIL, and
 * registerCommand adds the command under EG_MODIFY_NET_INFO_WAN.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;
import java.util.Locale;

/**
 * 修改静态WAN连接的网络信息（IP、掩码、网关、DNS）
 */
class SetWanNetInfoCommand implements OnuCommand {
    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String resp) throws ParseException {
        Boolean hash = CommandUtils.parseHashPrompt(resp);
        return (V) (hash ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL);
    }

    @Override
    public String buildCommand(Object... arg) {
        Wan w = (Wan) ParseUtil.requireMinArgs(1, arg)[0];
        String ifindex = w.getIndex();
        // Non-static connections never read netInfo, so it may be absent for them.
        if (w.getNetModel() == Wan.NetModel.STATIC) {
            Wan.NetInfo netInfo = w.getNetInfo();
            String ip = netInfo.getIp();
            String mask = netInfo.getMask();
            String gateway = netInfo.getGateway();
            String dns1 = netInfo.getDns1();
            String dns2 = netInfo.getDns2();
            String cmd = String.format(Locale.ENGLISH, "prolinecmd wanchange ifindex %s ipaddr %s %s gateway %s primarydns %s",
                    ifindex, quote(ip), quote(mask), quote(gateway), quote(dns1));
            // The secondary DNS is dropped when it is empty, equals "null" in any letter case, or
            // contains lowercase "null" anywhere. Otherwise it is appended quoted after the
            // primary DNS.
            if (!TextUtils.isEmpty(dns2) && !"null".equalsIgnoreCase(dns2) && !dns2.contains("null")) {
                cmd += (" secondarydns " + quote(dns2));
            }
            return cmd;
        }
        return "\n";
    }

    private static String quote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_MODIFY_NET_INFO_WAN.ordinal();
            onuDefaults.name = CommandId.EG_MODIFY_NET_INFO_WAN.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
