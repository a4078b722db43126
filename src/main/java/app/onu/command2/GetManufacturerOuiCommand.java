/*
 * Reads the manufacturer OUI with an mdm getpv query for
 * InternetGatewayDevice.DeviceInfo.ManufacturerOUI. parse hands back the text after "=" on the
 * first "Param value" line of the reply. registerCommand files the command under
 * EG_GET_CPE_MANUFACTUREROUI with a timeout of 17000.
 */
package app.onu.command2;

import android.text.TextUtils;

import app.onu.command2.CommandRequest;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;
import java.util.HashMap;

class GetManufacturerOuiCommand implements OnuCommand {
    @Override
    public <V> V parse(String in) throws ParseException {
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(in)) {
            for (String line : in.split("\r\n")) {
                if (!TextUtils.isEmpty(line)) {
                    // Scanning stops at the first "Param value" line, and its value is returned as
                    // it is.
                    if (line.contains("Param value")) {
                        return (V) ParseUtil.splitValueOrEmpty(line, "=");
                    }
                }
            }
        }
        // Raised both for an empty reply and for a reply that has no "Param value" line.
        throw new ParseException("\u547d\u4ee4\u6ca1\u6709\u8fd4\u56de", 0);
    }

    @Override
    public String buildCommand(Object... objs) {
        return "mdm getpv InternetGatewayDevice.DeviceInfo.ManufacturerOUI";
    }

    @Override
    public void registerCommand(OnuModuleManager mng) {
        if (mng != null) {
            CommandRequest request = new CommandRequest();
            request.id = CommandCode.EG_GET_CPE_MANUFACTUREROUI.ordinal();
            request.name = CommandCode.EG_GET_CPE_MANUFACTUREROUI.toString();
            request.ponMask = 196608;
            request.timeout = 17000;
            request.config = this;
            mng.addItem(request);
        }
    }
}
