/*
 * Runs a fixed tcapi show of the device-account entry and turns its text reply into an ACS
 * registration state wrapped in a RegisterProcess. parse passes the reply to the static
 * parseRegisterProgress. That method reads the numbers on the registerStatus and registerResult
 * lines, maps the pair to a REGISTER_STATE, and returns an anonymous RegisterProcess whose
 * getRegisterProcess groups the state into a coarse phase. registerCommand adds a ResultMessages
 * entry with this command's id, name, ponMask, timeout and the command itself to the given
 * OnuModuleManager, and does nothing when the manager is null.
 */
package app.onu.cmd;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.util.SenterLog;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

/**
 * 获取ACS注册信息
 */
class AcsRegisterCompleteGetCommand implements OnuCommand {

   /**
    * V is bound by the caller and the result is an unchecked cast, so a caller that expects
    * anything other than a RegisterProcess gets a ClassCastException at its own assignment.
    */
   public static <V> V parseRegisterProgress(final String text) {
       SenterLog.debug("SystemOper", "parseOnuRegisterProgress_COMPLETE: ");


       // This default is returned unchanged when the text is null or empty, because
       // TextUtils.isEmpty treats both as empty.
       AcsRegStatus.REGISTER_STATE progressState = AcsRegStatus.REGISTER_STATE.REGISTER_POK;

       if(!TextUtils.isEmpty(text)) {

           SenterLog.debug("SystemOper", "parseOnuRegisterProgress_COMPLETE: " + text);
            // Only CRLF splits lines. A reply with bare LF stays one element, and because the
            // registerStatus test comes first, a single line holding both keys is read as the
            // status line.
            String[] arr = text.split("\r\n");
            // 99 marks a value that was never found, and both mapping branches below give it its
            // own state.
            int registerStatus = 99;
            int registerResult = 99;
            for (String content : arr) {
                content = content.trim();
                if (TextUtils.isEmpty(content)) continue;

                SenterLog.warn("acs", "检测到注册状态-->" + content);
                // The status line must come before the result line, because the loop stops at the
                // first result line; a status line after it is never read and the status stays 99.
                if (content.contains("registerStatus")) {
                    String registerStatusStr = ParseUtil.extractFirstNumber(content);
                    if (!TextUtils.isEmpty(registerStatusStr)) {
                        // parseInt throws NumberFormatException if the extracted text is not a
                        // valid int, and that exception leaves parse.
                        registerStatus = Integer.parseInt(registerStatusStr);
                    }
                } else if (content.contains("registerResult")) {
                    String registerResultStr = ParseUtil.extractFirstNumber(content);
                    if (!TextUtils.isEmpty(registerResultStr)) {
                        registerResult = Integer.parseInt(registerResultStr);
                    }
                    // lines after the first result line are not read
                    break;
                }
            }

            // For example, status 0 with result 1 gives REGISTER_OK, which getRegisterProcess
            // turns into SUCCESS. Status 0 with no result line keeps 99 and gives
            // REGISTER_DOWN_BUSINESS_NO.
            if (registerStatus == 0) {
                if (registerResult == 0) {
                    progressState = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_INIT;
                } else if (registerResult == 1) {
                    progressState = AcsRegStatus.REGISTER_STATE.REGISTER_OK;
                } else if (registerResult == 2) {
                    progressState = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_BUSINESS_FAIL;
                } else if (registerResult == 99) {
                    progressState = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_BUSINESS_NO;
                }
                // any other result keeps REGISTER_POK
            } else {
                // A nonzero status ignores the result entirely. For example, status 99 (no status
                // line) gives REGISTER_NOAUTH_NORESULT, and an unlisted status such as 7 gives
                // REGISTER_DOWN_BUSINESS_FAIL.
                if (registerStatus == 1) {
                    progressState = AcsRegStatus.REGISTER_STATE.REGISTER_NOACCOUNT_NOLIMITED;
                } else if (registerStatus == 2) {
                    progressState = AcsRegStatus.REGISTER_STATE.REGISTER_NOUSER_NOLIMITED;
                } else if (registerStatus == 3) {
                    progressState = AcsRegStatus.REGISTER_STATE.REGISTER_NOMATCH_NOLIMITED;
                } else if (registerStatus == 4) {
                    progressState = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_TIMEOUT;
                } else if (registerStatus == 5) {
                    progressState = AcsRegStatus.REGISTER_STATE.REGISTER_REGISTED;
                } else if (registerStatus == 99) {
                    progressState = AcsRegStatus.REGISTER_STATE.REGISTER_NOAUTH_NORESULT;
                } else {
                    progressState = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_BUSINESS_FAIL;
                }
            }
        }

        SenterLog.debug("SystemOper", "parseOnuRegisterProgress_COMPLETE: " + progressState.toString());
        AcsRegStatus.REGISTER_STATE finalProgressState = progressState;

        // The override switches on the registerState field of RegisterProcess. For the states
        // mapped above it yields START, SUCCESS, DOWN_BUSINESS or REGISTER_ACS.
        return (V) new AcsRegStatus.RegisterProcess(finalProgressState) {
            @Override
            public AcsRegStatus.REGISTER_PROCESS getRegisterProcess() {
                switch (registerState) {
                    case REGISTER_POK:
                        return AcsRegStatus.REGISTER_PROCESS.START;
                    case REGISTER_OK:
                        return AcsRegStatus.REGISTER_PROCESS.SUCCESS;
                    case REGISTER_CHANNEL_OK:
                    case REGISTER_CHANNEL_FAIL:
                        return AcsRegStatus.REGISTER_PROCESS.DOWN_MANAGER_CHANNEL;
                    case REGISTER_OK_DOWN_BUSINESS:
                    case REGISTER_DOWN_INIT:
                    case REGISTER_DOWN_BUSINESS_NO:
                    case REGISTER_NOAUTH_NORESULT:
                    case REGISTER_DOWN_BUSINESS_FAIL:
                    case REGISTER_DOWN_BUSINESS_TIMEOUT:
                    case REGISTER_DOWN_TIMEOUT:
                        return AcsRegStatus.REGISTER_PROCESS.DOWN_BUSINESS;
                    case REGISTER_OLT:
                    case REGISTER_OLT_FAIL:
                    case REGISTER_OLT_TIMEOUT:
                    case REGISTER_OLT_OK:
                        return AcsRegStatus.REGISTER_PROCESS.REGISTER_OLT;
                    case REGISTER_OLT_OK_CONNECT_ITMS:
                    case REGISTER_NOACCOUNT_LIMITED:
                    case REGISTER_NOACCOUNT_NOLIMITED:
                    case REGISTER_NOUSER_LIMITED:
                    case REGISTER_NOUSER_NOLIMITED:
                    case REGISTER_NOMATCH_LIMITED:
                    case REGISTER_NOMATCH_NOLIMITED:
                    case REGISTER_TIMEOUT:
                    case REGISTER_REGISTED:
                        return AcsRegStatus.REGISTER_PROCESS.REGISTER_ACS;
                    default:
                        // Any REGISTER_STATE constant not listed here gives null, so callers of
                        // getRegisterProcess must handle null.
                        return null;
                }
            }
        };
    }


    @Override
    public <V> V parse(final String result) {
        return parseRegisterProgress(result);
    }

    @Override
    public String buildCommand(final Object... objects) {
        // The arguments are ignored; the command text is always the same.
        return "tcapi show deviceAccount_Entry";
    }

    @Override
    public void registerCommand(final OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults defaults = new ResultMessages();
            // The id is the ordinal of the CommandId constant, so it changes if constants are
            // inserted before it or reordered. The name is the constant's name.
            defaults.id = CommandId.EG_GET_TR069ACS_REGISTER_COMPLETE.ordinal();
            defaults.name = CommandId.EG_GET_TR069ACS_REGISTER_COMPLETE.toString();
            defaults.ponMask = 196608;
            defaults.timeout = 17000;
            defaults.config = this;
            onuModuleManager.addItem(defaults);
        }
    }
}
