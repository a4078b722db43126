/*
 * Builds a prolinecmd line that sets the LOID. It picks "eponloid" or "gponloid" from the PON type
 * held in the OnuState singleton at the time the command is built. The LOID comes from the first
 * argument and is wrapped in single quotes by quote. The reply goes through
 * CommandUtils.parseHashPrompt, and registerCommand adds the command under
 * EG_SET_XPON_LOID_AUTH_INFO_LOID.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import onu.device.OnuState;
import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

/**
 * SetLoidCommand
 * <p>
 * 按当前PON类型（EPON / GPON）设置LOID
 */
class SetLoidCommand implements OnuCommand {


    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String resp) throws ParseException {
        return CommandUtils.parseHashPrompt(resp);
    }

    @Override
    public String buildCommand(Object... arg) {
        // requireMinArgs checks the argument count. A null or empty LOID then aborts with
        // RuntimeException before any command text is built.
        String loid = (String) ParseUtil.requireMinArgs(1, arg)[0];
        if (TextUtils.isEmpty(loid)) {
            throw new RuntimeException("没有找到设置的loid参数值");
        } else {
            // Any PON type other than EPON, null included, selects "gpon".
            String m = OnuState.getInstance().getPonType() == OnuConst.PonType.EPON ? "epon" : "gpon";
            return String.format("prolinecmd %sloid set %s", m, quote(loid));
        }
    }

    private static String quote(String value) {
        // Each embedded single quote becomes '\'' so the value stays one quoted word. For example,
        // a'b becomes 'a'\''b'.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_SET_XPON_LOID_AUTH_INFO_LOID.ordinal();
            onuDefaults.name = CommandId.EG_SET_XPON_LOID_AUTH_INFO_LOID.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
