/*
 * Writes PhysicalTermID of VoIPH248_Entry0 from a VoIP bean via tcapi and parses the reply with
 * TcapiResultParser. registerCommand adds an entry whose config is this object, which lets the
 * manager call buildCommand and parse.
 */
package app.onu.command3;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

class SetPhysicalTermIdCmd implements OnuCommand {
    @Override
    public <V> V parse(String response) throws ParseException {
        return TcapiResultParser.parseHashResult(response);
    }

    @Override
    public String buildCommand(Object... params) {
        Object[] args = ParseUtil.requireMinArgs(1, params);
        // A null VoIP raises IllegalStateException before the command is formatted.
        VoIP voipInfo = (VoIP) args[0];
        if (voipInfo == null) throw new IllegalStateException();
        // The ID is turned into text with String.valueOf and then quoted, so spaces or quotes in
        // it cannot split the shell command.
        return String.format("tcapi set VoIPH248_Entry0 PhysicalTermID %s",
                shellQuote(String.valueOf(voipInfo.getVoIPH248PhysicalTermID())));
    }

    /**
     * Each ' becomes '\'' inside the surrounding single quotes, so A'B becomes 'A'\''B'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new DefaultResultCommand();
            item.id = CommandId.EG_SET_VOIDH248_PHYSICALTERMID.ordinal();
            item.name = CommandId.EG_SET_VOIDH248_PHYSICALTERMID.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.config = this;
            manager.addItem(item);
        }
    }
}
