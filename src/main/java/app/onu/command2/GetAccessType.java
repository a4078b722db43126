/*
 * Reads the device's access type with an "mdm getpv" query on
 * InternetGatewayDevice.DeviceInfo.AccessType and returns the text taken from the reply's "Param
 * value" line. When nothing matches, parse throws a ParseException through rethrow.
 * registerCommand files this object in the OnuModuleManager under its command code and ponMask.
 */
package app.onu.command2;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * 通过命令获取设备的 AccessType
 */
class GetAccessType implements OnuCommand {

    @Override
    public <V> V parse(String responseString) {
        String line;
        String[] reponseSplit;
        if (!TextUtils.isEmpty(responseString)) {
            // The first non-empty CRLF-separated line containing "Param value" decides the result.
            // Its value is taken by ParseUtil.splitValueOrEmpty with "=" as the separator and
            // returned as the generic result.
            reponseSplit = responseString.split("\r\n");
            for (String aReponseSplit : reponseSplit) {
                line = aReponseSplit;
                if (TextUtils.isEmpty(line)) continue;

                if (line.contains("Param value")) return (V) ParseUtil.splitValueOrEmpty(line, "=");
            }
        }
        // Thrown both for an empty response and for one without a "Param value" line.
        throw rethrow(new ParseException("\u547d\u4ee4\u6ca1\u6709\u8fd4\u56de", 0));
    }

    @Override
    public String buildCommand(Object... cmdArgs) {
        return "mdm getpv InternetGatewayDevice.DeviceInfo.AccessType";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults defaults = new CommandRequest();
            defaults.id = CommandCode.EG_GET_ACCESS_TYPE.ordinal();
            defaults.name = CommandCode.EG_GET_ACCESS_TYPE.toString();
            defaults.ponMask = 196608;
            // No timeout is assigned, so the entry keeps whatever value CommandRequest starts
            // with.
            defaults.config = this;
            onuModuleManager.addItem(defaults);
        }
    }

    // 不声明受检异常而抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets the checked ParseException leave parse without being
        // declared; nothing is ever returned.
        throw (T) thrown;
    }
}
