/*
 * Builds a "loid" command that sets the LOID, and optionally its password, from a LoidAuthInfo.
 * The reply is read through OnuCommandUtil.parseSuccessResult. registerCommand files this object
 * in the OnuModuleManager with its command code, ponMask and timeout.
 */
package app.onu.command2;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.util.SenterLog;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class SetLoidPassword implements OnuCommand {

    /**
     * Log tag passed to SenterLog.debug when the LOID is missing.
     */
    private final static String TAG = "h1";

    /**
     * 针对拆封包后的命令响应信息进行分析 分析后返回Object 具体类型在接口实现里面定义
     *
     * @return Boolean
     */
    @Override
    public <V> V parse(String responseString) throws ParseException {
        return (V) OnuCommandUtil.parseSuccessResult(responseString);
    }

    @Override
    public String buildCommand(Object... cmdArgs) {
        // The first argument must be a LoidAuthInfo.
        Object[] objects = ParseUtil.requireMinArgs(1,cmdArgs);
        LoidAuthInfo info = (LoidAuthInfo) objects[0];
        String cuLoid = info.getLoid();
        String password = info.getPassword();
        // A null or empty LOID is logged and then rejected with a RuntimeException, so no command
        // string is produced.
        if (TextUtils.isEmpty(cuLoid)) {
            SenterLog.debug(TAG, "\u6ca1\u6709\u627e\u5230\u8bbe\u7f6e\u7684loid\u53c2\u6570\u503c");
            throw new RuntimeException("\u6ca1\u6709\u627e\u5230\u8bbe\u7f6e\u7684loid\u53c2\u6570\u503c");
        }

        // A null or empty password drops the --password option. LOID "abc" with password "" gives
        // "loid --loid abc"; with password "x1" it gives "loid --loid abc --password x1". Both
        // values are inserted as they are.
        if (TextUtils.isEmpty(password)) {
            return String.format("loid --loid %s", cuLoid);
        } else {
            return String.format("loid --loid %s --password %s", cuLoid, password);
        }
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults defaults = new CommandRequest();
            defaults.id = CommandCode.EG_SET_LOID_PWD.ordinal();
            defaults.name = CommandCode.EG_SET_LOID_PWD.toString();
            defaults.ponMask = 196608;
            defaults.timeout = 17000;
            defaults.config = this;
            onuModuleManager.addItem(defaults);
        }
    }
}
