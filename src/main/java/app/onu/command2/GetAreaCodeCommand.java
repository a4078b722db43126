/*
 * Queries DeviceInfo.Province with mdm getpv and turns the reply into an AreaCodeInfo whose
 * operator is always CTCC. The area code falls back to Common when the parameter is missing, empty
 * or not one of three known provinces, so those cases give a usable result rather than an error.
 */
package app.onu.command2;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import java.text.ParseException;

class GetAreaCodeCommand implements OnuCommand {
    @Override
    public <V> V parse(String raw) throws ParseException {
        // Defaults are set first so each early return below hands back Common plus CTCC unless a
        // known province is matched.
        AreaCodeInfo codeInfo = new AreaCodeInfo();
        codeInfo.setAreaCode(AreaCodeInfo.AreaCode.Common);
        codeInfo.setOperator(AreaCodeInfo.Operator.CTCC);
        if (!TextUtils.isEmpty(raw)) {
            // An Invalid fullpath reply is treated as Common rather than as a parse failure.
            if (raw.contains("Invalid fullpath")) {
                return (V) codeInfo;
            }
            for (String str : raw.split("\r\n")) {
                if (!TextUtils.isEmpty(str)) {
                    // Only the first Param value line is ever examined, because every branch
                    // inside it returns.
                    if (str.contains("Param value")) {
                        String areaCode = ParseUtil.splitValueOrEmpty(str, "=");
                        if (TextUtils.isEmpty(areaCode))
                            return (V) codeInfo;
                        // The value is compared case-insensitively to each enum constant's
                        // toString(); for example hebei matches HeBei, while Beijing matches none
                        // and keeps Common.
                        if (AreaCodeInfo.AreaCode.YunNan.toString().equalsIgnoreCase(areaCode))
                            codeInfo.setAreaCode(AreaCodeInfo.AreaCode.YunNan);
                        else if (AreaCodeInfo.AreaCode.HeBei.toString().equalsIgnoreCase(areaCode))
                            codeInfo.setAreaCode(AreaCodeInfo.AreaCode.HeBei);
                        else if (AreaCodeInfo.AreaCode.JiLin.toString().equalsIgnoreCase(areaCode))
                            codeInfo.setAreaCode(AreaCodeInfo.AreaCode.JiLin);
                        else
                            return (V) codeInfo;
                        return (V) codeInfo;
                    }
                }
            }
        }
        // Thrown only for an empty reply or one with neither Invalid fullpath nor a Param value
        // line.
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String buildCommand(Object... params) {
        return "mdm getpv InternetGatewayDevice.DeviceInfo.Province";
    }

    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        if (null != moduleManager) {
            CommandRequest command = new CommandRequest();
            command.id = CommandCode.EG_GET_AREA_CODE.ordinal();
            command.name = CommandCode.EG_GET_AREA_CODE.toString();
            command.ponMask = 196608;
            command.timeout = 17 * 1000;
            command.config = this;
            moduleManager.addItem(command);
        }
    }
}
