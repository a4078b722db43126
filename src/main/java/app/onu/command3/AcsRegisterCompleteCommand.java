/*
 * Reads the ACS registration outcome from the reply to "tcapi show deviceAccount_Entry" and turns
 * it into a registration state plus a coarse progress stage. registerCommand wraps this object in
 * a DefaultResultCommand descriptor and adds it to the module manager, which reaches buildCommand
 * and parse through that descriptor. parseRegisterProgress looks for a registerStatus number and a
 * registerResult number and maps the pair to an AcsRegStatus.REGISTER_STATE. It returns a
 * RegisterProcess whose getRegisterProcess groups that state into a REGISTER_PROCESS stage.
 */
package app.onu.command3;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.util.SenterLog;

/*
* 获取acs注册状态   （完成的回答）
* */
class AcsRegisterCompleteCommand implements OnuCommand {

    /**
     * Static, so a reply can be parsed without an instance. The result is an unchecked cast, so
     * the caller must assign it to an AcsRegStatus.RegisterProcess or get a ClassCastException at
     * that assignment. An empty or null reply skips all parsing and yields REGISTER_POK, which
     * maps to the START stage.
     */
    public static <V> V parseRegisterProgress(String response) {
        SenterLog.debug("SystemOper", "parseOnuRegisterProgress_COMPLETE: ");
        // This default stays when the reply is empty. It also stays when registerStatus is 0 and
        // registerResult is a number other than 0, 1, 2 or 99, such as status 0 with result 5.
        AcsRegStatus.REGISTER_STATE register_stateState = AcsRegStatus.REGISTER_STATE.REGISTER_POK;

        if (!TextUtils.isEmpty(response)) {
            SenterLog.debug("SystemOper", "parseOnuRegisterProgress_COMPLETE: " + response);
            // Lines are split on CRLF only. A reply using bare LF stays one line, and then only
            // the first key matched on it is read.
            String[] lines = response.split("\r\n");
            String line;
            // 99 marks a value that was not seen. It stays when no matching line exists or no
            // number can be extracted, and the mapping below gives 99 its own meaning.
            int registerStatus = 99;
            int registerResult = 99;
            for (String rawLine : lines) {
                line = rawLine.trim();
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                SenterLog.warn("acs", "检测到注册状态-->" + line);

                // Checked before registerResult, so a line holding both keys is read only as a
                // status line. A later status line overwrites an earlier one until the loop stops.
                if (line.contains("registerStatus")) {
                    String registerStatusStr = ParseUtil.extractFirstNumber(line);
                    if (!TextUtils.isEmpty(registerStatusStr)) {
                        // If the extracted text does not fit an int, Integer.parseInt throws
                        // NumberFormatException, and neither this method nor parse catches it.
                        registerStatus = Integer.parseInt(registerStatusStr);
                    }
                } else if (line.contains("registerResult")) {
                    String registerResultStr = ParseUtil.extractFirstNumber(line);
                    if (TextUtils.isEmpty(registerResultStr)) {
                        registerResult = 99;
                    } else {
                        registerResult = Integer.parseInt(registerResultStr);
                    }
                    // the first result line decides the state
                    break;
                }
            }

            // Example: "registerStatus=0" then "registerResult=1" gives 0 and 1, so the state is
            // REGISTER_OK and the stage is SUCCESS. "registerStatus=4" with no result line gives
            // REGISTER_DOWN_TIMEOUT and the stage DOWN_BUSINESS.
            if (registerStatus == 0) {//注册成功
                if (registerResult == 0) {
                    register_stateState = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_INIT;//等待下发初始配置
                } else if (registerResult == 1) {
                    register_stateState = AcsRegStatus.REGISTER_STATE.REGISTER_OK;
                } else if (registerResult == 2) {
                    register_stateState = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_BUSINESS_FAIL;//下发业务配置失败
                } else if (registerResult == 99) {
                    register_stateState = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_BUSINESS_NO;//未下发业务配置
                }
            } else if (registerStatus == 1) {
                register_stateState = AcsRegStatus.REGISTER_STATE.REGISTER_NOACCOUNT_NOLIMITED;//无账号,无限认证
            } else if (registerStatus == 2) {
                register_stateState = AcsRegStatus.REGISTER_STATE.REGISTER_NOUSER_NOLIMITED;//无用户，无限认证
            } else if (registerStatus == 3) {
                register_stateState = AcsRegStatus.REGISTER_STATE.REGISTER_NOMATCH_NOLIMITED;//密码不匹配，无限认证
            } else if (registerStatus == 4) {
                register_stateState = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_TIMEOUT;
            } else if (registerStatus == 5) {
                register_stateState = AcsRegStatus.REGISTER_STATE.REGISTER_REGISTED;//同名的已注册用户
            } else if (registerStatus == 99) {
                register_stateState = AcsRegStatus.REGISTER_STATE.REGISTER_NOAUTH_NORESULT;//不用注册认证
            } else {
                register_stateState = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_BUSINESS_FAIL;//下发业务配置失败
            }
        }
        SenterLog.debug("SystemOper", "parseOnuRegisterProgress_COMPLETE: " + register_stateState.toString());
        // The anonymous subclass overrides only getRegisterProcess. It switches on the inherited
        // registerState, and a state with no case here returns null.
        return (V) new AcsRegStatus.RegisterProcess(register_stateState) {
            @Override
            public AcsRegStatus.REGISTER_PROCESS getRegisterProcess() {
                AcsRegStatus.REGISTER_PROCESS process = null;
                switch (registerState) {
                    case REGISTER_POK:
                        process = AcsRegStatus.REGISTER_PROCESS.START;
                        break;
                    case REGISTER_OLT:
                    case REGISTER_OLT_FAIL:
                    case REGISTER_OLT_TIMEOUT:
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

    /**
     * Delegates to the static parser, so the manager and direct callers get the same result.
     */
    @Override
    public <V> V parse(String response) {
        return parseRegisterProgress(response);
    }

    /**
     * The parameters are ignored because the query text is fixed.
     */
    @Override
    public String buildCommand(Object... parameters) {
        return "tcapi show deviceAccount_Entry";
    }

    /**
     * Adds nothing for a null manager. Each call builds a fresh descriptor whose config points
     * back to this object. The id is the CommandId ordinal, so reordering CommandId changes the
     * id.
     */
    @Override
    public void registerCommand(OnuModuleManager itemManager) {
        if (itemManager != null) {
            OnuDefaults item = new DefaultResultCommand();
            item.id = CommandId.EG_GET_TR069ACS_REGISTER_COMPLETE.ordinal();
            item.name = CommandId.EG_GET_TR069ACS_REGISTER_COMPLETE.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.config = this;
            itemManager.addItem(item);
        }
    }

}
