/*
 * Collects WAN names and interface names from the "wan show" table. parse reads the CRLF lines
 * and, within each line holding an underscore, splits on spaces. An underscore token starts a new
 * Wan named after it, and a following epon, veip or ppp token becomes that Wan's interface name.
 * registerCommand files the command under EG_GET_WAN_NAME with timeout 30000.
 */
package app.onu.command;

import android.text.TextUtils;

import app.device.pon.onu.core.command.BaseCommandRequest;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class GetWanNameCommand implements OnuCommand {
    @Override
    public synchronized <V> V parse(String rawString) throws ParseException {
        if (TextUtils.isEmpty(rawString)) {
            throw new ParseException("\u547d\u4ee4\u6ca1\u6709\u8fd4\u56de", 0);
        }
        // A reply containing "lock" or "9809" anywhere returns null rather than an empty list, so
        // callers must handle both outcomes.
        if (rawString.contains("lock") || rawString.contains("9809")) {

            return null;
        }
        List<Wan> wanList = new ArrayList<>();
        String[] infos = rawString.split("\r\n");
        Wan wan = null;
        for (String line : infos) {
            if (!TextUtils.isEmpty(line)) {
                // Lines without an underscore, such as headers, are skipped entirely.
                if (line.contains("_")) {
                    // Splitting on single spaces leaves empty tokens wherever spaces run together,
                    // and the isEmpty check drops them.
                    String[] subInfos = line.split(" ");
                    for (String sub : subInfos) {
                        if (!TextUtils.isEmpty(sub)) {
                            if (sub.contains("_")) {
                                wan = new Wan();
                                // Upper-casing with Locale.ENGLISH keeps the result independent of
                                // the device locale. For example, "2_voip_r_vid_46" becomes
                                // "2_VOICE_R_VID_46".
                                wan.setName(sub.trim().toUpperCase(Locale.ENGLISH).replace("VOIP", "VOICE"));
                                wanList.add(wan);
                            } else if (sub.contains("epon") || sub.contains("veip") || sub.contains("ppp")) {
                                wan.setInterfaceName(sub.trim());
                                // break stops scanning the line after the first interface token,
                                // so later tokens on that line are ignored.
                                break;
                            }
                        }
                    }
                }
            }
        }
        return (V) wanList;
    }

    @Override
    public String buildCommand(Object... args) {
        return "wan show";
    }

    @Override
    public void registerCommand(OnuModuleManager moduleCommonManager) {
        if (moduleCommonManager == null) return;

        int key = CommandId.EG_GET_WAN_NAME.ordinal();
        BaseCommandRequest request = new CommandRequest();
        request.name = CommandId.EG_GET_WAN_NAME.toString();
        request.id = key;
        request.ponMask = 0x30000;
        request.timeout = 30000;
        request.config = this;
        moduleCommonManager.addItem(request);
    }
}
