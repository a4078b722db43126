/*
 * Static helpers shared by the tcapi commands: joining hex strings with a separator, normalising
 * MAC text, and thin wrappers that pass a fixed marker to the parseResult inherited from
 * ParseUtil.
 */
package app.onu.command3;

import android.text.TextUtils;

import onu.cmd.util.ParseUtil;

import com.ralvivan.support.util.MacAddressUtil;

import java.text.ParseException;
import java.util.Locale;

class TcapiResultParser extends ParseUtil {


    /**
     * Cuts each hex string into chunks of byteSize characters and joins all the chunks with punc.
     * For example, ":", 2, "AABBCC", "DD" gives AA:BB:CC:DD. It returns null if byteSize is not
     * positive or any string is empty or not a multiple of byteSize, and "" when hexStr is null or
     * has no elements.
     */
    public static String chunkJoin(String punc, int byteSize, String... hexStr) {
        String dest = "";
        if (hexStr != null) {
            for (int i = 0; i < hexStr.length; i++) {
                if (TextUtils.isEmpty(hexStr[i]) || byteSize <= 0 || hexStr[i].length() % byteSize != 0)
                    return null;
                // The separator also goes between strings, so chunks from different strings read
                // as one list.
                if (i > 0) {
                    dest = dest + punc;
                }
                for (int j = 0; j + byteSize <= hexStr[i].length(); j = j + byteSize) {
                    if (j + byteSize == hexStr[i].length()) {
                        dest = dest + hexStr[i].substring(j, j + byteSize);
                    } else
                        dest = dest + hexStr[i].substring(j, j + byteSize) + punc;
                }
            }
        }
        return dest;
    }

    static <V> V parseContainsResult(String result, String str)
            throws ParseException {
        if (TextUtils.isEmpty(result))
            throw new ParseException("没有返回值", 0);
        // Here the marker means failure: finding str returns getFalse(), and its absence returns
        // getTrue().
        if (result.contains(str))
            return getFalse();
        else
            return getTrue();
    }

    public static String normalizeMac(String mac) {
        // mac is trimmed before the check, so a null mac throws NullPointerException rather than
        // the RuntimeException below.
        mac = mac.trim();
        if (TextUtils.isEmpty(mac) || !MacAddressUtil.isMacAddress(mac)) {
            throw new RuntimeException("Mac不合法, mac-->" + mac);
        }
        // Locale.ENGLISH makes the uppercase letters independent of the device's default locale.
        return MacAddressUtil.offsetMac(mac, -10).toUpperCase(Locale.ENGLISH);
    }

    public static <V> V parseSuccessResult(String result)
            throws ParseException {
        return parseResult(result, "SUCCESS");
    }

    public static <V> V parseUnknownErrorResult(String result) throws ParseException {
        return parseResult(result, "unknown error");
    }

    /**
     * The set commands in this package use this to judge their replies.
     */
    public static <V> V parseHashResult(String result) throws ParseException {
        return parseResult(result, "# ");
    }
}
