/*
 * Builds a command that sets the LOID password for the current PON type and reads the reply with
 * TcapiResultParser.parseHashResult. It registers under CommandId.EG_SET_XPON_LOID_AUTH_INFO_PWD.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import onu.device.OnuState;
import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

class SetLoidPwdCmd implements OnuCommand {

    @Override
    public <V> V parse(String cmdReadLine) throws ParseException {
        return TcapiResultParser.parseHashResult(cmdReadLine);
    }

    @Override
    public String buildCommand(Object... param) {
        // Only the first argument is used, and it must be a String. A null or empty value raises
        // RuntimeException.
        String loid = (String) ParseUtil.requireMinArgs(1, param)[0];
        if (!TextUtils.isEmpty(loid)) {
            // The PON type is read from OnuState when the command is built. EPON gives
            // "eponloidpwd" and every other type gives "gponloidpwd".
            String ponName = OnuState.getInstance().getPonType() == OnuConst.PonType.EPON ? "epon" : "gpon";
            // The value is single-quoted, with each inner quote rewritten as '\'', so a'b becomes
            // 'a'\''b'.
            return String.format("prolinecmd %sloidpwd set '%s'", ponName, loid.replace("'", "'\\''"));
        } else {
            throw new RuntimeException("没有找到设置的loid参数值");
        }
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.EG_SET_XPON_LOID_AUTH_INFO_PWD.ordinal();
            onuDefaults.name = CommandId.EG_SET_XPON_LOID_AUTH_INFO_PWD.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            onuModuleManager.addItem(onuDefaults);
        }
    }
}
