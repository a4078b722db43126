/*
 * Turns WPS on or off with prolinecmd wpsenable, taking a Boolean as the first argument. parse
 * treats an empty reply as failure and otherwise uses TcapiResultParser.parseHashResult.
 * registerCommand files it under EG_WLAN_WPS_ENABLE_SET.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;
import java.util.Locale;

/**
 * wps设置WPS启用或禁用
 */
public final class WpsEnableCommand implements OnuCommand {

    /**
     * buildCommand 构造参数
     * 运行的命令需要根据不同的参数进行一定的变化
     */
    @Override
    public String buildCommand(Object... configs) {
        // The argument must be a Boolean; null fails when unboxed with NullPointerException, true
        // becomes "1" and false "0".
        Boolean config = (Boolean) ParseUtil.requireMinArgs(1, configs)[0];
        String paramString=config?"1":"0";
        return String.format(Locale.ENGLISH, "prolinecmd wpsenable set %s",paramString);
    }


    @Override
    public <V> V parse(String sourceString) throws ParseException {
        // An empty reply gives the result of ParseUtil.getFalse without reaching the parser.
        if (TextUtils.isEmpty(sourceString)) {
            return ParseUtil.getFalse();
        } else {
            return TcapiResultParser.parseHashResult(sourceString);
        }
    }


    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        if (moduleManager == null)
            return;
        // Same ponMask and timeout as the other commands in this package; the entry carries this
        // object as config.
        OnuDefaults defaults = new DefaultResultCommand();
        defaults.id = CommandId.EG_WLAN_WPS_ENABLE_SET.ordinal();
        defaults.name = CommandId.EG_WLAN_WPS_ENABLE_SET.toString();
        defaults.ponMask = 196608;
        defaults.timeout = 17000;
        defaults.config = this;
        moduleManager.addItem(defaults);
    }
}
