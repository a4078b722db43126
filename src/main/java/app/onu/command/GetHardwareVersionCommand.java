/*
 * Fetches the hardware version string. buildCommand returns an mdm getpv query for
 * InternetGatewayDevice.DeviceInfo.HardwareVersion, parse picks the value out of the reply, and
 * registerCommand files the command under EG_GET_CPE_HARDWAREVERSION with timeout 17000.
 */
package app.onu.command;

import android.text.TextUtils;

import app.device.pon.onu.core.command.BaseCommandRequest;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class GetHardwareVersionCommand implements OnuCommand {
    @Override
    public <V> V parse(String rawString) throws ParseException {
        if (!TextUtils.isEmpty(rawString)) {
            String[] infos = rawString.split("\r\n");
            // Only the first line containing "Param value" is used, and its value comes from
            // ParseUtil.splitValueOrEmpty on '='.
            for (String line : infos) {
                if (!TextUtils.isEmpty(line) && line.contains("Param value")) {
                    return (V) ParseUtil.splitValueOrEmpty(line, "=");
                }
            }
        }
        // This is reached for a null or empty reply and also when no line holds "Param value", so
        // both cases surface as the same ParseException.
        throw new ParseException("\u547d\u4ee4\u6ca1\u6709\u8fd4\u56de", 0);

    }

    @Override
    public String buildCommand(Object... args) {
        return "mdm getpv InternetGatewayDevice.DeviceInfo.HardwareVersion";
    }

    @Override
    public void registerCommand(OnuModuleManager moduleCommonManager) {
        if (moduleCommonManager == null) return;

        int key = CommandId.EG_GET_CPE_HARDWAREVERSION.ordinal();
        BaseCommandRequest request = new CommandRequest();
        request.name = CommandId.EG_GET_CPE_HARDWAREVERSION.toString();
        request.id = key;
        request.ponMask = 0x30000;
        request.timeout = 17000;
        request.config = this;
        moduleCommonManager.addItem(request);
    }
}
