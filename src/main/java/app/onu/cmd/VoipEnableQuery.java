/*
 * Reads whether the first VoIP entry is enabled with tcapi get VoIPBasic_Entry0 Enable and returns
 * ParseUtil.getTrue or ParseUtil.getFalse. It is registered with the module manager as
 * EG_GET_VOIP_ENABLE.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

 class VoipEnableQuery implements OnuCommand {
    @Override
    public <V> V parse(String cmdOutput) throws ParseException {
        if (TextUtils.isEmpty(cmdOutput)) throw new ParseException("命令没有返回", 0);
        // The match is case-sensitive and can occur anywhere in the text. Yes gives the true
        // value, while yes, No or any other non-empty output gives the false value.
        if (cmdOutput.contains("Yes"))
            return ParseUtil.getTrue();
        else
            return ParseUtil.getFalse();
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi get VoIPBasic_Entry0 Enable";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_GET_VOIP_ENABLE.ordinal();
            onuDefaults.name = CommandId.EG_GET_VOIP_ENABLE.toString();
            onuDefaults.ponMask = 0x00030000;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
