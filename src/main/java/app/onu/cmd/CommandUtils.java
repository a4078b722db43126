package app.onu.cmd;

import android.text.TextUtils;

import onu.cmd.util.ParseUtil;
import com.ralvivan.support.util.MacAddressUtil;

import java.text.ParseException;
import java.util.Locale;

/**
 * These are static helpers shared by the command classes. Because the class extends ParseUtil,
 * ParseUtil's statics can also be reached through this class name.
 */
class CommandUtils extends ParseUtil {
    /**
     * 将每个字符串按切片长度切分，并用分隔符连接
     *
     * @param separator 分隔符
     * @param sliceLen  切片长度
     * @param totalStrs 总字符串
     * @return 返回null表示输入的参数不正确
     */
    public static String joinWithSeparator(String separator, int sliceLen, String... totalStrs) {
        // A null array yields "" rather than null. An empty array does too, and in that case
        // sliceLen is never checked.
        String resultStr = "";
        if (totalStrs != null) {
            int i = 0;
            for (i = 0; i < totalStrs.length; i++) {
                // A null or empty string, a non-positive sliceLen, or a length not divisible by
                // sliceLen returns null and discards any output built so far.
                if (TextUtils.isEmpty(totalStrs[i]) || sliceLen <= 0 || totalStrs[i].length() % sliceLen != 0) {
                    return null;
                }

                // The separator also joins consecutive strings, so ":" with slice 2 over "AABB"
                // and "CC" gives "AA:BB:CC".
                if (i > 0) {
                    resultStr += separator;
                }
                int start = 0;
                int end = 0;
                while ((start = end) + sliceLen <= totalStrs[i].length()) {
                    // No separator is added after the last slice of a string.
                    if ((end = (start + sliceLen)) == totalStrs[i].length()) {
                        resultStr += totalStrs[i].substring(start, end);
                    } else {
                        resultStr += totalStrs[i].substring(start, end) + separator;
                    }
                }
            }
        }
        return resultStr;
    }

    /**
     * @param orginResult 命令返回结果
     * @param matchKey    要查找的关键字
     */
    static <V> V parseContains(String orginResult, String matchKey) throws ParseException {
        if (TextUtils.isEmpty(orginResult)) {
            throw new ParseException("没有返回值", 0);
        }

        // The key marks failure: finding it returns getFalse(), and its absence returns getTrue().
        if (orginResult.contains(matchKey)) {
            return ParseUtil.getFalse();
        }

        return ParseUtil.getTrue();
    }

    public static String normalizeMac(String userMac) {
        // trim runs first, so a null mac throws NullPointerException and whitespace-only input
        // fails as empty.
        userMac = userMac.trim();
        if (TextUtils.isEmpty(userMac) || !MacAddressUtil.isMacAddress(userMac)) {
            throw new RuntimeException("Mac不合法, mac-->" + userMac);
        }
        // Locale.ENGLISH keeps the upper-casing independent of the device locale.
        userMac = MacAddressUtil.offsetMac(userMac, -10)
                .toUpperCase(Locale.ENGLISH);
        return userMac;
    }

    public static <T> T parseHashPrompt(String orginResult) throws ParseException {
        // The key includes the space after "#".
        return ParseUtil.parseResult(orginResult, "# ");
    }

    public static <T> T parseSuccess(String orginResult) throws ParseException {
        return ParseUtil.parseResult(orginResult, "SUCCESS");
    }

    public static <T> T parseUnknownError(String orginResult) throws ParseException {
        return ParseUtil.parseResult(orginResult, "unknown error");
    }
}
