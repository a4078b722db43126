/*
 * Sends "prolinecmd wanactive ifindex" for a Wan's index and turns the reply into a Wan.ErrorNO.
 * registerCommand links this object to a DefaultResultCommand entry under the id set there, so the
 * manager can call buildCommand and parse.
 */
package app.onu.command3;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

class SetWanActiveCmd implements OnuCommand {

    @Override
    public <V> V parse(String response) throws ParseException {
        // The parser's result is cast to Boolean; true maps to SUCCESS and false to FAIL.
        boolean isRipple = (Boolean) TcapiResultParser.parseHashResult(response);
        return (V) (isRipple ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL);
    }

    @Override
    public String buildCommand(Object... params) {
        Object[] args = ParseUtil.requireMinArgs(1, params);
        // The first argument must be a Wan, and a null one raises IllegalStateException.
        Wan wan = (Wan) args[0];
        if (wan == null) throw new IllegalStateException();
        // The index is converted with String.valueOf and single-quoted so it reaches the shell as
        // one word.
        return String.format("prolinecmd wanactive ifindex %s", shellQuote(String.valueOf(wan.getIndex())));
    }

    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new DefaultResultCommand();
            item.id = CommandId.EG_SET_LANMODE.ordinal();
            item.name = CommandId.EG_SET_LANMODE.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.config = this;
            manager.addItem(item);
        }
    }
}
