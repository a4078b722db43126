package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * 获取设备序列号
 */

class SerialNumberCommand implements OnuCommand {
    /**
     * parse declares no checked exception, so its ParseException escapes through sneakyThrow.
     */
    @Override
    public <V> V parse(String orginResult) {
        try {
            if (!TextUtils.isEmpty(orginResult)) {
                // Output is split on CRLF only. The first line that ParseUtil.findMatch matches
                // against an all-letters-and-digits pattern is returned, and lines with spaces or
                // symbols are skipped.
                String[] splitResult = orginResult.split("\r\n");
                for (String result : splitResult) {
                    result = ParseUtil.findMatch(result, "^[A-Za-z0-9]+$");
                    if (!TextUtils.isEmpty(result)) {
                        return (V) result;
                    }
                }
            }

            // Reached when output is empty or no line is purely alphanumeric.
            throw new ParseException("命令没有返回", 0);
        } catch (Throwable e) {
            // Every Throwable, runtime errors from ParseUtil included, is rethrown unchanged.
            throw sneakyThrow(e);
        }
    }

    @Override
    public String buildCommand(Object... params) {
        return "tcapi get DeviceInfo_devParaDynamic SerialNum";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_GET_DEVICE_INFO_SERIALNM.ordinal();
            onuDefaults.name = CommandId.EG_GET_DEVICE_INFO_SERIALNM.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }

    /**
     * 不声明受检异常而原样抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception pass as undeclared, and this method
        // never returns normally.
        throw (T) thrown;
    }
}
