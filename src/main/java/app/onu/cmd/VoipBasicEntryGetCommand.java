/*
 * Reads the VoIPBasic_Entry0 node into a new VoIP bean: the port enable flag plus the SIP
 * authentication name, password, display name and display number. Lines are matched by exact key
 * prefix with the equals sign. Missing keys leave the bean's defaults, and a null or empty reply
 * throws ParseException.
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
class VoipBasicEntryGetCommand implements OnuCommand {

    @Override
    public <V> V parse(final String result) throws ParseException {
        VoIP voip = new VoIP();

        if (TextUtils.isEmpty(result)) throw new ParseException("命令没有返回", 0);

        String[] lineaMu = result.split("\r\n");
        for (final String line : lineaMu) {
            if (TextUtils.isEmpty(line)) continue;

            if (line.startsWith("Enable=")) {
                // The flag is true only for the value Yes in any letter case. For example, yes or
                // YES gives true, while 1 or Enabled gives false.
                voip.setVoIPBasicPortEnable("Yes".equalsIgnoreCase(ParseUtil.splitValueOrEmpty(line,"=")));
            } else if (line.startsWith("SIPAuthenticationName=")) {
                voip.setVoIPBasicSIPAuthenticationName(ParseUtil.splitValueOrEmpty(line,"="));
            } else if (line.startsWith("SIPPassword=")) {
                voip.setVoIPBasicSIPPassword(ParseUtil.splitValueOrEmpty(line,"="));
            } else if (line.startsWith("SIPDisplayName=")) {
                // The prefix ends in the equals sign, so SIPDisplayName and SIPDisplayNumber lines
                // cannot be confused.
                voip.setVoIPBasicSIPDisplayName(ParseUtil.splitValueOrEmpty(line,"="));
            } else if (line.startsWith("SIPDisplayNumber=")) {
                voip.setVoIPBasicSIPDisplayNumber(ParseUtil.splitValueOrEmpty(line,"="));
            }
        }

        return (V) voip;
    }

    @Override
    public String buildCommand(final Object... args) {
        // Only entry 0 is queried, whatever the arguments are.
        return "tcapi show VoIPBasic_Entry0";
    }

    @Override
    public void registerCommand(final OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults defaults = new ResultMessages();
            defaults.id = CommandId.EG_GET_VOIPBASICENTRY0.ordinal();
            defaults.name = CommandId.EG_GET_VOIPBASICENTRY0.toString();
            defaults.ponMask = 196608;
            defaults.timeout = 17000;
            defaults.config = this;
            onuModuleManager.addItem(defaults);
        }
    }
}
