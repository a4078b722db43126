/*
 * Builds the prolinecmd command that picks which ROM configuration file the device uses for a
 * given PON type. The command is registered under EG_ACTIVE_PARTITION, so the module manager can
 * send it and hand the reply to parse.
 */
package app.onu.command3;

import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

/**
 * 按PON类型选择生效的配置文件
 */
 class ActivePartitionCommand implements OnuCommand {
    @Override
    public <V> V parse(String result) throws ParseException {
        // Hands the reply to ParseUtil.parseResult with "#" as the marker to look for.
        return ParseUtil.parseResult(result, "#");
    }

    @Override
    public String buildCommand(Object... objects) {
        OnuConst.PonType type = (OnuConst.PonType) ParseUtil.requireMinArgs(1, objects)[0];
        // A null type throws NullPointerException when the switch runs. Any PonType other than
        // GPON or EPON falls to the default branch and throws.
        switch (type) {
            case GPON:
                return "prolinecmd romfileselect set ctromfile_gpon.cfg";
            case EPON:
                return "prolinecmd romfileselect set ctromfile_epon.cfg";
            default:
                throw new RuntimeException("不知道激活哪个PON");
        }
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager == null) {
            return;
        }
        DefaultResultCommand command = new DefaultResultCommand();
        command.id = CommandId.EG_ACTIVE_PARTITION.ordinal();
        command.name = CommandId.EG_ACTIVE_PARTITION.toString();
        command.ponMask = 196608;
        command.timeout = 17000;
        command.config = this;
        onuModuleManager.addItem(command);
    }
}
