/*
 * Sends "prolinecmd manufacturerOUI set" with a quoted OUI and checks the reply with
 * TcapiResultParser. registerCommand must add the item before the manager can call buildCommand
 * and parse on this object.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

class SetManufacturerOuiCmd implements OnuCommand {

    @Override
    public <V> V parse(String response) throws ParseException {
        // Here an empty reply is a ParseException instead of going straight to the parser.
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        return TcapiResultParser.parseHashResult(response);
    }

    @Override
    public String buildCommand(Object... params) {
        // Reads the first argument directly and casts it to String; a null or empty value is
        // rejected with a RuntimeException.
        String manufacturerOUI = (String) params[0];
        if (TextUtils.isEmpty(manufacturerOUI)) {
            throw new RuntimeException("manufacturerOUI prefix");
        }
        return String.format("prolinecmd manufacturerOUI set %s", shellQuote(manufacturerOUI));
    }

    /**
     * Single-quotes the value and rewrites each ' as '\'' so a value such as 00'1 reaches the
     * shell as one literal word.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new DefaultResultCommand();
            item.id = CommandId.EG_SET_CPE_MANUFACTUREROUI.ordinal();
            item.name = CommandId.EG_SET_CPE_MANUFACTUREROUI.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.config = this;
            manager.addItem(item);
        }
    }
}
