package app.onu.command;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

class ActivePartitionCommand implements OnuCommand {
    @Override
    public final <T> T parse(final String originalInfo) throws ParseException {
        return CommandHelper.parseSuccess(originalInfo);
    }

    @Override
    final public String buildCommand(final Object... params) {
        final OnuConst.PonType ponType = (OnuConst.PonType) ParseUtil.requireMinArgs(1, params)[0];
        switch (ponType) {
            case EPON:
                return "active epon";
            case GPON:
                return "active gpon";
            default:
                throw new RuntimeException("没有分区信息");
        }
    }

    @Override
    public final void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults commandRequest = new CommandRequest();
            commandRequest.id = CommandId.EG_ACTIVE_PARTITION.ordinal();
            commandRequest.name = CommandId.EG_ACTIVE_PARTITION.toString();
            commandRequest.ponMask = 196608;
            commandRequest.timeout = 17000;
            commandRequest.config = this;
            manager.addItem(commandRequest);
        }
    }
}
