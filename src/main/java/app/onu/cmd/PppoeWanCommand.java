/*
 * Changes the PPPoE user name and password of one WAN interface. buildCommand turns a Wan bean
 * into a prolinecmd wanchange line. parse maps the hash-prompt check of the shell reply to
 * Wan.ErrorNO SUCCESS or FAIL.
 */
package app.onu.cmd;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;
import java.util.Locale;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

class PppoeWanCommand implements OnuCommand {

    @Override
    public <V> V parse(String rawShellResult) throws ParseException {
        // The if unboxes the Boolean from parseHashPrompt, so only true yields SUCCESS.
        Boolean result = CommandUtils.parseHashPrompt(rawShellResult);
        if ( result ) {
            return (V) Wan.ErrorNO.SUCCESS;
        } else {
            return (V) Wan.ErrorNO.FAIL;
        }
    }

    @Override
    public String buildCommand(Object... params) {
        Wan wan = (Wan) ParseUtil.requireMinArgs(1, params)[0];
        String wanIndex = wan.getIndex();

        // Only PPPoE WANs get a command; any other net model returns a bare newline. Example:
        // index 2, user u and password p'q give prolinecmd wanchange ifindex 2 username 'u'
        // password 'p'\''q'. The index is inserted unquoted.
        if ( wan.getNetModel() == Wan.NetModel.PPPOE ) {
            Wan.PPPoE pppoe = wan.getPppoe();
            String usr = pppoe.getUser();
            String pwd = pppoe.getPassword();
            return String.format(
                    Locale.ENGLISH,
                    "prolinecmd wanchange ifindex %s username %s password %s",
                    wanIndex,
                    shellQuote(usr),
                    shellQuote(pwd));
        } else {
            return "\n";
        }
    }

    /**
     * Single-quotes the value for the shell, turning each ' into '\''.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager onuCommandManager) {
        if (null == onuCommandManager) {
            return;
        }
        OnuDefaults commandConfiguration = new ResultMessages();
        commandConfiguration.id = CommandId.EG_MODIFY_PPPOE_WAN.ordinal();
        commandConfiguration.name = CommandId.EG_MODIFY_PPPOE_WAN.toString();
        commandConfiguration.ponMask = 196608;
        commandConfiguration.timeout = 17000;
        commandConfiguration.config = this;
        onuCommandManager.addItem(commandConfiguration);
    }

}
