/*
 * Reads the GPON info dump and turns it into a GponAuthStatus holding the ONU id and registration
 * state. parse walks CRLF-separated lines in order, starts from REG_INIT, and stops at the first
 * "ONU State:" line. registerCommand files it under G_GET_GPON_REG with the 65536 PON mask, unlike
 * the 196608 mask used by most commands here.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;

import java.text.ParseException;

class GponAuthStatusCommand implements OnuCommand {

    @Override
    public <V> V parse(String res) throws ParseException {
        // Null or empty output is a ParseException at offset 0 rather than a default status.
        if (TextUtils.isEmpty(res))
            throw new ParseException("命令没有返回", 0);
        String[] lines = res.split("\r\n");
        GponAuthStatus ret = new GponAuthStatus();
        ret.setRegStatus(GponAuthStatus.RegStatus.REG_INIT);
        for (String item : lines) {
            if (TextUtils.isEmpty(item))
                continue;
            // Only "ONU ID" lines seen before the state line are read. "-1" is the fallback passed
            // to extractNumber for a line without a number.
            if (item.contains("ONU ID")) {
                String id = ParseUtil.extractNumber(item, "-1");
                ret.setPonId(id);
            } else if (item.contains("ONU State:")) {
                if (item.contains("O1")) {
                    ret.setRegStatus(GponAuthStatus.RegStatus.REG_INIT);
                } else if (item.contains("O2")) {
                    ret.setRegStatus(GponAuthStatus.RegStatus.REG_STANDBY);
                } else if (item.contains("O3")) {
                    ret.setRegStatus(GponAuthStatus.RegStatus.REG_SN);
                } else if (item.contains("O4")) {
                    ret.setRegStatus(GponAuthStatus.RegStatus.REG_RANGING);
                } else if (item.contains("O5")) {
                    ret.setRegStatus(GponAuthStatus.RegStatus.REG_OPERATION);
                } else if (item.contains("O6")) {
                    ret.setRegStatus(GponAuthStatus.RegStatus.REG_POPUP);
                } else if (item.contains("O7")) {
                    ret.setRegStatus(GponAuthStatus.RegStatus.REG_EMERGENCY_STOP);
                } else if (item.contains("O8")) {
                    ret.setRegStatus(GponAuthStatus.RegStatus.REG_INVALID_STATE);
                } else {
                    break;
                }
                break;
            }
        }
        return (V) ret;
    }

    @Override
    public String buildCommand(Object... args) {
        return "ponmgr gpon get info";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null == manager)
            return;
        OnuDefaults config = new ResultMessages();
        config.id = CommandId.G_GET_GPON_REG.ordinal();
        config.name = CommandId.G_GET_GPON_REG.toString();
        config.ponMask = 65536;
        config.timeout = 17000;
        config.config = this;
        manager.addItem(config);
    }

}
