/*
 * Probes the device by sending a lone carriage return and checking what comes back. parse returns
 * Boolean.FALSE for a null or empty reply and otherwise defers to CommandUtils.parseHashPrompt.
 * The command registers with a timeout of 1000 rather than the 17000 used by the other commands
 * here, so a silent link is noticed sooner.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

/**
 * Heartbeat
 * <p>
 * 发送回车，判断设备是否仍有提示符返回
 */
class HeartbeatCommand implements OnuCommand {
    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String resp) throws ParseException {
        // An empty reply becomes FALSE at once instead of being handed to the prompt parser.
        if (TextUtils.isEmpty(resp)) {
            return (V) Boolean.FALSE;
        } else {
            return CommandUtils.parseHashPrompt(resp);
        }
    }

    @Override
    public String buildCommand(Object... arg) {
        return "\r";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_HEARTBEAT.ordinal();
            onuDefaults.name = CommandId.EG_HEARTBEAT.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.config = this;
            onuDefaults.timeout = 1000;
            manager.addItem(onuDefaults);
        }
    }
}
