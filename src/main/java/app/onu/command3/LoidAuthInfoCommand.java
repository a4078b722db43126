/*
 * Reads LOID authentication settings from the device and returns them as a LoidAuthInfo.
 * buildCommand picks the EPON or GPON table from the PON type held by the OnuState singleton at
 * call time, and parse fills the bean from the key=value lines of the reply.
 */
package app.onu.command3;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import onu.device.OnuState;

import java.text.ParseException;

class LoidAuthInfoCommand implements OnuCommand {
    @Override
    public <V> V parse(String result) throws ParseException {
        LoidAuthInfo loidAuthInfo = new LoidAuthInfo();
        // A null or empty reply is an error rather than an empty bean.
        if (TextUtils.isEmpty(result)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] lines = result.split("\r\n");
        if (lines.length > 0) {
            for (final String line : lines) {
                // "LOID=" is not a substring of "LOID0=", so both spellings are tested. When
                // several matching lines appear, the last one overwrites earlier values, and a
                // missing key leaves that field as the new bean holds it.
                if (line.contains("LOID=") || line.contains("LOID0=")) {
                    loidAuthInfo.setLoid(ParseUtil.splitValueOrEmpty(line, "="));
                } else if (line.contains("Password=") || line.contains("Password0=")) {
                    loidAuthInfo.setPassword(ParseUtil.splitValueOrEmpty(line, "="));
                }
            }
        }
        return (V) loidAuthInfo;
    }

    @Override
    public String buildCommand(Object... args) {
        // Any PON type other than EPON, null included, yields "tcapi show GPON_LOIDAuth".
        return String.format("tcapi show %s_LOIDAuth", OnuState.getInstance().getPonType() == OnuConst.PonType.EPON
                ? "EPON" : "GPON");
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new DefaultResultCommand();

            OnuDefaults defaults = item;
            defaults.id = CommandId.EG_GET_XPON_LOID_AUTH_INFO.ordinal();
            defaults.name = CommandId.EG_GET_XPON_LOID_AUTH_INFO.toString();
            defaults.ponMask = 0x30000;
            defaults.timeout = 17000;
            defaults.timeout = 17000;
            defaults.config = this;

            manager.addItem(defaults);
        }
    }
}
