/*
 * Parses the reply of "wan show" into Wan objects that carry only a name and an interface name. A
 * word containing "_" starts a new Wan, and a later word on the same line that mentions epon, veip
 * or ppp becomes its interface. registerCommand files the command under EG_GET_WAN_NAME with a
 * timeout of 30000.
 */
package app.onu.command2;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.Wan;

import app.onu.command2.CommandRequest;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

class GetWanNameCommand implements OnuCommand {
    @Override
    public synchronized <V> V parse(String in) throws ParseException {
        if (TextUtils.isEmpty(in)) throw new ParseException("\u547d\u4ee4\u6ca1\u6709\u8fd4\u56de", 0);
        // A reply containing "lock" or "9809" yields null rather than a list, so callers have to
        // tell null apart from an empty list.
        if (in.contains("lock") || in.contains("9809")) return null;

        ArrayList<Wan> wanList = new ArrayList<>();
        Wan wan = null;
        for (String line : in.split("\r\n")) {
            // Only lines with an underscore are split into words; other lines are skipped.
            if (!TextUtils.isEmpty(line) && line.contains("_")) {
                for (String word : line.split(" ")) {
                    if (!TextUtils.isEmpty(word)) {
                        if (word.contains("_")) {
                            wan = new Wan();
                            // Locale.ENGLISH keeps upper-casing independent of the device locale.
                            // For example, "voip_2" becomes "VOIP_2" and then "VOICE_2", and a
                            // following word "veip0.1" becomes its interface name.
                            String name = word.trim().toUpperCase(Locale.ENGLISH).replace("VOIP", "VOICE");
                            wan.setName(name);
                            wanList.add(wan);
                            continue;
                        } else if (word.contains("epon") || word.contains("veip") || word.contains("ppp")) {
                            wan.setInterfaceName(word.trim());
                            // The break stops the line at its first interface word, so any later
                            // words on that line are ignored.
                            break;
                        }
                    }
                }
            }
        }
        return (V) wanList;
    }

    @Override
    public String buildCommand(Object... objs) {
        return "wan show";
    }

    @Override
    public void registerCommand(OnuModuleManager mng) {
        if (mng != null) {
            CommandRequest request = new CommandRequest();
            request.id = CommandCode.EG_GET_WAN_NAME.ordinal();
            request.name = CommandCode.EG_GET_WAN_NAME.toString();
            request.ponMask = 196608;
            request.timeout = 30000;
            request.config = this;
            mng.addItem(request);
        }
    }
}
