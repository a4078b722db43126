/*
 * Works out how far the gateway has got with TR-069 registration. buildCommand opens a shell, runs
 * cwmp getvalues for the whole X_CT-COM_UserInfo object and exits; parse reads the Status and
 * Result values from that output, folds them into one REGISTER_STATE and wraps it in a
 * RegisterProcess that reports the matching REGISTER_PROCESS stage.
 */
package app.onu.command2;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus.REGISTER_PROCESS;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus.REGISTER_STATE;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus.RegisterProcess;
import com.ralvivan.support.util.SenterLog;
import java.text.ParseException;

class GetRegisterStatusCommand implements OnuCommand {

    @Override
    public <V> V parse(String raw) throws ParseException {
        SenterLog.debug("mine", "原始数据:\r\n" + raw + "\r\n");
        final REGISTER_STATE state;
        // REGISTER_POK survives only when Status is 0 and Result is a number other than 0, 1, 2 or
        // 99.
        REGISTER_STATE tempState = REGISTER_STATE.REGISTER_POK;
        int itms_status;
        int itms_result;
        String arryStr[];
        if (!TextUtils.isEmpty(raw)) {
            arryStr = raw.split("\r\n");
        } else
            throw new ParseException("命令没有返回", 0);
        // Both values start at 99, the same default text passed to ParseUtil.extractNumber, so a
        // missing Status or Result line is handled like a reported 99.
        itms_status = 99;
        itms_result = 99;
        for (int index = 0; index < arryStr.length; index++) {
            if (!TextUtils.isEmpty(arryStr[index])) {
                // Each value is taken from the line after the one naming the parameter.
                if (arryStr[index].contains("InternetGatewayDevice.X_CT-COM_UserInfo.Status")) {
                    itms_status = Integer.parseInt(ParseUtil.extractNumber(arryStr[index + 1], "99"));
                } else if (arryStr[index].contains("InternetGatewayDevice.X_CT-COM_UserInfo.Result")) {
                    itms_result = Integer.parseInt(ParseUtil.extractNumber(arryStr[index + 1], "99"));
                    // The scan ends at the Result line, so a Status line appearing after Result is
                    // never read; Status must come first to count.
                    break;
                }
            }
        }
        SenterLog.debug("mine", "下发结果-->" + itms_result + ", registerStatus-->" + itms_status);
        // Worked example: Status 0 with Result 1 gives REGISTER_OK, which the process below
        // reports as SUCCESS; Status 0 with Result 2 gives REGISTER_DOWN_BUSINESS_FAIL.
        if (itms_status == 0) {
            switch (itms_result) {
                case 0:
                    tempState = REGISTER_STATE.REGISTER_DOWN_INIT;
                    break;
                case 1:
                    tempState = REGISTER_STATE.REGISTER_OK;
                    break;
                case 2:
                    tempState = REGISTER_STATE.REGISTER_DOWN_BUSINESS_FAIL;
                    break;
                case 99:
                    tempState = REGISTER_STATE.REGISTER_DOWN_BUSINESS_NO;
                    break;
            }
        } else if (itms_status == 1) {
            // Status codes 1 to 5 each pick a fixed state and ignore Result, e.g. Status 4 gives
            // REGISTER_DOWN_TIMEOUT and so the DOWN_BUSINESS stage.
            tempState = REGISTER_STATE.REGISTER_NOACCOUNT_NOLIMITED;
        } else if (itms_status == 2) {
            tempState = REGISTER_STATE.REGISTER_NOUSER_NOLIMITED;
        } else if (itms_status == 3) {
            tempState = REGISTER_STATE.REGISTER_NOMATCH_NOLIMITED;
        } else if (itms_status == 4) {
            tempState = REGISTER_STATE.REGISTER_DOWN_TIMEOUT;
        } else if (itms_status == 5) {
            tempState = REGISTER_STATE.REGISTER_REGISTED;
        } else if (itms_status == 99) {
            /**
             * 未注册(无结果返回)
             * 此时忽略是否上行注册成功，通过结果判断
             * */
            tempState = REGISTER_STATE.REGISTER_NOAUTH_NORESULT;
            // Result overrides REGISTER_NOAUTH_NORESULT for 0, 1, 2 and 99, so that state is kept
            // only for another Result number, e.g. Status 99 with Result 3.
            switch (itms_result) {
                case 0:
                    tempState = REGISTER_STATE.REGISTER_DOWN_INIT;
                    break;
                case 1:
                    tempState = REGISTER_STATE.REGISTER_OK;
                    break;
                case 2:
                    tempState = REGISTER_STATE.REGISTER_DOWN_BUSINESS_FAIL;
                    break;
                case 99:
                    tempState = REGISTER_STATE.REGISTER_DOWN_BUSINESS_NO;
                    break;
            }
        } else {
            // Any other Status, such as 7, is treated as a business failure.
            tempState = REGISTER_STATE.REGISTER_DOWN_BUSINESS_FAIL;
        }
        state = tempState;
        // The anonymous subclass reads the registerState field it inherits from RegisterProcess
        // and groups the states into stages; a state not listed in the switch gives null.
        RegisterProcess process = new RegisterProcess(state) {
            @Override
            public REGISTER_PROCESS getRegisterProcess() {
                switch (registerState) {
                    case REGISTER_POK:
                        return REGISTER_PROCESS.START;
                    case REGISTER_OLT:
                    case REGISTER_OLT_FAIL:
                    case REGISTER_OLT_TIMEOUT:
                    case REGISTER_OLT_OK:
                        return REGISTER_PROCESS.REGISTER_OLT;
                    case REGISTER_CHANNEL_OK:
                    case REGISTER_CHANNEL_FAIL:
                        return REGISTER_PROCESS.DOWN_MANAGER_CHANNEL;
                    case REGISTER_OLT_OK_CONNECT_ITMS:
                    case REGISTER_NOACCOUNT_LIMITED:
                    case REGISTER_NOACCOUNT_NOLIMITED:
                    case REGISTER_NOMATCH_LIMITED:
                    case REGISTER_NOMATCH_NOLIMITED:
                    case REGISTER_NOUSER_LIMITED:
                    case REGISTER_NOUSER_NOLIMITED:
                    case REGISTER_REGISTED:
                    case REGISTER_TIMEOUT:
                        return REGISTER_PROCESS.REGISTER_ACS;
                    case REGISTER_DOWN_INIT:
                    case REGISTER_DOWN_BUSINESS_NO:
                    case REGISTER_NOAUTH_NORESULT:
                    case REGISTER_DOWN_BUSINESS_FAIL:
                    case REGISTER_DOWN_BUSINESS_TIMEOUT:
                    case REGISTER_DOWN_TIMEOUT:
                    case REGISTER_OK_DOWN_BUSINESS:
                        return REGISTER_PROCESS.DOWN_BUSINESS;
                    case REGISTER_OK:
                        return REGISTER_PROCESS.SUCCESS;
                }
                return null;
            }
        };
        return (V) process;
    }

    @Override
    public String buildCommand(Object... params) {
        // The three commands are joined with CRLF so the device runs them as separate lines: enter
        // sh, run the query, then exit.
        return "sh\r\ncwmp getvalues InternetGatewayDevice.X_CT-COM_UserInfo\r\nexit\r\n";
    }

    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        if (null != moduleManager) {
            CommandRequest command = new CommandRequest();
            command.id = CommandCode.EG_GET_TR069_REGISTER_STATUS_RESULT.ordinal();
            command.name = CommandCode.EG_GET_TR069_REGISTER_STATUS_RESULT.toString();
            command.ponMask = 196608;
            command.config = this;
            // 17 * 3 * 1000 is 51000, three times the 17 * 1000 used by other commands here and
            // the longest timeout in this package.
            command.timeout = 17 * 3 * 1000;
            moduleManager.addItem(command);
        }
    }
}
