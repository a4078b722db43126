package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

/**
 * 获取PON类型
 */
class PonTypeCheckCommand implements OnuCommand {

    /**
     * parse declares no checked exception, so failures escape through sneakyThrow.
     */
    @Override
    public <V> V parse(String orginResult) {
        try {
            if (!TextUtils.isEmpty(orginResult)) {
                String[] splitResult = orginResult.split("\r\n");
                for (String result : splitResult) {
                    // Lines without any number are skipped.
                    String number = ParseUtil.extractFirstNumber(result);
                    if (!TextUtils.isEmpty(number)) {
                        // "1" is checked before "2", so a line holding both, such as "12", yields
                        // GPON. A numeric line with neither, such as "3", is skipped.
                        if (result.contains("1")) {
                            return (V) OnuConst.PonType.GPON;
                        } else if (result.contains("2")) {
                            return (V) OnuConst.PonType.EPON;
                        }
                    }
                }
            }
            // Reached when output is empty or no line maps to a PON type.
            throw new ParseException("命令没有返回", 0);
        } catch (Throwable e) {
            // Every Throwable, runtime errors included, is rethrown unchanged.
            throw sneakyThrow(e);
        }
    }

    @Override
    public String buildCommand(Object... params) {
        return "tcapi get XPON_LinkCfg Mode";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_CHECK_PON_TYPE.ordinal();
            onuDefaults.name = CommandId.EG_CHECK_PON_TYPE.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }

    /**
     * 不声明受检异常而原样抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
