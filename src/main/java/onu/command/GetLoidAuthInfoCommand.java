/*
 * Reads the LOID and its password: buildCommand returns a fixed getloidinfo console command, parse
 * picks the two labelled values out of the reply into a LoidAuthInfo, and registerCommand files
 * this object under EG_GET_LOID_AUTH_INFO.
 */
package onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuDefaults;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

import java.text.ParseException;

/**
 * 获取loid及密码
 */

class GetLoidAuthInfoCommand implements OnuCommand {

    @Override
    public <V> V parse(String result) throws ParseException {
        LoidAuthInfo loidAuthInfo = new LoidAuthInfo();
        String loid = null;
        String pwd = null;
        if (TextUtils.isEmpty(result)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] allData = result.split("\r\n");
        for (String str : allData) {
            // Scanning stops at the password line, so a LOID line after it is ignored, while a
            // second LOID line before it replaces the first.
            if (str.contains("Onu Loid:")) {
                loid = ParseUtil.splitValueOrEmpty(str, ":");
            } else if (str.contains("Onu LoidPwd:")) {
                pwd = ParseUtil.splitValueOrEmpty(str, ":");
                break;
            }
        }
        // A field stays null when its label never appears in the reply; values that were found are
        // trimmed only when non-empty.
        if (!TextUtils.isEmpty(loid)) {
            loid = loid.trim();
        }
        if (!TextUtils.isEmpty(pwd)) {
            pwd = pwd.trim();
        }
        loidAuthInfo.setLoid(loid);
        loidAuthInfo.setPassword(pwd);
        return (V) loidAuthInfo;
    }

    @Override
    public String buildCommand(Object... params) {
        return "sendcmd 71 pondbg getloidinfo";
    }

    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        OnuDefaults entity = new ConsoleCommandRequest();
        entity.id = OnuCommandType.EG_GET_LOID_AUTH_INFO.ordinal();
        entity.name = OnuCommandType.EG_GET_LOID_AUTH_INFO.toString();
        entity.ponMask = 196608;
        entity.config = this;
        moduleManager.addItem(entity);
    }
}
