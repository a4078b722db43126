/*
 * Builds the console command that writes the LOID, checks the reply for success, and registers
 * itself with an OnuModuleManager under the EG_SET_LOID type.
 */
package onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;
import java.util.regex.Pattern;

class SetLoidCommand implements OnuCommand {
    /**
     * Matches whitespace, control characters and any of ; & | ` $ < > ( ) \ ' " anywhere in the
     * LOID, because the value is formatted straight into the command line.
     */
    private static final Pattern SHELL_SPECIAL_CHARS = Pattern.compile("[\\s\\p{Cntrl};&|`$<>()\\\\'\"]");
    @Override
    public <V> V parse(String origin) throws ParseException {
        // The reply is judged by ResponseParser's success check, and OnuAdapter casts the result
        // to boolean.
        return ResponseParser.parseSuccessResponse(origin);
    }

    @Override
    public String buildCommand(Object... args) {
        String loid = (String) ParseUtil.requireMinArgs(1, args)[0];
        // An empty or null loid is rejected before the character check runs.
        if (TextUtils.isEmpty(loid)) {
            throw new RuntimeException("没有找到设置的loid参数值");
        }
        if (SHELL_SPECIAL_CHARS.matcher(loid).find()) {
            throw new RuntimeException("loid参数值包含非法字符");
        }
        return String.format("sendcmd 71 pondbg setloid %s", loid);
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        OnuDefaults item = new ConsoleCommandRequest();
        // The command type's ordinal goes into id; OnuAdapter passes this same ordinal to
        // findItem.
        item.id = OnuCommandType.EG_SET_LOID.ordinal();
        item.name = OnuCommandType.EG_SET_LOID.toString();
        item.ponMask = 196608;
        item.timeout = 17000;
        item.config = this;
        manager.addItem(item);
    }

}
