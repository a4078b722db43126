/*
 * Reads the AllocId of one T-CONT through "mdm getpv" on the G.984.4 TCont.<n>.AllocId path.
 * buildCommand takes the T-CONT number from its first argument, and parse returns the number from
 * the first "Param value" line as a String. registerCommand files this object under
 * G_GET_PON_TCONT_ALLOCID with the G_ mask, and sets no timeout.
 */
package app.onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;
import java.util.Locale;

/**
 * @ClassName TcontAllocIdCommand
 * @Description 获取对应的TCONT的AllocId(属于PON配置节点相关命令)
 */
class TcontAllocIdCommand implements OnuCommand {

    @Override
    public <V> V parse(String message) throws ParseException {
        int allocId = 0;
        if (TextUtils.isEmpty(message)) {
            throw new ParseException("\u547d\u4ee4\u6ca1\u6709\u8fd4\u56de", 0);
        } else {
            for (String str : message.split("\r\n")) {
                if (!TextUtils.isEmpty(str)) {
                    str = str.trim();
                    // Lines are trimmed before matching, and the loop breaks at the first "Param
                    // value" line even when its value is unusable, so later lines are never read.
                    if (!TextUtils.isEmpty(str) && str.contains("Param value")) {
                        String value = ParseUtil.splitValueOrEmpty(str, "=");
                        if (!TextUtils.isEmpty(value)) {
                            value = value.trim();
                            // A value that isDigits rejects leaves allocId at 0. A reply with no
                            // usable value and one reporting 0 therefore both give "0".
                            if (!TextUtils.isEmpty(value) && ParseUtil.isDigits(value)) {
                                allocId = Integer.parseInt(value);
                            }
                        }
                        break;
                    }
                }
            }
        }
        return (V) String.valueOf(allocId);
    }

    @Override
    public String buildCommand(Object... objs) {
        String command;
        Object obj = ParseUtil.requireMinArgs(1, objs)[0];
        // The first argument must be a String for this cast.
        String tcontStr = ParseUtil.extractFirstNumber((String) obj);

        if (!TextUtils.isEmpty(tcontStr)) {
            int tcontId = Integer.parseInt(tcontStr);
            command = String.format(Locale.ENGLISH, "mdm getpv InternetGatewayDevice.X_ITU_T_ORG.G_984_4.AniManagement.TCont.%d.AllocId", tcontId);
        } else {
            // When no number comes out of the first argument, a bare carriage return is sent in
            // place of a getpv query.
            command = "\r";
        }
        return command;
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults item = new ShellCommandItem();
            item.id = CommandId.G_GET_PON_TCONT_ALLOCID.ordinal();
            item.name = CommandId.G_GET_PON_TCONT_ALLOCID.toString();
            item.ponMask = 65536;
            item.command = this;
            onuModuleManager.addItem(item);
        }
    }
}
