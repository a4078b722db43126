/*
 * Asks the device for DeviceInfo_devParaDynamic ManufacturerOUI through tcapi, picks the OUI line
 * out of the reply, and registers under EG_GET_CPE_MANUFACTUREROUI.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class GetManufacturerOuiCommand implements OnuCommand {
    @Override
    public <V> V parse(String result) throws ParseException {
        if (!TextUtils.isEmpty(result)) {
            // Lines are split only on "\r\n". The first line whose whole text matches ^[A-Z0-9]+$
            // wins, so an echoed command line with spaces or lowercase letters is passed over,
            // while a line such as "A1B2C3" is returned as is.
            String[] lines = result.split("\r\n");
            for (final String line : lines) {
                String value = ParseUtil.findMatch(line, "^[A-Z0-9]+$");
                if (!TextUtils.isEmpty(value)) {
                    return (V) value;
                }
            }
        }
        // Reached for a null or empty reply, or when no line matches; the error offset is always
        // 0.
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi get DeviceInfo_devParaDynamic ManufacturerOUI";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new DefaultResultCommand();

            OnuDefaults defaults = item;
            defaults.id = CommandId.EG_GET_CPE_MANUFACTUREROUI.ordinal();
            defaults.name = CommandId.EG_GET_CPE_MANUFACTUREROUI.toString();
            defaults.ponMask = 0x30000;
            defaults.timeout = 17000;
            defaults.config = this;

            manager.addItem(defaults);
        }
    }
}
