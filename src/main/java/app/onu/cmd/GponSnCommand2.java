package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

/**
 * 配置GPON的SN
 */
class GponSnCommand2 implements OnuCommand {
    @Override
    public <V> V parse(String orginResult) throws ParseException {
        // Empty or null output becomes a ParseException before the prompt check runs.
        if (TextUtils.isEmpty(orginResult)) {
            throw new ParseException("命令没有返回", 0);
        }

        return (V) CommandUtils.parseHashPrompt(orginResult);
    }

    /**
     * @param params 0:String sn或者sn前缀
     */
    @Override
    public String buildCommand(Object... params) {
        // There is no count check: empty params throw ArrayIndexOutOfBoundsException, and an
        // argument that is not a String throws ClassCastException.
        String snPrefix = (String) params[0];
        // Unlike the GPON password, a null or empty value is rejected here rather than sent as "".
        if (TextUtils.isEmpty(snPrefix)) {
            throw new RuntimeException("参数为空sn prefix");
        }
        // The value is single-quoted, so spaces and quotes in the SN reach the device shell as one
        // argument.
        return String.format("prolinecmd xponsn set %s", quoteArg(snPrefix));
    }

    private static String quoteArg(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.G_SET_GPON_SN.ordinal();
            onuDefaults.name = CommandId.G_SET_GPON_SN.toString();
            onuDefaults.ponMask = 65536;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
