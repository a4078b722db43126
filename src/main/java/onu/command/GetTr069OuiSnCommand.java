/*
 * Reads the TR-069 manufacturer OUI and serial number shown by showouisn into an ItmsAuthInfo.
 * Every line is logged whole, then split at colons and matched on its key. OUI is tested before
 * SN, so a key containing both counts as OUI. A value equal to the literal text %s is ignored, and
 * that field keeps the value the new ItmsAuthInfo gave it.
 */
package onu.command;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.util.SenterLog;

import app.onu.acs.config.OnuDefaults;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

class GetTr069OuiSnCommand implements OnuCommand {
    private static final String TAG = "m";

    @Override
    public <V> V parse(String response) throws ParseException {
        ItmsAuthInfo ouiSn = new ItmsAuthInfo();
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] results = response.split("\r\n");
        if (results.length > 0) {
            String result;
            for (int i = 0, count = results.length; i < count; i++) {
                result = results[i];
                // Unlike the ACS and request parsers, this one logs every line with no filtering.
                SenterLog.info(TAG, "TR069 oui sn:" + result);
                String[] item = result.split(":");
                if (item[0].contains("OUI")) {
                    if (item.length > 1) {
                        // Backspace characters are removed from the OUI, but it is not trimmed, so
                        // surrounding spaces stay. The %s check runs after this removal.
                        String oui = item[1].replace("\b", "");
                        if (!"%s".equals(oui)) {
                            ouiSn.manufacturerOUI = oui;
                        }
                    }
                } else if (item[0].contains("SN")) {
                    if (item.length > 1) {
                        // The serial number is used as item[1] is, with no trimming and no
                        // backspace removal.
                        String sn = item[1];
                        if (!"%s".equals(sn)) {
                            ouiSn.serialNumber = sn;
                        }
                    }
                }
            }

        }

        // A reply of only line breaks returns the ItmsAuthInfo untouched.
        return (V) ouiSn;
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 othertest tr069test showouisn";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        OnuDefaults onuDefaults = new ConsoleCommandRequest();
        onuDefaults.id = OnuCommandType.EG_GET_TR069_OUISN.ordinal();
        onuDefaults.name = OnuCommandType.EG_GET_TR069_OUISN.toString();
        onuDefaults.ponMask = 0x30000;
        onuDefaults.config = this;
        onuModuleManager.addItem(onuDefaults);
    }
}
