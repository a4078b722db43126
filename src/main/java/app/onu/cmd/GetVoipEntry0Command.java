/*
 * Reads the PhysicalTermID field of the VoIPH248_Entry0 record into a VoIP bean. buildCommand
 * returns a fixed tcapi query and parse extracts the field. registerCommand adds an entry under
 * EG_GET_VOIPH248_ENTRY0 pointing back to this object.
 */
package app.onu.cmd;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class GetVoipEntry0Command implements OnuCommand {
    /**
     * Empty or null output throws ParseException at offset 0. Non-empty output without a
     * PhysicalTermID= line still returns a VoIP with nothing set.
     */
    @Override
    public <V> V parse(String output) throws ParseException {
        VoIP voIP = new VoIP();
        if (TextUtils.isEmpty(output)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] lines = output.split("\r\n");
        for (String line : lines) {
            if (TextUtils.isEmpty(line)) continue;
            // The key must start the line, with no leading spaces. The break means only the first
            // matching line is used.
            if (line.startsWith("PhysicalTermID=")) {
                voIP.setVoIPH248PhysicalTermID(ParseUtil.splitValueOrEmpty(line, "="));
                break;
            }
        }
        return (V) voIP;
    }

    @Override
    public String buildCommand(Object... params) {
        return "tcapi show VoIPH248_Entry0";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            //获取H248信息VoIPH248_Entry0
            OnuDefaults getVoipH248Entry0 = new ResultMessages();
            getVoipH248Entry0.id = CommandId.EG_GET_VOIPH248_ENTRY0.ordinal();
            getVoipH248Entry0.name = CommandId.EG_GET_VOIPH248_ENTRY0.toString();
            getVoipH248Entry0.ponMask = 196608;
            getVoipH248Entry0.timeout = 17000;
            getVoipH248Entry0.config = this;
            manager.addItem(getVoipH248Entry0);
        }
    }
}
