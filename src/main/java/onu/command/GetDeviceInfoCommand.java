/*
 * Turns the console reply to a device-info query into a DeviceInfo. registerCommand files this
 * instance with the module manager under EG_GET_DEVICE_INFO, and buildCommand supplies the fixed
 * command text. parse reads the reply line by line and sets three things: the PON type from the
 * model name, the extended version string, and an operator label taken from the last dotted
 * segment of the software version. GetItmsInfoCommand sends the same command text but reads other
 * fields from the reply.
 */
package onu.command;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

import app.onu.acs.config.OnuDefaults;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class GetDeviceInfoCommand implements OnuCommand {

    @Override
    public <V> V parse(String response) throws ParseException {
        DeviceInfo deviceInfo = new DeviceInfo();
        // A null or empty reply raises a ParseException at offset 0. A reply with no matching
        // lines still returns a DeviceInfo whose fields are left as construction set them.
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] result = response.split("\r\n");
        for (String item : result) {
            if (item.contains("ModelName")) {
                String value = ParseUtil.splitValueOrEmpty(item, ":");
                // A model value containing X460 means EPON. Any other value, including an empty
                // one, means GPON.
                deviceInfo.ponType = value.contains("X460") ? OnuConst.PonType.EPON : OnuConst.PonType.GPON;
            } else if (item.contains("SoftwareVerExtent")) {
                deviceInfo.extendVersion = ParseUtil.splitValueOrEmpty(item, ":");
            } else if (item.contains("SoftwareVersion")) {
                String software = ParseUtil.splitValueOrEmpty(item, ":");
                int index = software.lastIndexOf(".");
                // If the version has no dot, the operator field keeps its constructed value.
                if (0 <= index) {
                    // 根据软件版本判断运营商
                    String tmp = software.substring(index);
                    String operator = "UNKNOWN";
                    // The tail is matched in this order, so a version such as V1.2.40 gives the
                    // tail .40 and the label CUCC. A tail such as .100 also matches .10. A tail
                    // that matches none of the checks stays UNKNOWN.
                    if (tmp.contains(".10")) {
                        operator = AreaCodeInfo.Operator.CTCC.name();
                    } else if (tmp.contains(".40")) {
                        operator = AreaCodeInfo.Operator.CUCC.name();
                    } else if (tmp.contains(".60")) {
                        operator = AreaCodeInfo.Operator.CMCC.name();
                    } else if (tmp.contains(".20")) {
                        operator = "SFU";
                    }
                    deviceInfo.operator = operator;
                }
            }
        }

        // The cast is unchecked. V is chosen by the caller, and any type DeviceInfo can't be
        // assigned to fails with ClassCastException at the caller's assignment.
        return (V) deviceInfo;
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 pondbg getdevinfo";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        OnuDefaults onuDefaults = new ConsoleCommandRequest();
        // The id is the enum constant's ordinal, so reordering OnuCommandType's constants changes
        // the id this command registers under.
        onuDefaults.id = OnuCommandType.EG_GET_DEVICE_INFO.ordinal();
        onuDefaults.name = OnuCommandType.EG_GET_DEVICE_INFO.toString();
        onuDefaults.ponMask = 0x30000;
        // config points back to this instance, so the registered entry carries this parser and
        // command builder.
        onuDefaults.config = this;
        onuModuleManager.addItem(onuDefaults);
    }
}
