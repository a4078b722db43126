package app.onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;

class SetLoidPasswordCommand implements OnuCommand {
    @Override
    public final <T> T parse(final String originalInfo) throws ParseException {
        return CommandHelper.parseSuccess(originalInfo);
    }

    final private static String logTag = SetLoidPasswordCommand.class.getSimpleName();

    @Override
    final public String buildCommand(final Object... params) {
        final LoidAuthInfo authInfo = (LoidAuthInfo) ParseUtil.requireMinArgs(1, params)[0];

        final String loid = authInfo.getLoid();
        final String pwd = authInfo.getPassword();
        if (TextUtils.isEmpty(loid)) {
            SenterLog.debug(logTag, "没有找到设置的loid参数值");
            throw new RuntimeException("没有找到设置的loid参数值");
        }
        final String rst;
        if (TextUtils.isEmpty(pwd)) {
            rst = String.format("loid --loid %s", shellQuote(loid));
        } else {
            rst = String.format("loid --loid %s --password %s", shellQuote(loid), shellQuote(pwd));
        }
        return rst;
    }

    private static String shellQuote(final String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public final void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults commandRequest = new CommandRequest();
            commandRequest.id = CommandId.EG_SET_LOID_PWD.ordinal();
            commandRequest.name = CommandId.EG_SET_LOID_PWD.toString();
            commandRequest.ponMask = 196608;
            commandRequest.timeout = 17000;
            commandRequest.config = this;
            manager.addItem(commandRequest);
        }
    }
}
