package onu.command;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;

import onu.cmd.util.ParseUtil;

public class ResponseParser extends ParseUtil {

    /**
     * Reads the registration status from console output. If no field is recognised, the defaults
     * (result 99, registerStatus 99, errorCode 2) give REGISTER_POK at START.
     */
    static <V> V parseRegisterStatus(String value) throws ParseException {
        AcsRegStatus.REGISTER_STATE state;
        AcsRegStatus.REGISTER_PROCESS process;

        state = AcsRegStatus.REGISTER_STATE.REGISTER_POK;
        process = AcsRegStatus.REGISTER_PROCESS.START;

        if (TextUtils.isEmpty(value))
            throw new ParseException("解析ONU业务下发状态出错,命令没有返回", 0);

        // Each colon-separated segment is checked for Result, then RegisterStatus, ErrorCode and
        // the prompt. A segment holding several keys only feeds the first match. A number counts
        // only if the text left after removing the key and trimming passes isDigits.
        String[] strings = value.split(":");

        int result = 99;
        int registerStatus = 99;
        int errorCode = 2;
        int finalStatus = 0;

        for (String item : strings) {
            if (item.contains("Result")) {
                String i = item.replace("Result", "").trim();
                if (isDigits(i)) {
                    result = Integer.parseInt(i);
                }
            } else if (item.contains("RegisterStatus")) {
                String i = item.replace("RegisterStatus", "").trim();
                if (isDigits(i)) {
                    registerStatus = Integer.parseInt(i);
                }
            } else if (item.contains("ErrorCode")) {
                String i = item.replace("ErrorCode", "").trim();
                if (isDigits(i)) {
                    errorCode = Integer.parseInt(i);
                }
            } else if (item.contains("/ #")) {
                String i = item.replace("/ #", "").trim();
                if (isDigits(i)) {
                    finalStatus = Integer.parseInt(i);
                }
            }
        }


        // 取值从结束行取
        if(finalStatus != 0) {
            // A nonzero number after the prompt overrides every other field. Codes not listed keep
            // REGISTER_POK at START.
            switch (finalStatus) {
                case 101:
                    state = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_TIMEOUT;
                    process = AcsRegStatus.REGISTER_PROCESS.REGISTER_OLT;
                    break;
                case 102:
                    state = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL;
                    process = AcsRegStatus.REGISTER_PROCESS.REGISTER_OLT;
                    break;
                case 201:
                    SenterLog.info("ACS", "管理通道地址获取失败");
                    state = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL;
                    process = AcsRegStatus.REGISTER_PROCESS.REGISTER_OLT;
                    break;

                case 301:
                    SenterLog.info("ACS", "ACS注册失败");
                    state = AcsRegStatus.REGISTER_STATE.REGISTER_NOACCOUNT_LIMITED;
                    process = AcsRegStatus.REGISTER_PROCESS.REGISTER_ACS;
                    break;
                case 302:
                case 303:
                    SenterLog.info("ACS", "注册超时");
                    state = AcsRegStatus.REGISTER_STATE.REGISTER_NOACCOUNT_LIMITED;
                    process = AcsRegStatus.REGISTER_PROCESS.REGISTER_ACS;
                    break;

                case 401:
                    state = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_BUSINESS_FAIL;
                    process = AcsRegStatus.REGISTER_PROCESS.DOWN_BUSINESS;
                    break;
                case 402:
                    SenterLog.info("ACS", "业务下发超时");
                    state = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_BUSINESS_TIMEOUT;
                    process = AcsRegStatus.REGISTER_PROCESS.DOWN_BUSINESS;
                    break;
                default:
                    break;

            }
        } else {
            // Result 99 only changes the state when registerStatus is also 99. errorCode 31 to 33
            // then picks the step reached, and any other code keeps the defaults.
            if (result == 99) {
                if (registerStatus == 99) {
                    switch (errorCode) {
                        case 0:
                        case 2:
                            state = AcsRegStatus.REGISTER_STATE.REGISTER_POK;
                            process = AcsRegStatus.REGISTER_PROCESS.START;
                            break;
                        case 31:
                            state = AcsRegStatus.REGISTER_STATE.REGISTER_OLT;
                            process = AcsRegStatus.REGISTER_PROCESS.REGISTER_OLT;
                            break;
                        case 32:
                            state = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_OK;
                            process = AcsRegStatus.REGISTER_PROCESS.DOWN_MANAGER_CHANNEL;
                            break;
                        case 33:
                            SenterLog.info("ACS", "ACS注册中");
                            state = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_OK_CONNECT_ITMS;
                            process = AcsRegStatus.REGISTER_PROCESS.REGISTER_ACS;
                            break;
                        default:
                            break;
                    }
                }
            } else if (result == 0) {
                // registerStatus 1 gives REGISTER_OK at SUCCESS, and registerStatus 0 with
                // errorCode 34 gives DOWN_BUSINESS. Any other combination keeps the defaults.
                if ((registerStatus == 0 && errorCode == 34)) {
                    state = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_OK_CONNECT_ITMS;
                    process = AcsRegStatus.REGISTER_PROCESS.DOWN_BUSINESS;
                } else if (registerStatus == 1) {
                    state = AcsRegStatus.REGISTER_STATE.REGISTER_OK;
                    process = AcsRegStatus.REGISTER_PROCESS.SUCCESS;
                }

            } else if (result == 5) {
                state = AcsRegStatus.REGISTER_STATE.REGISTER_REGISTED;
                process = AcsRegStatus.REGISTER_PROCESS.REGISTER_ACS;
            }
        }

        // process is reassigned above, so the anonymous subclass can only capture it through this
        // final copy.
        final AcsRegStatus.REGISTER_PROCESS registerProcess = process;
        return (V) new AcsRegStatus.RegisterProcess(state) {
            @Override
            public AcsRegStatus.REGISTER_PROCESS getRegisterProcess() {
                return registerProcess;
            }
        };

    }

    public static <V> V parseHashResponse(String value) throws ParseException {
        return parseResult(value, "#");
    }

    public static <V> V parseSuccessResponse(String value) throws ParseException {
        return parseResult(value, "success");
    }

    /**
     * Each space-separated hex token becomes one char, so "41 42" gives "AB". Empty input or a
     * doubled space leaves an empty token, and parseInt then throws NumberFormatException.
     */
    static String decodeHexString(String value) {
        String[] bs = value.trim().split(" ");
        char[] chars = new char[bs.length];
        int index = 0;
        for (String s : bs) {
            chars[index++] = (char) Integer.parseInt(s, 16);
        }
        return new String(chars);
    }
}
