/*
 * Maps the ConnectionError field of the tr069waninfo display output to a registration state. parse
 * delegates to the static parseRegisterProgress, which picks an AcsRegStatus.REGISTER_STATE and
 * wraps it in a RegisterProcess whose getRegisterProcess groups states into coarse stages.
 * registerCommand files the command under EG_GET_TR069ACS_REGISTER_CONN.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.util.SenterLog;

/* package */ class RegisterProgressCommand implements OnuCommand {

    /**
     * The state starts at REGISTER_POK and changes only on lines containing "ConnectionError".
     * When there are several such lines the last one wins, and empty input keeps REGISTER_POK.
     */
    public static <V> V parseRegisterProgress(String str) {
        SenterLog.debug("SystemOper", "parseOnuRegisterProgress_OLTReg: ");
        AcsRegStatus.REGISTER_STATE state = AcsRegStatus.REGISTER_STATE.REGISTER_POK;
        if (!TextUtils.isEmpty(str)) {
            String[] lines = str.split("\r\n");
            for (String line : lines) {
                // Each line is trimmed before it is tested, so whitespace-only lines count as
                // empty and are skipped. Every line, empty or not, is logged at warn level.
                line = line.trim();
                SenterLog.warn("acs", "检测到注册状态-->" + line);
                if (!TextUtils.isEmpty(line)) {
                    if (line.contains("ConnectionError")) {
                        String values = ParseUtil.splitValueOrEmpty(line, "=");
                        // "Not Connected" contains "Connected", so it is excluded here.
                        // "ConnectionError=Not Connected" falls to the third branch and gives
                        // REGISTER_CHANNEL_FAIL, while "Connected" alone gives
                        // REGISTER_CHANNEL_OK. A value matching none of the three leaves the state
                        // as it was.
                        if (values.contains("Connected") && !values.contains("Not Connected")) {
                            state = AcsRegStatus.REGISTER_STATE.REGISTER_CHANNEL_OK;
                        } else if (values.contains("Connecting")) {
                            state = AcsRegStatus.REGISTER_STATE.REGISTER_CHANNELING;
                        } else if (values.contains("Not Connected")) {
                            state = AcsRegStatus.REGISTER_STATE.REGISTER_CHANNEL_FAIL;
                        }
                    }
                }
            }
        }
        SenterLog.debug("SystemOper", "parseOnuRegisterProgress_OLTReg: " + state.toString());
        // This method only ever passes REGISTER_POK or one of the three REGISTER_CHANNEL states to
        // the constructor. In the switch below those map to START and DOWN_MANAGER_CHANNEL, and
        // the other cases handle further REGISTER_STATE constants.
        return (V) new AcsRegStatus.RegisterProcess(state) {
            @Override
            public AcsRegStatus.REGISTER_PROCESS getRegisterProcess() {
                switch (registerState) {
                    case REGISTER_POK:
                        return AcsRegStatus.REGISTER_PROCESS.START;
                    case REGISTER_OLT:
                    case REGISTER_OLT_OK:
                    case REGISTER_OLT_FAIL:
                    case REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST:
                    case REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT:
                    case REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR:
                    case REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE:
                    case REGISTER_OLT_TIMEOUT:
                        return AcsRegStatus.REGISTER_PROCESS.REGISTER_OLT;
                    case REGISTER_CHANNELING:
                    case REGISTER_CHANNEL_OK:
                    case REGISTER_CHANNEL_FAIL:
                        return AcsRegStatus.REGISTER_PROCESS.DOWN_MANAGER_CHANNEL;
                    case REGISTER_OLT_OK_CONNECT_ITMS:
                    case REGISTER_NOACCOUNT_LIMITED:
                    case REGISTER_NOACCOUNT_NOLIMITED:
                    case REGISTER_NOMATCH_LIMITED:
                    case REGISTER_NOMATCH_NOLIMITED:
                    case REGISTER_NOUSER_LIMITED:
                    case REGISTER_NOUSER_NOLIMITED:
                    case REGISTER_REGISTED:
                    case REGISTER_TIMEOUT:
                        return AcsRegStatus.REGISTER_PROCESS.REGISTER_ACS;
                    case REGISTER_DOWN_INIT:
                    case REGISTER_DOWN_BUSINESS_NO:
                    case REGISTER_NOAUTH_NORESULT:
                    case REGISTER_DOWN_BUSINESS_FAIL:
                    case REGISTER_DOWN_BUSINESS_TIMEOUT:
                    case REGISTER_DOWN_TIMEOUT:
                    case REGISTER_OK_DOWN_BUSINESS:
                        return AcsRegStatus.REGISTER_PROCESS.DOWN_BUSINESS;
                    case REGISTER_OK:
                        return AcsRegStatus.REGISTER_PROCESS.SUCCESS;
                    // Any state not listed yields null, so callers of getRegisterProcess must
                    // handle a null stage.
                    default:
                        return null;
                }
            }
        };
    }

    @Override
    public <V> V parse(String str) {
        return parseRegisterProgress(str);
    }

    @Override
    public String buildCommand(Object... objects) {
        return "prolinecmd tr069waninfo display";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (null != onuModuleManager) {
            final OnuDefaults onuDefaults = new DefaultResultCommand();
            // The id is the ordinal of the CommandId constant, so it shifts if that enum is
            // reordered. The timeout is 17 * 1000 = 17000.
            onuDefaults.id = CommandId.EG_GET_TR069ACS_REGISTER_CONN.ordinal();
            onuDefaults.name = CommandId.EG_GET_TR069ACS_REGISTER_CONN.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 1000 * 17;
            onuDefaults.timeout = 1000 * 17;
            onuDefaults.config = this;
            onuModuleManager.addItem(onuDefaults);
        }
    }
}
