/*
 * Builds the shell command that sets the LOID password for the current PON type, and reports
 * whether the ONU shell accepted it. parse hands the raw output to CommandUtils.parseHashPrompt.
 */
package app.onu.cmd;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import onu.device.OnuState;

class LoidPwdCommand implements OnuCommand {
    @Override
    public <V> V parse(String rawShellResult) throws ParseException {
        return CommandUtils.parseHashPrompt(rawShellResult);
    }

    @Override
    public String buildCommand(Object... params) {
        // The first argument must be the LOID text. TextUtils.isEmpty treats null as empty, so a
        // null or empty value throws before any command is built.
        String loid = (String) ParseUtil.requireMinArgs(1, params)[0];
        if (TextUtils.isEmpty(loid)) {
            throw new RuntimeException("没有找到设置的loid参数值");
        } else {
            String xpon = OnuState.getInstance().getPonType() == OnuConst.PonType.EPON ? "epon" : "gpon";
            // %sloidpwd fuses the prefix into one word. Example: loid abc on a GPON unit gives
            // prolinecmd gponloidpwd set 'abc'.
            return String.format("prolinecmd %sloidpwd set %s", xpon, shellQuote(loid));
        }
    }

    /**
     * Wraps the value in single quotes for the shell and rewrites each ' as '\''. Example: O'k
     * becomes 'O'\''k'. A null value becomes the text 'null'.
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
        commandConfiguration.id = CommandId.EG_SET_XPON_LOID_AUTH_INFO_PWD.ordinal();
        commandConfiguration.name = CommandId.EG_SET_XPON_LOID_AUTH_INFO_PWD.toString();
        commandConfiguration.ponMask = 196608;
        commandConfiguration.timeout = 17000;
        commandConfiguration.config = this;
        onuCommandManager.addItem(commandConfiguration);
    }

}
