/*
 * Sends a bare carriage return and always answers with the constant string "6", whatever the
 * device replies. registerCommand adds it under EG_GET_LLID with the same ponMask and the 17000
 * timeout used by most commands here.
 */
package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

/**
 * GetLlidCommand
 */
class GetLlidCommand implements OnuCommand {
    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String resp) {
        // 不解析返回内容，固定返回 "6"
        return (V) "6";
    }

    @Override
    public String buildCommand(Object... arg) {
        // The carriage return only forces a round trip, because parse never reads its response.
        return "\r";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_GET_LLID.ordinal();
            onuDefaults.name = CommandId.EG_GET_LLID.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
