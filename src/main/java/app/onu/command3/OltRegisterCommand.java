/*
 * Reads the OLT LOID authentication result and turns it into an AcsRegStatus.REGISTER_STATE
 * wrapped in a RegisterProcess. The query is "tcapi show EPON_LOIDAuth" or "tcapi show
 * GPON_LOIDAuth", chosen by the PON type in OnuState. The parser reads the AuthStatus value first
 * and lets a later ErrorCode line refine a failure, so the two lines must arrive in that order.
 * buildCommand and the parser both read the shared OnuState singleton, so it must hold the PON
 * type before either runs. registerCommand adds the command under EG_GET_TR069ACS_REGISTER_OLT.
 */
package app.onu.command3;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import onu.device.OnuState;
import com.ralvivan.support.util.SenterLog;

/*
* 获取获取TR069ACS注册的状态
* */
class OltRegisterCommand implements OnuCommand {

    /**
     * Static, with an unchecked cast, so the caller must treat the result as an
     * AcsRegStatus.RegisterProcess. An empty or null reply leaves REGISTER_POK, which maps to the
     * START stage.
     */
    public static <V> V parseOltRegisterProgress(String response) {
        SenterLog.debug("SystemOper", "parseOnuRegisterProgress_OLTReg: ");
        AcsRegStatus.REGISTER_STATE register_stateState = AcsRegStatus.REGISTER_STATE.REGISTER_POK;
        if (!TextUtils.isEmpty(response)) {
            String[] lines = response.split("\r\n");
            // Holds the last AuthStatus value and is shared with the ErrorCode branch. It starts
            // empty, so an ErrorCode line before any AuthStatus line changes nothing.
            String value = "";
            for (String line : lines) {
                String result = line.trim();
                // Logged before the empty check, so blank lines are logged too.
                SenterLog.warn("acs", "检测到注册状态-->" + result);
                if (!TextUtils.isEmpty(result)) {
                    if (result.contains("AuthStatus")) {
                        value = ParseUtil.splitValueOrEmpty(result, "=");
                        // The tests use contains in the order 0 to 4, so the first digit checked
                        // wins. For example, "10" matches "0" and gives REGISTER_OLT, not
                        // REGISTER_OLT_OK. A value holding none of these digits leaves the state
                        // as it was.
                        if (value.contains("0")) {//注册中
                            register_stateState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT;
                        } else if (value.contains("1")) {//注册成功
                            register_stateState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_OK;
                        } else if (value.contains("2")) {
                            // Status 2 maps by PON type: EPON gets the generic REGISTER_OLT_FAIL,
                            // and any other type starts from
                            // REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST.
                            if (OnuState.getInstance().getPonType() == OnuConst.PonType.EPON)
                                register_stateState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL;
                            else
                                register_stateState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST;
                        } else if (value.contains("3")) {//LOID或密码有误，认证失败
                            register_stateState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR;
                        } else if (value.contains("4"))
                            register_stateState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT;
                    } else if (!TextUtils.isEmpty(result)) {
                        if (result.contains("ErrorCode")) {
                            String erValue = ParseUtil.splitValueOrEmpty(result, "=");
                            // Example: "AuthStatus=2" then "ErrorCode=2" gives
                            // REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR, replacing the state set by
                            // the AuthStatus line. With AuthStatus=3 the ErrorCode line is
                            // ignored.
                            if (value.contains("2")) {//LOID或密码有误，认证失败
                                if (erValue.contains("1")) {//无此LOID账号
                                    register_stateState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST;
                                } else if (erValue.contains("2")) {//密码错误
                                    register_stateState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR;
                                } else if (erValue.contains("3")) {//LOID冲突
                                    register_stateState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT;
                                }
                            }
                        }
                    }
                }
            }
        }
        SenterLog.debug("SystemOper", "parseOnuRegisterProgress_OLTReg: " + register_stateState.toString());
        return (V) new AcsRegStatus.RegisterProcess(register_stateState) {
            @Override
            public AcsRegStatus.REGISTER_PROCESS getRegisterProcess() {
                AcsRegStatus.REGISTER_PROCESS process = null;
                // Every OLT-phase state reports the REGISTER_OLT stage, including each
                // authentication failure and REGISTER_OLT_OK. A state with no case returns null.
                switch (registerState) {
                    case REGISTER_POK:
                        process = AcsRegStatus.REGISTER_PROCESS.START;
                        break;
                    case REGISTER_OLT:
                    case REGISTER_OLT_FAIL:
                    case REGISTER_OLT_TIMEOUT:
                    case REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST:
                    case REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR:
                    case REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT:
                    case REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE:
                    case REGISTER_OLT_OK:
                        process = AcsRegStatus.REGISTER_PROCESS.REGISTER_OLT;
                        break;
                    case REGISTER_CHANNEL_OK:
                    case REGISTER_CHANNEL_FAIL:
                        process = AcsRegStatus.REGISTER_PROCESS.DOWN_MANAGER_CHANNEL;
                        break;
                    case REGISTER_OLT_OK_CONNECT_ITMS:
                    case REGISTER_TIMEOUT:
                    case REGISTER_NOACCOUNT_LIMITED:
                    case REGISTER_NOUSER_LIMITED:
                    case REGISTER_NOMATCH_LIMITED:
                    case REGISTER_NOACCOUNT_NOLIMITED:
                    case REGISTER_NOUSER_NOLIMITED:
                    case REGISTER_NOMATCH_NOLIMITED:
                    case REGISTER_REGISTED:
                        process = AcsRegStatus.REGISTER_PROCESS.REGISTER_ACS;
                        break;
                    case REGISTER_OK_DOWN_BUSINESS:
                    case REGISTER_DOWN_TIMEOUT:
                    case REGISTER_DOWN_INIT:
                    case REGISTER_DOWN_BUSINESS_NO:
                    case REGISTER_NOAUTH_NORESULT:
                    case REGISTER_DOWN_BUSINESS_FAIL:
                    case REGISTER_DOWN_BUSINESS_TIMEOUT:
                        process = AcsRegStatus.REGISTER_PROCESS.DOWN_BUSINESS;
                        break;
                    case REGISTER_OK:
                        process = AcsRegStatus.REGISTER_PROCESS.SUCCESS;
                        break;
                }
                return process;
            }
        };
    }

    @Override
    public <V> V parse(String response) {
        return parseOltRegisterProgress(response);
    }

    /**
     * Reads the PON type when the command is built, so the query follows the current OnuState. Any
     * type other than EPON queries the GPON table.
     */
    @Override
    public String buildCommand(Object... parameters) {
        return String.format("tcapi show %s_LOIDAuth", OnuState.getInstance().getPonType() == OnuConst.PonType.EPON ? "EPON" : "GPON");
    }

    /**
     * Adds nothing for a null manager. The config field links the descriptor back to this object.
     */
    @Override
    public void registerCommand(OnuModuleManager itemManager) {
        if (itemManager != null) {
            OnuDefaults item = new DefaultResultCommand();
            item.id = CommandId.EG_GET_TR069ACS_REGISTER_OLT.ordinal();
            item.name = CommandId.EG_GET_TR069ACS_REGISTER_OLT.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.timeout = 17000;
            item.config = this;
            itemManager.addItem(item);
        }
    }
}
