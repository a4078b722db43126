package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * 配置GPON的密码
 */
class CmccGponPasswordCommand implements OnuCommand {
    @Override
    public <V> V parse(String orginResult) throws ParseException {
        return (V) CommandUtils.parseHashPrompt(orginResult);
    }

    @Override
    public String buildCommand(Object... params) {
        Object[] objs = ParseUtil.requireMinArgs(1, params);
        // The value is named a loid here but is sent as the GPON_ONU Password.
        String db_loid = (String) objs[0];
        // A null or empty value is rejected rather than sent.
        if (TextUtils.isEmpty(db_loid)) {
            throw new RuntimeException("没有找到设置的loid参数值");
        }

        return String.format("tcapi set GPON_ONU Password %s", quoteArg(db_loid));
    }

    /**
     * For example, pa'ss becomes 'pa'\''ss', so the device shell sees the original text as one
     * argument.
     */
    private static String quoteArg(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        // A null manager registers nothing and raises no error.
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_SET_CMCC_GPON_ONU_PASSWORD.ordinal();
            onuDefaults.name = CommandId.EG_SET_CMCC_GPON_ONU_PASSWORD.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
