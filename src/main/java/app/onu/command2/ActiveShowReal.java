/*
 * Asks the device for its real active PON type with "active showreal" and reads the answer from
 * the "Real active:" line of the reply. parse returns OnuConst.PonType.GPON or EPON. When no such
 * line names a type, parse throws a ParseException through rethrow. registerCommand files this
 * object in the OnuModuleManager under its command code, ponMask and timeout.
 */
package app.onu.command2;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.OnuConst;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class ActiveShowReal implements OnuCommand {
    /**
     * 针对拆封包后的命令响应信息进行分析 分析后返回Object 具体类型在接口实现里面定义
     *
     * @return PonType com.ralvivan.support.openapi.onu.OnuConst.PonType
     */
    @Override
    public <V> V parse( String responseString) {
        String line;
        String[] reponseSplit;
        String active;
        if (!TextUtils.isEmpty(responseString)) {
            // The reply is cut on CRLF only. Empty pieces are skipped, and the first line that
            // yields a type ends the scan.
            reponseSplit = responseString.split("\r\n");
            for (String aReponseSplit : reponseSplit) {
                line = aReponseSplit;
                if (TextUtils.isEmpty(line))
                    continue;
                // Only lines containing "Real active:" in this exact case are examined; a plain
                // "Active:" line in the same output is ignored. A matching line whose value has
                // neither type does not stop the loop.
                if (line.contains("Real active:")) {
                    active = ParseUtil.splitValueOrEmpty(line, ":");
                    if (!TextUtils.isEmpty(active)) {
                        // A value containing both "GPON" and "EPON" resolves to GPON because GPON
                        // is tested first.
                        if (active.contains("GPON")) {
                            return (V) OnuConst.PonType.GPON;
                        } else if (active.contains("EPON")) {
                            return (V) OnuConst.PonType.EPON;
                        }
                    }
                }
            }
        }
        // Covers both an empty response and a reply with no usable line; the full response is
        // appended to the message.
        throw rethrow(new ParseException("\u89e3\u6790\u5f02\u5e38-->" + responseString, 0));
    }


    @Override
    public String buildCommand(Object... cmdArgs) {
        return "active showreal";
    }

    @Override
    public void registerCommand( OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults defaults = new CommandRequest();
            defaults.id = CommandCode.EG_GET_ACTIVE_SHOW_REAL.ordinal();
            defaults.name = CommandCode.EG_GET_ACTIVE_SHOW_REAL.toString();
            defaults.ponMask = 196608;
            defaults.timeout = 17000;
            defaults.config = this;
            onuModuleManager.addItem(defaults);
        }
    }

    // 不声明受检异常而抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets the checked ParseException escape parse undeclared. The
        // method always throws, and its return type exists only for the "throw rethrow(...)" form.
        throw (T) thrown;
    }
}
