/*
 * Turns the reply of the "swversion" shell command into a DeviceInfo bean and registers itself
 * with an OnuModuleManager. registerCommand stores this object as the request's config, so one
 * object supplies both the command text from buildCommand and the parsing of its reply. parse
 * reads the reply line by line and fills in the PON type, the Build Timestamp value and the
 * hardware version.
 */
package app.onu.command;

import android.text.TextUtils;

import app.onu.command.CommandRequest;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

import java.text.ParseException;

/**
 * 获取设备的版本信息
 */
class DeviceInfoCommand implements OnuCommand {


    private static final String TAG = "v";

    @Override
    public <V> V parse(String response) throws ParseException {
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回",0);
        }

        DeviceInfo deviceInfo = new DeviceInfo();
        // Starts as GPON and changes only when a Customer Version line contains "-11E-", so a
        // reply without either marker still reports GPON.
        OnuConst.PonType ponType = OnuConst.PonType.GPON;
        String extendVersion = null;
        String hardwareVersion = null;
        String[] strings = response.split("\r\n");
        for (String line : strings) {
            if (line.contains("Customer Version")) {
                if (line.contains("-11G-")) {
                    ponType = OnuConst.PonType.GPON;
                } else if (line.contains("-11E-")) {
                    ponType = OnuConst.PonType.EPON;
                }
            }else 	if (line.contains("Build Timestamp")) {
                extendVersion = ParseUtil.splitValueOrEmpty(line,":");
            }else if (line.contains("Hardware Version")) {
                hardwareVersion = ParseUtil.splitValueOrEmpty(line,":");
            }
        }

        deviceInfo.ponType = ponType;
        deviceInfo.extendVersion = extendVersion;
        deviceInfo.hardwareVersion = hardwareVersion;
        // The cast is unchecked: if the caller expects any type other than DeviceInfo, the
        // ClassCastException is raised at the caller's assignment, not here.
        return (V) deviceInfo;
    }

    /**
     * 返回shell命令
     */
    @Override
    public String buildCommand(Object... vars) {
        return "swversion";
    }


    /**
     * 注册命令
     */
    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            CommandRequest commandRequest = new ShellCommandRequest();
            // The id is the enum ordinal, so reordering the CommandId constants changes the id of
            // every command registered this way.
            commandRequest.id = CommandId.EG_GET_DEV_INFO.ordinal();
            commandRequest.name = CommandId.EG_GET_DEV_INFO.toString();
            commandRequest.ponMask = 196608;
            commandRequest.config = this;
            manager.addItem(commandRequest);
        }
    }
}
