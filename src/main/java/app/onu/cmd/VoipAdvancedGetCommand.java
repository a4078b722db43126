/*
 * Reads the VoIPAdvanced_Common node and fills only the SIP domain of a new VoIP bean. A null or
 * empty reply throws ParseException at offset 0. Without a SIPDomain line the bean is still
 * returned, with the domain left at the bean's own default.
 */
package app.onu.cmd;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * 获取开通VOIP参数
 */
class VoipAdvancedGetCommand implements OnuCommand {

    @Override
    public <V> V parse(final String result) throws ParseException {
        VoIP voip = new VoIP();

        if (TextUtils.isEmpty(result)) throw new ParseException("命令没有返回", 0);

        // Lines are not trimmed, so a line with leading spaces does not match the case-sensitive
        // prefix below.
        String[] lineaMu = result.split("\r\n");
        for (final String line : lineaMu) {
            if (TextUtils.isEmpty(line)) continue;

            if (line.startsWith("SIPDomain=")) {
                voip.setVoIPAdvancedSIPDomain(ParseUtil.splitValueOrEmpty(line,"="));
                // The loop stops at the first SIPDomain line, so any later duplicate is ignored.
                break;
            }
        }

        return (V) voip;
    }

    @Override
    public String buildCommand(final Object... args) {
        return "tcapi show VoIPAdvanced_Common";
    }

    @Override
    public void registerCommand(final OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults defaults = new ResultMessages();
            defaults.id = CommandId.EG_GET_VOIPADVANCEDCOMMON.ordinal();
            defaults.name = CommandId.EG_GET_VOIPADVANCEDCOMMON.toString();
            defaults.ponMask = 196608;
            defaults.timeout = 17000;
            defaults.config = this;
            onuModuleManager.addItem(defaults);
        }
    }
}
