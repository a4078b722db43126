/*
 * Runs swversion and turns its line-by-line output into a DeviceInfo. The PON type comes from the
 * Customer Version line, and the build timestamp and hardware version come from their own lines
 * split on ":". registerCommand adds the request without setting a timeout, leaving whatever
 * CommandRequest itself holds.
 */
package app.onu.command2;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

import java.text.ParseException;

import onu.cmd.util.ParseUtil;

// "swversion": the PON type is taken from the Customer Version line
class DeviceInfoCommand implements OnuCommand {
    private static final String TAG = "v";

    @Override
    public <V> V parse(String app) throws ParseException {
        if (TextUtils.isEmpty(app)) {
            throw new ParseException("命令没有返回", 0);
        }
        // GPON is the default. It stays when there is no Customer Version line, or when that line
        // holds neither "-11G-" nor "-11E-".
        OnuConst.PonType ponType = OnuConst.PonType.GPON;
        String contentList[] = app.split("\r\n");
        String buildTimestamp = null;
        String hardwareVersion = null;
        // If a marker appears on several lines, the last one wins; for example, two Hardware
        // Version lines leave the second value.
        for (String temp : contentList) {
            if (temp.contains("Customer Version")) {
                if (temp.contains("-11G-")) {
                    ponType = OnuConst.PonType.GPON;
                } else if (temp.contains("-11E-")) {
                    ponType = OnuConst.PonType.EPON;
                }
            } else if (temp.contains("Build Timestamp")) {
                String timestamp = ParseUtil.splitValueOrEmpty(temp, ":");
                buildTimestamp = timestamp;
            } else if (temp.contains("Hardware Version")) {
                String hardVersion = ParseUtil.splitValueOrEmpty(temp, ":");
                hardwareVersion = hardVersion;
            }
        }
        DeviceInfo inforItem = new DeviceInfo();
        inforItem.ponType = ponType;
        // extendVersion receives the build timestamp. Both version fields stay null when their
        // lines are missing.
        inforItem.extendVersion = buildTimestamp;
        inforItem.hardwareVersion = hardwareVersion;
        return (V) inforItem;
    }

    @Override
    public String buildCommand(Object... args) {
        return "swversion";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new CommandRequest();
            item.id = CommandCode.EG_GET_DEV_INFO.ordinal();
            item.name = CommandCode.EG_GET_DEV_INFO.toString();
            item.ponMask = 196608;
            item.config = this;
            manager.addItem(item);
        }
    }

}
