/*
 * Reads the advanced SIP domain from "tcapi show VoIPAdvanced_Common" into a new VoIP bean.
 * registerCommand adds the command under EG_GET_VOIPADVANCEDCOMMON.
 */
package app.onu.command3;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

//获取voip配置
class VoipAdvancedCommonCommand implements OnuCommand {
    @Override
    public <V> V parse(String response) throws ParseException {
        // Only the SIP domain is filled here. Every other field keeps the value a new VoIP starts
        // with.
        VoIP voIP = new VoIP();
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        } else {
            String[] lines = response.split("\r\n");
            for (String line : lines) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                } else if (line.startsWith("SIPDomain=")) {
                    voIP.setVoIPAdvancedSIPDomain(ParseUtil.splitValueOrEmpty(line, "="));
                    break;
                }
            }
        }
        return (V) voIP;
    }

    @Override
    public String buildCommand(Object... parameters) {
        return "tcapi show VoIPAdvanced_Common";
    }

    /**
     * Adds nothing for a null manager.
     */
    @Override
    public void registerCommand(OnuModuleManager itemManager) {
        if (itemManager != null) {
            OnuDefaults item = new DefaultResultCommand();
            item.id = CommandId.EG_GET_VOIPADVANCEDCOMMON.ordinal();
            item.name = CommandId.EG_GET_VOIPADVANCEDCOMMON.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.config = this;
            itemManager.addItem(item);
        }
    }
}
