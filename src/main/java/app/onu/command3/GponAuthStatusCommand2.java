/*
 * Reads the GPON registration state from the ponmgr info output into a GponAuthStatus holding the
 * ONU id and an O1–O8 state. parse fills one fresh object per call. registerCommand files the
 * command under G_GET_GPON_REG with ponMask 65536, the same mask as the password and serial-number
 * reads.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;

import java.text.ParseException;

/**
 * 命令
 * ponmgr gpon get info
 */
/* package */ class GponAuthStatusCommand2 implements OnuCommand {

    @Override
    public <V> V parse(String str) throws ParseException {
        // Only empty or null output throws. Output that lacks the expected lines still returns an
        // object left at REG_INIT.
        if (TextUtils.isEmpty(str)) {
            throw new ParseException("命令没有返回", 0);
        }
        final String[] lines = str.split("\r\n");
        GponAuthStatus gponAuthStatus = new GponAuthStatus();
        gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_INIT);
        for (String line : lines) {
            if (!TextUtils.isEmpty(line)) {
                // The ID check comes first, so a line containing both "ONU ID" and "ONU State:" is
                // read only as an id. extractNumber is passed "-1" as its second argument.
                if (line.contains("ONU ID")) {
                    gponAuthStatus.setPonId(ParseUtil.extractNumber(line, "-1"));
                } else if (line.contains("ONU State:")) {
                    // States are tested from O1 up to O8 with contains, and the first hit wins:
                    // "ONU State: O5" gives REG_OPERATION. An unrecognised state breaks out of the
                    // loop and returns REG_INIT.
                    if (line.contains("O1")) {
                        gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_INIT);
                    } else if (line.contains("O2")) {
                        gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_STANDBY);
                    } else if (line.contains("O3")) {
                        gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_SN);
                    } else if (line.contains("O4")) {
                        gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_RANGING);
                    } else if (line.contains("O5")) {
                        gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_OPERATION);
                    } else if (line.contains("O6")) {
                        gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_POPUP);
                    } else if (line.contains("O7")) {
                        gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_EMERGENCY_STOP);
                    } else if (line.contains("O8")) {
                        gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_INVALID_STATE);
                    } else {
                        break;
                    }
                    // Returning here means any "ONU ID" line after the state line is never read.
                    return (V) gponAuthStatus;
                }
            }
        }
        return (V) gponAuthStatus;
    }

    @Override
    public String buildCommand(Object... objects) {
        return "ponmgr gpon get info";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (null != onuModuleManager) {
            final OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.G_GET_GPON_REG.ordinal();
            onuDefaults.name = CommandId.G_GET_GPON_REG.toString();
            onuDefaults.ponMask = 65536;
            onuDefaults.timeout = 1000 * 17;
            onuDefaults.config = this;
            onuModuleManager.addItem(onuDefaults);
        }
    }
}
