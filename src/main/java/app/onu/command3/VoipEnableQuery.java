/*
 * Reports whether VoIPBasic_Entry0 is enabled by reading its Enable field with tcapi get and
 * checking the reply for the word Yes.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * 查询VoIP基础设置Enable
 */
/*package*/
class VoipEnableQuery implements OnuCommand {

    @Override
    public <V> V parse(String atOutput) throws ParseException {

        // An empty reply throws rather than reading as disabled.
        if (TextUtils.isEmpty(atOutput)) {
            throw new ParseException("命令没有返回", 0);
        }

        // The test is a case-sensitive substring match over the whole reply: "Yes" anywhere gives
        // true, while "yes", "No" or any other text gives false.
        if (atOutput.contains("Yes")) {
            return ParseUtil.getTrue();
        }

        return ParseUtil.getFalse();
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi get VoIPBasic_Entry0 Enable";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.EG_GET_VOIP_ENABLE.ordinal();
            onuDefaults.name = CommandId.EG_GET_VOIP_ENABLE.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
