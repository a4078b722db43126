/*
 * Sets the province value through "mdm setpv InternetGatewayDevice.DeviceInfo.Province" followed
 * by the area code taken from an AreaCodeInfo. registerCommand files this object under
 * EG_SET_AREA_CODE, and parse delegates the reply to ShellUtils.parseArrowResult.
 */
package app.onu.command;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;

import java.text.ParseException;

/**
 * @ClassName SetAreaCodeCommand
 * @Description 设置省区域
 */
class SetAreaCodeCommand implements OnuCommand {
    private final String tag = SetAreaCodeCommand.class.getName().toString();

    @Override
    public <V> V parse(String message) throws ParseException {
        return ShellUtils.parseArrowResult(message);
    }

    @Override
    public String buildCommand(Object... objs) {
        // The first argument must be an AreaCodeInfo, and any other type throws
        // ClassCastException. With an area code of 11, the sent text ends "Province 11"; a null
        // code is formatted as "null".
        AreaCodeInfo areaCode = (AreaCodeInfo) ParseUtil.requireMinArgs(1, objs)[0];
        String command = String.format("mdm setpv InternetGatewayDevice.DeviceInfo.Province %s", areaCode.getAreaCode());
        return command;
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults item = new ShellCommandItem();
            item.id = CommandId.EG_SET_AREA_CODE.ordinal();
            item.name = CommandId.EG_SET_AREA_CODE.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.command = this;
            onuModuleManager.addItem(item);
        }

    }
}
