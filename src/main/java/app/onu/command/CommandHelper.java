/*
 * Static helpers shared by the command classes. They split strings into fixed-size chunks and join
 * them, shift a MAC address by plus or minus 10 and upper-case it, and map an ACS
 * registration-state reply onto a coarser registration stage. Two thin wrappers call
 * ParseUtil.parseResult with the CommandRequest markers. No method keeps state; each works only on
 * its arguments.
 */
package app.onu.command;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.util.MacAddressUtil;
import com.ralvivan.support.util.SenterLog;

import onu.cmd.util.ParseUtil;

import java.text.ParseException;
import java.util.Locale;

/**
 * ONU指令解析的辅助方法.
 */
public class CommandHelper extends ParseUtil {


    /**
     * 将每个字符串按iOffset长度切分，并用sSrc连接
     */
    public static String join(String sSrc, final int iOffset, String... sSrcList) {
        // Starts empty, so a null or zero-length list returns "". Example: join(":", 2, "AABB",
        // "CC") gives "AA:" then "AA:BB" for the first element, adds ":" between elements, then
        // "CC", giving "AA:BB:CC".
        String sRet = "";
        if (sSrcList != null) {
            for (int i = 0; i < sSrcList.length; i++) {
                // Checked per element, so a bad later element discards any text already built and
                // returns null. A non-positive iOffset is only rejected once there is at least one
                // element.
                if (TextUtils.isEmpty(sSrcList[i]) || iOffset <= 0 || sSrcList[i].length() % iOffset != 0) return null;
                if (i > 0) sRet += sSrc;
                int iIndex = 0;
                int iTemp;
                while ((iTemp = iIndex + iOffset) <= sSrcList[i].length()) {
                    // A separator is added after every chunk except one ending exactly at the
                    // string's end. A length that is not a multiple of iOffset returned null above.
                    if (iTemp != sSrcList[i].length()) {
                        sRet += sSrcList[i].substring(iIndex, iTemp) + sSrc;
                    } else {
                        sRet += sSrcList[i].substring(iIndex, iTemp);
                    }
                    iIndex += iOffset;
                }
            }
        }

        return sRet;
    }

    /**
     * Mac地址偏移+10，并转换为大写
     */
    public static String shiftMacUp(String mac) {
        // trim() runs before the empty check, so a null mac throws NullPointerException rather
        // than the RuntimeException below.
        mac = mac.trim();
        if (TextUtils.isEmpty(mac) || !MacAddressUtil.isMacAddress(mac)) {
            throw new RuntimeException("Mac不合法, mac-->" + mac);
        }
        // Upper-casing uses a fixed English locale, so the hex letters come out the same whatever
        // the default locale is.
        return MacAddressUtil.offsetMac(mac, 10).toUpperCase(Locale.ENGLISH);
    }

    /**
     * Mac地址偏移-10，并转换为大写
     */
    public static String shiftMacDown(String mac) {
        mac = mac.trim();
        if (TextUtils.isEmpty(mac) || !MacAddressUtil.isMacAddress(mac)) {
            throw new RuntimeException("Mac不合法, mac-->" + mac);
        }
        // Same validation as shiftMacUp; only the sign of the offset passed to offsetMac differs.
        return MacAddressUtil.offsetMac(mac, -10).toUpperCase(Locale.ENGLISH);
    }

    /**
     * 解析注册状态
     */
    public static <V> V parseRegisterStatus(String result) {
        // REGISTER_POK is the result for an empty reply or for a reply with no line that exactly
        // names a state.
        AcsRegStatus.REGISTER_STATE registerState = AcsRegStatus.REGISTER_STATE.REGISTER_POK;
        SenterLog.debug("acs reg", result);
        if (!TextUtils.isEmpty(result)) {
            String[] lines = result.split("\r\n");
            outer:
            for (String line : lines) {
                line = line.trim();
                SenterLog.warn("acs", "检测到注册状态-->" + line);
                // "REGISTER_" is a quick filter. A line is only taken if, after trimming, it
                // equals a constant name exactly, so "REGISTER_OK done" matches nothing.
                if (!TextUtils.isEmpty(line) && line.contains("REGISTER_")) {
                    for (AcsRegStatus.REGISTER_STATE state : AcsRegStatus.REGISTER_STATE.values()) {
                        if (state.name().equals(line)) {
                            registerState = state;
                            // The first matching line ends both loops, so later state lines in the
                            // same reply are ignored.
                            break outer;
                        }
                    }
                }
            }
        }

        // Copied to a final local because registerState is reassigned above and the anonymous
        // subclass must capture an effectively final value.
        final AcsRegStatus.REGISTER_STATE finalRegisterState = registerState;
        return (V) new AcsRegStatus.RegisterProcess(finalRegisterState) {
            @Override
            public AcsRegStatus.REGISTER_PROCESS getRegisterProcess() {
                SenterLog.debug("acs reg", "getRegisterProcess: " + finalRegisterState.toString());
                // The stage is worked out on every getRegisterProcess call from the captured
                // state. Example: a reply line "REGISTER_OLT_TIMEOUT" gives stage REGISTER_OLT,
                // while "REGISTER_OLT_OK" gives DOWN_MANAGER_CHANNEL.
                switch (finalRegisterState) {
                    case REGISTER_POK:
                        return AcsRegStatus.REGISTER_PROCESS.START;

                    case REGISTER_OLT:
                    case REGISTER_OLT_FAIL:
                    case REGISTER_OLT_TIMEOUT:
                        return AcsRegStatus.REGISTER_PROCESS.REGISTER_OLT;

                    case REGISTER_OLT_OK:
                        return AcsRegStatus.REGISTER_PROCESS.DOWN_MANAGER_CHANNEL;

                    case REGISTER_REGISTED:
                    case REGISTER_NOMATCH_LIMITED:
                    case REGISTER_NOMATCH_NOLIMITED:
                    case REGISTER_NOUSER_LIMITED:
                    case REGISTER_NOUSER_NOLIMITED:
                    case REGISTER_NOACCOUNT_LIMITED:
                    case REGISTER_NOACCOUNT_NOLIMITED:
                    case REGISTER_TIMEOUT:
                    case REGISTER_OLT_OK_CONNECT_ITMS:
                        return AcsRegStatus.REGISTER_PROCESS.REGISTER_ACS;

                    case REGISTER_DOWN_TIMEOUT:
                    case REGISTER_DOWN_BUSINESS_FAIL:
                    case REGISTER_DOWN_BUSINESS_TIMEOUT:
                    case REGISTER_OK_DOWN_BUSINESS:
                        return AcsRegStatus.REGISTER_PROCESS.DOWN_BUSINESS;

                    case REGISTER_OK:
                        return AcsRegStatus.REGISTER_PROCESS.SUCCESS;
                }
                // Returned for any state that no case above lists.
                return null;
            }
        };
    }

    /**
     * 以" > "为标识解析返回结果
     */
    public static <V> V parseArrowResult(String response) throws ParseException {
        // Used by commands whose reply is judged by the " > " separator rather than by the SUCCESS
        // text.
        return ParseUtil.parseResult(response, CommandRequest.SEPARATOR);
    }

    /**
     * 以"SUCCESS"为标识解析返回结果
     */
    public static <V> V parseSuccess(String response) throws ParseException {
        // Shared by the set commands here. How the marker is matched, and what V becomes, is
        // decided by ParseUtil.parseResult.
        return ParseUtil.parseResult(response, CommandRequest.SUCCESS_TEXT);
    }

    public enum ProtocolVersion {
        unknown,
        V1_0,
        V2_0
    }

}
