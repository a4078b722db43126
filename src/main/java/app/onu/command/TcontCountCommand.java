/*
 * Reads the total T-CONT count through "mdm getpv" on AniG.1.TotalTcontNumber. parse returns the
 * number from the first "Param value" line as a String, or "0" when that value is empty or fails
 * isDigits. An empty reply throws ParseException. registerCommand files this object under
 * G_GET_PON_TCONT_COUNT with the G_ mask and no timeout.
 */
package app.onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * @ClassName TcontCountCommand
 * @Description 获取Tcont总个数
 */
class TcontCountCommand implements OnuCommand {

    @Override
    public <V> V parse(String message) throws ParseException {
        int count = 0;

        if (TextUtils.isEmpty(message)) {
            throw new ParseException("\u547d\u4ee4\u6ca1\u6709\u8fd4\u56de", 0);
        } else {
            for (String str : message.split("\r\n")) {
                if (!TextUtils.isEmpty(str)) {
                    str = str.trim();
                    // Only the first trimmed line containing "Param value" is read; the break
                    // below stops the loop even when that value is unusable.
                    if (!TextUtils.isEmpty(str) && str.contains("Param value")) {
                        String value = ParseUtil.splitValueOrEmpty(str, "=");
                        if (!TextUtils.isEmpty(value)) {
                            value = value.trim();
                            if (!TextUtils.isEmpty(value) && ParseUtil.isDigits(value)) {
                                count = Integer.parseInt(value);
                            }
                        }
                        break;
                    }
                }
            }
        }
        // The count comes back as a String, so "Param value=4" yields "4". A reply with no such
        // line yields "0", the same as a reported zero.
        return (V) String.valueOf(count);
    }

    @Override
    public String buildCommand(Object... objs) {
        return "mdm getpv InternetGatewayDevice.X_ITU_T_ORG.G_984_4.AniManagement.AniG.1.TotalTcontNumber";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults item = new ShellCommandItem();
            item.id = CommandId.G_GET_PON_TCONT_COUNT.ordinal();
            item.name = CommandId.G_GET_PON_TCONT_COUNT.toString();
            item.ponMask = 65536;
            item.command = this;
            onuModuleManager.addItem(item);
        }
    }
}
