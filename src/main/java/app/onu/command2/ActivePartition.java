/*
 * Builds the device command that switches the active partition to GPON or EPON, and turns the
 * reply into a result through OnuCommandUtil.parseSuccessResult. registerCommand stores this
 * object as the config of an entry in the OnuModuleManager, together with its command code,
 * ponMask and timeout.
 */
package app.onu.command2;

import com.ralvivan.support.openapi.onu.OnuConst;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class ActivePartition implements OnuCommand {

    @Override
    public <V> V parse(String responseString) throws ParseException {
        return (V) OnuCommandUtil.parseSuccessResult(responseString);
    }

    @Override
    public String buildCommand(Object... cmdArgs) {
        // The first argument must be an OnuConst.PonType. A null there makes the enum switch throw
        // NullPointerException, and any constant other than GPON or EPON reaches the default
        // RuntimeException.
        Object[] objects = ParseUtil.requireMinArgs(1, cmdArgs);
        OnuConst.PonType ponType = (OnuConst.PonType) objects[0];
        switch (ponType) {
            case GPON:
                return "active gpon";
            case EPON:
                return "active epon";
            default:
                throw new RuntimeException("\u6ca1\u6709\u5206\u533a\u4fe1\u606f");
        }
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults defaults = new CommandRequest();
            defaults.id = CommandCode.EG_ACTIVE_PARTITION.ordinal();
            defaults.name = CommandCode.EG_ACTIVE_PARTITION.toString();
            defaults.ponMask = 196608;
            defaults.timeout = 17000;
            defaults.config = this;
            onuModuleManager.addItem(defaults);
        }
    }
}
