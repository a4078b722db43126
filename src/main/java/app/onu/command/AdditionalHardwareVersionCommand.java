/*
 * Sends a fixed query for the AdditionalHardwareVersion parameter and turns the reply into a rate
 * value, registered under EG_GET_RATE. parse looks at the CRLF-separated lines, takes the first
 * one holding "Param value", and maps it to 1000, 100 or -1. An empty reply, or one with no such
 * line, raises a ParseException, which leaves parse without a checked declaration.
 */
package app.onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

/**
 * [ONU控制指令]--根据ONU的AdditionalHardwareVersion获取速率
 */
class AdditionalHardwareVersionCommand implements OnuCommand {

    @Override
    public <V> V parse(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                final String[] lines = response.split("\r\n");
                for (String line : lines) {
                    if (!TextUtils.isEmpty(line) && line.contains("Param value")) {
                        // The first "Param value" line decides: a line containing "968385GSP"
                        // gives 1000, one containing "68385ESFU" gives 100, and anything else
                        // gives -1. The boxed Integer is cast to the caller's V.
                        return (V) (Integer) (line.contains("968385GSP") ? 1000 : line.contains("68385ESFU") ? 100 : -1);
                    }
                }
            }
            // Reached for a null or empty reply, or when no line contains "Param value".
            throw new ParseException("命令没有返回", 0);
        } catch (Throwable e) {
            // Lets a checked ParseException leave this override, which declares no throws clause.
            throw rethrowUnchecked(e);
        }
    }

    @Override
    public String buildCommand(Object... args) {
        return "mdm getpv InternetGatewayDevice.DeviceInfo.AdditionalHardwareVersion";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults defaults = new CommandRequest();
            defaults.id = CommandId.EG_GET_RATE.ordinal();
            defaults.name = CommandId.EG_GET_RATE.toString();
            defaults.ponMask = 196608;
            defaults.timeout = 17000;
            defaults.config = this;
            manager.addItem(defaults);
        }
    }

    // 不声明受检异常地重新抛出
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Generics are erased at run time, so the cast does nothing and the original Throwable is
        // thrown unchanged. The RuntimeException return type only lets callers write "throw
        // rethrowUnchecked(e)".
        throw (T) thrown;
    }
}
