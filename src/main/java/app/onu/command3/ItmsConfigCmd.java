/*
 * Reads the CWMP settings shown by "tcapi show Cwmp" into a Tr069Config. parse walks the
 * CRLF-separated reply and passes the ACS URL, the ACS user and password, and the connection
 * request user and password to their setters. Blank and unknown lines are skipped. registerCommand
 * files a DefaultResultCommand entry that points back here.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import com.ralvivan.support.openapi.onu.bean.Tr069Config;

import java.text.ParseException;

class ItmsConfigCmd implements OnuCommand {
    @Override
    public <V> V parse(String response) throws ParseException {
        Tr069Config config = new Tr069Config();
        if (TextUtils.isEmpty(response)) {
            // A null or empty reply throws ParseException, so callers never get a Tr069Config
            // built from nothing.
            throw new ParseException("命令没有返回", 0);
        }

        String[] lines = response.split("\r\n");
        for (String sLine : lines) {
            if (TextUtils.isEmpty(sLine)) {
                continue;
            }

            // Matching includes the = and is case-sensitive, so acsUserName= and conReqUserName=
            // never enter each other's branch; a key that appears twice keeps its last value.
            if (sLine.contains("acsUrl=")) {
                config.setUrl(ParseUtil.splitValueOrEmpty(sLine, "="));
            } else if (sLine.contains("acsUserName=")) {
                config.setAcsUser(ParseUtil.splitValueOrEmpty(sLine, "="));
            } else if (sLine.contains("acsPassword=")) {
                config.setAcsPassword(ParseUtil.splitValueOrEmpty(sLine, "="));
            } else if (sLine.contains("conReqUserName=")) {
                config.setRequestUser(ParseUtil.splitValueOrEmpty(sLine, "="));
            } else if (sLine.contains("conReqPassword=")) {
                config.setRequestPassword(ParseUtil.splitValueOrEmpty(sLine, "="));
            }
        }
        // Settings absent from the reply stay at whatever Tr069Config starts with.
        return (V) config;
    }

    @Override
    public String buildCommand(Object... params) {
        return "tcapi show Cwmp";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new DefaultResultCommand();
            item.id = CommandId.EG_GET_ITMSCONFIG.ordinal();
            item.name = CommandId.EG_GET_ITMSCONFIG.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.config = this;
            manager.addItem(item);
        }
    }
}
