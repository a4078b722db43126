/*
 * Builds the wanchange command that sets a static WAN's IP, mask, gateway and DNS servers from a
 * Wan bean, and maps the device reply to Wan.ErrorNO. Every value written into the command passes
 * checkArg first. The command is registered under EG_MODIFY_NET_INFO_WAN.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;
import java.util.Locale;

class ModifyWanNetInfoCommand implements OnuCommand {
    @Override
    public <V> V parse(String result) throws ParseException {
        // parseHashResult must give a Boolean here: true maps to SUCCESS and false to FAIL.
        return (V) (((Boolean) TcapiResultParser.parseHashResult(result)).booleanValue() ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL);
    }

    @Override
    public String buildCommand(Object... objects) {
        Wan wan = (Wan) ParseUtil.requireMinArgs(1, objects)[0];
        // The index is checked before the net model is read, so a bad index throws even for a WAN
        // that is not static.
        String index = checkArg(wan.getIndex());
        if (wan.getNetModel() == Wan.NetModel.STATIC) {
            Wan.NetInfo netInfo = wan.getNetInfo();
            String dns2 = netInfo.getDns2();
            String command = String.format(Locale.ENGLISH,
                    "prolinecmd wanchange ifindex %s ipaddr %s %s gateway %s primarydns %s",
                    index, checkArg(netInfo.getIp()), checkArg(netInfo.getMask()),
                    checkArg(netInfo.getGateway()), checkArg(netInfo.getDns1()));
            // 只有有效的备用DNS才追加
            if (!TextUtils.isEmpty(dns2) && !"null".equalsIgnoreCase(dns2) && !dns2.contains("null")) {
                // Values "null" or "NULL", or any text containing lowercase "null", never reach
                // this line; the kept value still goes through checkArg.
                return command + " secondarydns " + checkArg(dns2);
            }
            return command;
        }
        // Models other than STATIC get a bare newline instead of a wanchange command.
        return "\n";
    }

    /**
     * Allows only letters, digits and . : _ - /, so each value stays a single token. A space or
     * ';' throws IllegalArgumentException carrying the value, while null passes through and prints
     * as "null".
     */
    private static String checkArg(String value) {
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (!Character.isLetterOrDigit(c) && ".:_-/".indexOf(c) < 0) {
                    throw new IllegalArgumentException(value);
                }
            }
        }
        return value;
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager == null) {
            return;
        }
        DefaultResultCommand command = new DefaultResultCommand();
        command.id = CommandId.EG_MODIFY_NET_INFO_WAN.ordinal();
        command.name = CommandId.EG_MODIFY_NET_INFO_WAN.toString();
        command.ponMask = 196608;
        command.timeout = 17000;
        command.config = this;
        onuModuleManager.addItem(command);
    }
}
