/*
 * Reads the VoIPBasic_Entry0 section of tcapi show output into a new VoIP object. It collects the
 * port enable flag and the SIP authentication name, password, display name and display number.
 * parse fills fields by key prefix, and registerCommand files the command under
 * EG_GET_VOIPBASICENTRY0.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

/**
 * 命令
 * tcapi show VoIPBasic_Entry0
 */
/* package */ class VoipEntryCommand implements OnuCommand {

    @Override
    public <V> V parse(String str) throws ParseException {
        VoIP voIP = new VoIP();
        // Empty or null output throws ParseException. Otherwise a VoIP is always returned, and
        // fields for missing keys are left unset by this method.
        if (TextUtils.isEmpty(str)) {
            throw new ParseException("命令没有返回", 0);
        }
        final String[] lines = str.split("\r\n");
        for (String line : lines) {
            if (!TextUtils.isEmpty(line)) {
                // Keys are matched with startsWith on the untrimmed line, so an indented line is
                // ignored.
                if (line.startsWith("Enable=")) {
                    // The port counts as enabled only when the value is "Yes" in any case, such as
                    // "yes" or "YES". "No", an empty value or anything else yields false.
                    voIP.setVoIPBasicPortEnable("Yes".equalsIgnoreCase(ParseUtil.splitValueOrEmpty(line, "=")));
                } else if (line.startsWith("SIPAuthenticationName=")) {
                    voIP.setVoIPBasicSIPAuthenticationName(ParseUtil.splitValueOrEmpty(line, "="));
                } else if (line.startsWith("SIPPassword=")) {
                    voIP.setVoIPBasicSIPPassword(ParseUtil.splitValueOrEmpty(line, "="));
                } else if (line.startsWith("SIPDisplayName=")) {
                    voIP.setVoIPBasicSIPDisplayName(ParseUtil.splitValueOrEmpty(line, "="));
                } else if (line.startsWith("SIPDisplayNumber=")) {
                    voIP.setVoIPBasicSIPDisplayNumber(ParseUtil.splitValueOrEmpty(line, "="));
                }
            }
        }
        return (V) voIP;
    }

    @Override
    public String buildCommand(Object... objects) {
        return "tcapi show VoIPBasic_Entry0";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (null != onuModuleManager) {
            final OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.EG_GET_VOIPBASICENTRY0.ordinal();
            onuDefaults.name = CommandId.EG_GET_VOIPBASICENTRY0.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 1000 * 17;
            onuDefaults.config = this;
            onuModuleManager.addItem(onuDefaults);
        }
    }
}
