/*
 * Fills an ItmsAuthInfo with the model name, manufacturer OUI, software version and hardware
 * version. These come from the same device-info reply that GetDeviceInfoCommand parses. Each line
 * is matched by substring in a fixed order, the first matching key wins for that line, and
 * ParseUtil.splitValueOrEmpty supplies the text after the colon. The command registers under
 * EG_GET_ITMS_INFO with the same PON mask as its siblings.
 */
package onu.command;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;

import app.onu.acs.config.OnuDefaults;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class GetItmsInfoCommand implements OnuCommand{

    @Override
    public <V> V parse(String response) throws ParseException {
        ItmsAuthInfo authInfo = new ItmsAuthInfo();
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] results = response.split("\r\n");
        // If a key appears on several lines, the last one wins. Keys absent from the reply leave
        // their fields unset.
        for(String item : results) {
            if (item.contains("ModelName")) {
                authInfo.modelName = ParseUtil.splitValueOrEmpty(item, ":");
            } else if (item.contains("ManufacturerOUI")) {
                authInfo.manufacturerOUI = ParseUtil.splitValueOrEmpty(item, ":");
            } else if (item.contains("SoftwareVersion")) {
                authInfo.softwareVersion = ParseUtil.splitValueOrEmpty(item, ":");
            } else if (item.contains("HardwareVersion")) {
                authInfo.hardwareVersion = ParseUtil.splitValueOrEmpty(item, ":");
            }
        }
        return (V) authInfo;
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 pondbg getdevinfo";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        OnuDefaults onuDefaults = new ConsoleCommandRequest();
        // The id follows the ordinal of EG_GET_ITMS_INFO, so it depends on where that constant
        // sits in OnuCommandType.
        onuDefaults.id = OnuCommandType.EG_GET_ITMS_INFO.ordinal();
        onuDefaults.name = OnuCommandType.EG_GET_ITMS_INFO.toString();
        onuDefaults.ponMask = 0x30000;
        onuDefaults.config = this;
        onuModuleManager.addItem(onuDefaults);
    }
}
