/*
 * Reports whether the optical link is up. It runs the tcapi XPON status query and scans the reply
 * for LinkSta lines, returning a Boolean. registerCommand files it under EG_GET_OPTICAL_STATE.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * 接口作用：查看光模块的工作状态
 * LinkSta的值含0时返回false，否则返回true
 */
class OpticalStateCommand implements app.onu.acs.config.OnuCommand {

    @Override
    public String buildCommand(Object... objects) {
        return "tcapi show XPON";
    }

    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        if (moduleManager == null)
            return;
        OnuDefaults defaults = new DefaultResultCommand();
        defaults.id = CommandId.EG_GET_OPTICAL_STATE.ordinal();
        defaults.name = CommandId.EG_GET_OPTICAL_STATE.toString();
        defaults.ponMask = 196608;
        defaults.timeout = 17000;
        defaults.config = this;
        moduleManager.addItem(defaults);
    }

    @Override
    public <V> V parse(String sourceString) throws ParseException {
        // An empty reply is an error rather than a false result.
        if(TextUtils.isEmpty(sourceString)){
            throw new ParseException("命令没有返回",0);
        }
        String[] split = sourceString.split("\r\n");
        // Starts as true, so a reply with no LinkSta line, or none holding a number, yields true.
        boolean useFul = true;
        String key = "LinkSta";
        for (String line : split) {
            if (TextUtils.isEmpty(line)) {
                continue;
            }
            if (line.contains(key)) {
                // Only the first number on the line is inspected, and lines with no number are
                // skipped.
                String number = ParseUtil.extractFirstNumber(line);
                if (TextUtils.isEmpty(number))
                    continue;
                // A '0' in that number ends the scan with false, e.g. "LinkSta: 0" gives false
                // while "LinkSta: 1" keeps scanning.
                if (number.contains("0")) {
                    useFul = false;
                    break;
                }
            }
        }
        return (V) (useFul?Boolean.TRUE:Boolean.FALSE);
    }
}
