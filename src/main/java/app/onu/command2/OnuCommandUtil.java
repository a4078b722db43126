package app.onu.command2;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.util.SenterLog;
import com.ralvivan.support.util.MacAddressUtil;

import onu.cmd.util.ParseUtil;

import java.text.ParseException;
import java.util.Locale;

public class OnuCommandUtil extends ParseUtil {

    /**
     * Cuts each input into chunks of interval characters joined by separator, and also puts
     * separator between inputs. A null array gives "". Example: (":", 2, "AABB", "CC") gives
     * "AA:BB:CC".
     */
    public static String insertSeparator(String separator, int interval, String... in) {
        String result = "";
        if (in != null) {
            for (int i = 0; i < in.length; i++) {
                if ((TextUtils.isEmpty(in[i]) || interval <= 0 || (in[i].length() % interval != 0))) {
                    return null;
                }
                if (i > 0) {
                    result += separator;
                }
                int cursor = 0;
                while (cursor + interval <= in[i].length()) {
                    if (cursor + interval == in[i].length()) {
                        result += in[i].substring(cursor, cursor + interval);
                    } else {
                        result += in[i].substring(cursor, cursor + interval) + separator;
                    }
                    cursor += interval;
                }
            }
        }
        return result;
    }

    /**
     * Trims the input and throws RuntimeException for anything MacAddressUtil does not accept as a
     * MAC. It then shifts the address by +0x0a (10) and uppercases it. A null mac throws
     * NullPointerException at trim.
     */
    public static String encodeMac(String mac) {
        String result = mac.trim();
        if (TextUtils.isEmpty(result) || !MacAddressUtil.isMacAddress(result)) {
            throw new RuntimeException("Mac不合法, mac-->" + result);
        }
        // Locale.ENGLISH keeps the uppercasing independent of the device locale.
        return MacAddressUtil.offsetMac(result, 0x0a).toUpperCase(Locale.ENGLISH);
    }

    /**
     * Reverse direction of encodeMac: same checks, with offset -0x0a.
     */
    public static String decodeMac(String mac) {
        String result = mac.trim();
        if (TextUtils.isEmpty(result) || !MacAddressUtil.isMacAddress(result)) {
            throw new RuntimeException("Mac不合法, mac-->" + result);
        }
        return MacAddressUtil.offsetMac(result, -0x0a).toUpperCase(Locale.ENGLISH);
    }

    /**
     * Defaults to REGISTER_POK when the output is empty or no trimmed line equals a REGISTER_STATE
     * name exactly. The first exact match ends both loops.
     */
    public static <V> V parseAcsRegisterStatus(String result) {
        AcsRegStatus.REGISTER_STATE state = AcsRegStatus.REGISTER_STATE.REGISTER_POK;
        SenterLog.debug("acs reg", result);
        if (!TextUtils.isEmpty(result)) {
            String[] lines = result.split("\r\n");
            outer:
            for (String s : lines) {
                String trim = s.trim();
                SenterLog.warn("acs", "检测到注册状态-->" + trim);
                // The contains check only skips lines that cannot match; the equality test below
                // decides.
                if (!TextUtils.isEmpty(trim) && trim.contains("REGISTER_")) {
                    AcsRegStatus.REGISTER_STATE[] values = AcsRegStatus.REGISTER_STATE.values();
                    for (AcsRegStatus.REGISTER_STATE value : values) {
                        if (value.name().equals(trim)) {
                            state = value;
                            break outer;
                        }
                    }
                }
            }
        }
        return (V) new AcsRegStatus.RegisterProcess(state) {
            @Override
            public AcsRegStatus.REGISTER_PROCESS getRegisterProcess() {
                SenterLog.debug("acs reg", "getRegisterProcess: " + registerState.toString());
                // Groups the detailed states into process stages. Any state not listed maps to
                // null.
                switch (registerState) {
                    case REGISTER_POK:
                        return AcsRegStatus.REGISTER_PROCESS.START;
                    case REGISTER_OLT:
                    case REGISTER_OLT_FAIL:
                    case REGISTER_OLT_TIMEOUT:
                        return AcsRegStatus.REGISTER_PROCESS.REGISTER_OLT;
                    case REGISTER_OLT_OK:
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
                    case REGISTER_DOWN_BUSINESS_FAIL:
                    case REGISTER_DOWN_BUSINESS_TIMEOUT:
                    case REGISTER_DOWN_TIMEOUT:
                    case REGISTER_OK_DOWN_BUSINESS:
                        return AcsRegStatus.REGISTER_PROCESS.DOWN_BUSINESS;
                    case REGISTER_OK:
                        return AcsRegStatus.REGISTER_PROCESS.SUCCESS;
                    default:
                        return null;
                }
            }
        };
    }

    public enum ApiVersion {
        unknown, V1_0, V2_0
    }

    /**
     * Parses against the " > " separator.
     */
    public static <V> V parseArrowResult(String result) throws ParseException {
        return ParseUtil.parseResult(result, CommandRequest.SEPARATOR);
    }

    /**
     * Parses against the SUCCESS marker text.
     */
    public static <V> V parseSuccessResult(String result) throws ParseException {
        return ParseUtil.parseResult(result, CommandRequest.SUCCESS_TEXT);
    }

}
