/*
 * Reads the ONU's operation-flag setting and turns it into an AreaCodeInfo.AreaCode value.
 * buildCommand supplies the fixed query text, parse reads the reply, and registerCommand files
 * both under the EG_GET_AREA_CODE entry of an OnuModuleManager.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;

import java.text.ParseException;

/**
 * 命令
 * prolinecmd operationflag display
 */
@Deprecated
/* package */ class AreaCodeCommand implements OnuCommand {

    @Override
    public <V> V parse(String str) throws ParseException {
        // Output is split only on CRLF, and only the first line containing "OperationFlag=" is
        // used. Empty input, or input with no such line, falls through to the ParseException at
        // the end with error offset 0.
        if (!TextUtils.isEmpty(str)) {
            final String[] lines = str.split("\r\n");
            for (String line : lines) {
                if (!TextUtils.isEmpty(line)) {
                    if (line.contains("OperationFlag=")) {
                        final String values = ParseUtil.splitValueOrEmpty(line, "=");
                        if (TextUtils.isEmpty(values)) {
                            return (V) AreaCodeInfo.AreaCode.Common;
                        } else {
                            // The value is compared with each constant's toString() ignoring case,
                            // so "yunnan" matches YunNan. An empty value or any other text, such
                            // as "Beijing", maps to Common rather than failing.
                            if (AreaCodeInfo.AreaCode.YunNan.toString().equalsIgnoreCase(values)) {
                                return (V) AreaCodeInfo.AreaCode.YunNan;
                            } else if (AreaCodeInfo.AreaCode.HeBei.toString().equalsIgnoreCase(values)) {
                                return (V) AreaCodeInfo.AreaCode.HeBei;
                            } else if (AreaCodeInfo.AreaCode.JiLin.toString().equalsIgnoreCase(values)) {
                                return (V) AreaCodeInfo.AreaCode.JiLin;
                            } else {
                                return (V) AreaCodeInfo.AreaCode.Common;
                            }
                        }
                    }
                }
            }
        }
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String buildCommand(Object... objects) {
        return "prolinecmd operationflag display";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (null != onuModuleManager) {
            final OnuDefaults onuDefaults = new DefaultResultCommand();
            // The id is the CommandId constant's ordinal, so reordering that enum's constants
            // changes the id registered here. The timeout is 17 * 1000 = 17000.
            onuDefaults.id = CommandId.EG_GET_AREA_CODE.ordinal();
            onuDefaults.name = CommandId.EG_GET_AREA_CODE.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 1000 * 17;
            onuDefaults.config = this;
            onuModuleManager.addItem(onuDefaults);
        }
    }
}
