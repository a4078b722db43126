/*
 * Queries the LOID authentication record of the PON interface and turns it into an OLT
 * registration stage. buildCommand chooses the EPON or GPON record name from the PON type held by
 * OnuState. parseOltRegister reads the AuthStatus and ErrorCode lines, also consulting that PON
 * type, into a REGISTER_STATE. It wraps the state in a RegisterProcess that maps states to stages,
 * and parse delegates to it. Both building and parsing read OnuState at the moment they run, and
 * registerCommand adds an entry under EG_GET_TR069ACS_REGISTER_OLT pointing back to this object.
 */
package app.onu.cmd;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.util.SenterLog;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import onu.device.OnuState;

/**
 * 获取ONU注册到OLT的状态
 */
class GetOltRegisterCommand implements OnuCommand {
    public static <V> V parseOltRegister(String output) {
        SenterLog.debug("SystemOper", "parseOnuRegisterProgress_OLTReg: ");
        // Default for empty output or when no line is recognised: REGISTER_POK, which gives the
        // START stage.
        AcsRegStatus.REGISTER_STATE rs = AcsRegStatus.REGISTER_STATE.REGISTER_POK;
        if (!TextUtils.isEmpty(output)) {
            // vl carries the last AuthStatus value across lines so that a later ErrorCode line can
            // refine it. If an ErrorCode line comes before any AuthStatus line, vl is still empty
            // and that line is ignored.
            String vl = "";
            String[] lines = output.split("\r\n");
            // There is no break, so each matching line may overwrite rs and the last one decides.
            for (String line : lines) {
                line = line.trim();
                SenterLog.warn("acs", "检测到注册状态-->" + line);
                if (!TextUtils.isEmpty(line) && line.contains("AuthStatus")) {
                    vl = ParseUtil.splitValueOrEmpty(line, "=");
                    // The digits are tested with contains in the order 0, 1, 2, 3, 4, so a value
                    // holding several digits takes the first match. For example, "12" gives
                    // REGISTER_OLT_OK.
                    if (vl.contains("0")) {
                        rs = AcsRegStatus.REGISTER_STATE.REGISTER_OLT;
                    } else if (vl.contains("1")) {
                        rs = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_OK;
                    } else if (vl.contains("2")) {
                        //注册LOID校验无效
                        if (OnuState.getInstance().getPonType() == OnuConst.PonType.EPON) {
                            rs = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL;
                        } else {
                            rs = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST;
                        }
                    } else if (vl.contains("3")) {
                        //注册LOID密码校验无效
                        rs = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR;
                    } else if (vl.contains("4")) {
                        //注册LOID冲突
                        rs = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT;
                    }
                } else if (!TextUtils.isEmpty(line) && line.contains("ErrorCode")) {
                    // An ErrorCode line only matters when the last AuthStatus value contained "2".
                    // Its value then overrides the state regardless of PON type: 1 gives
                    // LOID-not-exist, 2 a password error and 3 a LOID conflict. For example,
                    // AuthStatus=2 followed by ErrorCode=3 ends as
                    // REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT, even on EPON. A line containing both
                    // keywords only takes the AuthStatus branch.
                    String errorValue = ParseUtil.splitValueOrEmpty(line, "=");
                    if (vl.contains("2")) {
                        if (errorValue.contains("1")) {
                            rs = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST;
                        } else if (errorValue.contains("2")) {
                            rs = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR;
                        } else if (errorValue.contains("3")) {
                            rs = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT;
                        }
                    }
                }
            }
        }
        SenterLog.debug("SystemOper", "parseOnuRegisterProgress_OLTReg: " + rs.toString());
        // The same state-to-stage wrapping as the channel-status parser, switching on the
        // inherited registerState.
        return (V) new AcsRegStatus.RegisterProcess(rs) {
            @Override
            public AcsRegStatus.REGISTER_PROCESS getRegisterProcess() {
                switch (registerState) {
                    case REGISTER_POK:
                        return AcsRegStatus.REGISTER_PROCESS.START;
                    case REGISTER_OLT:
                    case REGISTER_OLT_FAIL:
                    case REGISTER_OLT_TIMEOUT:
                    case REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST:
                    case REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR:
                    case REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT:
                    case REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE:
                    case REGISTER_OLT_OK:
                        return AcsRegStatus.REGISTER_PROCESS.REGISTER_OLT;
                    // REGISTER_CHANNELING is not listed in this mapping, so here it falls to
                    // default and yields null.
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
                    // Any state not listed yields null.
                    default:
                        return null;
                }
            }
        };
    }

    @Override
    public <V> V parse(String output) {
        return parseOltRegister(output);
    }

    @Override
    public String buildCommand(Object... params) {
        // The record name uses "EPON" only when OnuState reports EPON; every other PON type
        // queries the GPON record.
        return String.format("tcapi show %s_LOIDAuth", (OnuState.getInstance().getPonType() == OnuConst.PonType.EPON) ? "EPON" : "GPON");// Requires no argument.
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            //获取ONU注册到OLT状态
            OnuDefaults getOltRegister = new ResultMessages();
            getOltRegister.id = CommandId.EG_GET_TR069ACS_REGISTER_OLT.ordinal();
            getOltRegister.name = CommandId.EG_GET_TR069ACS_REGISTER_OLT.toString();
            getOltRegister.ponMask = 196608;
            getOltRegister.timeout = 17000;
            getOltRegister.timeout = 17000;
            getOltRegister.config = this;
            manager.addItem(getOltRegister);
        }
    }
}
