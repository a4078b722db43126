package app.onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

class ActiveShowRealCommand implements OnuCommand {

    @Override
    public final <T> T parse(final String originalInfo) throws ParseException {
        if (!TextUtils.isEmpty(originalInfo)) {
            final String[] lines = originalInfo.split("\r\n");
            for (final String s : lines) {
                if (!TextUtils.isEmpty(s) && s.contains("Real active:")) {
                    String value = ParseUtil.splitValueOrEmpty(s, ":");
                    if (!TextUtils.isEmpty(value)) {
                        if (value.contains("GPON")) {
                            return (T) OnuConst.PonType.GPON;
                        }
                        if (value.contains("EPON")) {
                            return (T) OnuConst.PonType.EPON;
                        }
                    }
                }
            }
        }
        throw new ParseException("解析异常-->" + originalInfo, 0);
    }

    @Override
    final public String buildCommand(Object... params) {
        return "active showreal";
    }

    @Override
    public final void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults commandRequest = new CommandRequest();
            commandRequest.id = CommandId.EG_GET_ACTIVE_SHOW_REAL.ordinal();
            commandRequest.name = CommandId.EG_GET_ACTIVE_SHOW_REAL.toString();
            commandRequest.ponMask = 196608;
            commandRequest.timeout = 17000;
            commandRequest.config = this;
            manager.addItem(commandRequest);
        }
    }
}
