/*
 * Reads the device's operation flag and turns it into an AreaCodeInfo.AreaCode constant.
 * buildCommand supplies a fixed query that takes no parameters, and parse reads the output of that
 * query. registerCommand adds an entry under the EG_GET_AREA_CODE id whose config points back to
 * this object.
 */
package app.onu.cmd;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * 获取区域号
 */
@Deprecated
class GetAreaCodeCommand implements OnuCommand {
    @Override
    public <V> V parse(String output) {
        // Everything thrown in this block is caught and passed to wrapped, so callers receive the
        // original exception object and type. That includes the ParseException below.
        try {
            if (!TextUtils.isEmpty(output)) {
                String[] lines = output.split("\r\n");
                for (String line : lines) {
                    // Only the first line containing "OperationFlag=" decides the result, because
                    // every branch under it returns; later lines are never read.
                    if (!TextUtils.isEmpty(line) && line.contains("OperationFlag=")) {
                        String vl = ParseUtil.splitValueOrEmpty(line, "=");
                        // A blank flag value counts as the common area rather than as an error.
                        if (TextUtils.isEmpty(vl)) return (V) AreaCodeInfo.AreaCode.Common;
                        // The value is compared case-insensitively with each constant's
                        // toString(), so a flag equal to HeBei.toString() in another letter case
                        // still yields HeBei. Any unknown value falls back to Common.
                        if (AreaCodeInfo.AreaCode.YunNan.toString().equalsIgnoreCase(vl)) {
                            return (V) AreaCodeInfo.AreaCode.YunNan;
                        } else if (AreaCodeInfo.AreaCode.HeBei.toString().equalsIgnoreCase(vl)) {
                            return (V) AreaCodeInfo.AreaCode.HeBei;
                        } else if (AreaCodeInfo.AreaCode.JiLin.toString().equalsIgnoreCase(vl)) {
                            return (V) AreaCodeInfo.AreaCode.JiLin;
                        } else {
                            return (V) AreaCodeInfo.AreaCode.Common;
                        }
                    }
                }
            }
            // Reached for empty or null output, and for output with no flag line.
            throw new ParseException("命令没有返回", 0);
        } catch (Throwable e) {
            throw wrapped(e);
        }
    }

    @Override
    public String buildCommand(Object... params) {
        return "prolinecmd operationflag display";//查看设备中是否设置好了区域号
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            //获取区域号
            OnuDefaults getAreaCode = new ResultMessages();
            getAreaCode.id = CommandId.EG_GET_AREA_CODE.ordinal();
            getAreaCode.name = CommandId.EG_GET_AREA_CODE.toString();
            getAreaCode.ponMask = 196608;
            getAreaCode.timeout = 17000;
            getAreaCode.config = this;
            manager.addItem(getAreaCode);
        }
    }

    // 原样抛出异常（包括受检异常），不做包装
    private static <T extends Throwable> RuntimeException wrapped(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception leave parse undeclared, because the
        // compiler infers T as RuntimeException at the call site. The method never returns
        // normally.
        throw (T) thrown;
    }
}
