/*
 * Reads the serial number with a tcapi get and returns the first reply line that
 * ParseUtil.findMatch matches against an upper-case letters-and-digits pattern. registerCommand
 * adds it under CommandId.EG_GET_DEVICE_INFO_SERIALNM.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class GetSerialNumCmd implements OnuCommand {

    private static final String GET_SERIAL_NUM_CMD = "tcapi get DeviceInfo_devParaDynamic SerialNum";

    @Override
    public <V> V parse(String cmdReadLine) {
        try {
            if (!TextUtils.isEmpty(cmdReadLine)) {
                // Lines are tried in order, and the first one giving a non-empty match is
                // returned. Later lines are not examined.
                for (String line : cmdReadLine.split("\r\n")) {
                    String match = ParseUtil.findMatch(line, "^[A-Z0-9]+$");
                    if (!TextUtils.isEmpty(match)) {
                        return (V) match;
                    }
                }
            }
            // Reached for an empty reply or when no line matches. Because this parse declares no
            // checked exception, the ParseException leaves through rethrow.
            throw new ParseException("命令没有返回", 0);

        } catch (Throwable e) {
            // rethrow never returns; the throw keyword only lets the compiler see that this branch
            // ends here. Runtime exceptions raised inside the try also pass out unchanged.
            throw rethrow(e);
        }
    }

    @Override
    public String buildCommand(Object... param) {
        return GET_SERIAL_NUM_CMD;
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.EG_GET_DEVICE_INFO_SERIALNM.ordinal();
            onuDefaults.name = CommandId.EG_GET_DEVICE_INFO_SERIALNM.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            onuModuleManager.addItem(onuDefaults);
        }

    }

    // Lets a checked exception leave a method that declares none
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
