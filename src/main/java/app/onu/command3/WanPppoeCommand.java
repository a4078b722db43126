/*
 * Changes the PPPoE user name and password of a WAN interface. buildCommand reads them from a Wan
 * bean. parse turns the boolean from TcapiResultParser.parseHashResult into a Wan.ErrorNO code.
 * registerCommand files it under EG_MODIFY_PPPOE_WAN.
 */
package app.onu.command3;

import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;
import java.util.Locale;

class WanPppoeCommand implements app.onu.acs.config.OnuCommand {
    @Override
    public <V> V parse(String sourceString) throws ParseException {
        // The parser's result is taken as a boolean and mapped to SUCCESS when true and FAIL when
        // false.
        boolean result = TcapiResultParser.parseHashResult(sourceString);
        if (result)
            return (V) Wan.ErrorNO.SUCCESS;
        else
            return (V) Wan.ErrorNO.FAIL;
    }

    @Override
    public String buildCommand(Object... params) {
        // The first argument must be a Wan; any other type fails the cast with ClassCastException.
        Wan wan = (Wan) ParseUtil.requireMinArgs(
                1,
                params
        )[0];
        String index = wan.getIndex();

        Wan.PPPoE pppoe = null;
        String username = null, password = null;

        // Only a WAN whose net model is PPPOE gets a real command; the interface index, user and
        // password are each shell-quoted.
        if (wan.getNetModel() == Wan.NetModel.PPPOE) {
            pppoe = wan.getPppoe();
            username = pppoe.getUser();
            password = pppoe.getPassword();
            return String.format(Locale.ENGLISH,
                    "prolinecmd wanchange ifindex %s username %s password %s",
                    shellQuote(index), shellQuote(username), shellQuote(password));
        } else {
            // Any other net model yields a bare newline instead of a command.
            return "\n";
        }
    }

    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        if (moduleManager == null)
            return;
        OnuDefaults defaults = new DefaultResultCommand();
        defaults.id = CommandId.EG_MODIFY_PPPOE_WAN.ordinal();
        defaults.name = CommandId.EG_MODIFY_PPPOE_WAN.toString();
        defaults.ponMask = 196608;
        defaults.timeout = 17000;
        defaults.config = this;
        moduleManager.addItem(defaults);
    }

    /**
     * Single-quote wrapping with each ' replaced by '\'', e.g. p'w becomes 'p'\''w'.
     */
    private static String shellQuote(Object value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

}
