/*
 * Reads the PhysicalTermID of VoIPH248_Entry0: buildCommand gives a tcapi show of that entry, and
 * parse returns a new VoIP bean in which it sets only that field.
 */
package app.onu.command3;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * VoipH248PhysicalTermID查询指令
 */
/*package*/
class VoipH248PhysicalTermIdQuery implements OnuCommand {

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String atOutput) throws ParseException {

        // When no PhysicalTermID line exists this bean is still returned, with that field as the
        // constructor left it.
        VoIP voIP = new VoIP();

        if (TextUtils.isEmpty(atOutput)) {
            throw new ParseException("命令没有返回", 0);
        }

        String[] ss = atOutput.split("\r\n");
        for (String s : ss) {
            if (TextUtils.isEmpty(s)) {
                continue;
            }

            // With '=' in the prefix, only a line that begins exactly with this key counts; the
            // loop stops at the first one, so a later duplicate is ignored.
            if (s.startsWith("PhysicalTermID=")) {
                voIP.setVoIPH248PhysicalTermID(ParseUtil.splitValueOrEmpty(s, "="));
                break;
            }
        }

        return (V) voIP;
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi show VoIPH248_Entry0";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.EG_GET_VOIPH248_ENTRY0.ordinal();
            onuDefaults.name = CommandId.EG_GET_VOIPH248_ENTRY0.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
