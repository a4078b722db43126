/*
 * Static helpers that pull values out of text replies from the ONU, such as hex numbers, MAC
 * addresses, decimal numbers, fields after a prefix, split values and success or failure markers.
 * They also convert between strings and hex digits and hand back Boolean results through an
 * unchecked generic cast. The finders return an empty string or a given default on null, empty or
 * unmatched input instead of null.
 */
package onu.cmd.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseUtil {

    /**
     * Takes the first standalone 0x token, strips the prefix and parses the rest as base 16, so
     * "val=0x1F end" gives "0x1F", then "1F", then 31. With no token it throws
     * IllegalArgumentException, and a value above Long.MAX_VALUE makes Long.parseLong throw
     * NumberFormatException.
     */
    public static long parseHexLong(String hexSrc) {
        String hexNumber = findHexNumber(hexSrc);
        if (TextUtils.isEmpty(hexNumber)) {
            throw new IllegalArgumentException("参数不合法:hexSrc-->" + hexSrc);
        }
        hexNumber = hexNumber.replaceAll("^0[x|X]", "");
        return Long.parseLong(hexNumber, 16);
    }

    public static String findHexNumber(String rawString) {
        if (!TextUtils.isEmpty(rawString)) {
            // The word boundaries make the token stand alone, so "a 0x1F," matches but "10x1F"
            // does not, because there is no boundary between the 1 and the 0.
            Pattern numPattern = Pattern.compile("\\b0[xX][0-9a-fA-F]+\\b");
            Matcher matcher = numPattern.matcher(rawString);
            if (matcher.find()) {
                return matcher.group();
            }
        }
        return "";
    }

    public static String findMacAddress(String hwSrc) {
        if (!TextUtils.isEmpty(hwSrc)) {
            // Matches the first run of six two-digit hex pairs joined by colons, so "HWaddr
            // 00:1A:2B:3C:4D:5E" gives "00:1A:2B:3C:4D:5E"; pairs joined by dashes are not found.
            Pattern numPattern = Pattern.compile("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}");
            Matcher matcher = numPattern.matcher(hwSrc);
            if (matcher.find()) {
                return matcher.group();
            }
        }
        return "";
    }

    /**
     * The unsigned shift and the masks keep negative bytes to two digits, so (byte) 0xAB gives
     * "ab", in lowercase because Character.forDigit returns lowercase letters.
     */
    protected static String toHex(byte b) {
        final char[] hexChar = {
                Character.forDigit((b >>> 4) & 0xF, 16),
                Character.forDigit((b & 0xF), 16)};
        return new String(hexChar);
    }

    private static String HEX_CHARS = "0123456789ABCDEF";

    /**
     * Expects an even count of uppercase hex digits, the form toHexString produces, and turns each
     * pair into one byte before decoding with the default charset, so "4142" gives bytes 0x41 and
     * 0x42 and then "AB".
     */
    public static String fromHex(String encodeTxt) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(encodeTxt.length() / 2);
        for (int i = 0; i < encodeTxt.length(); i += 2) {
            baos.write((HEX_CHARS.indexOf(encodeTxt.charAt(i)) << 4 | HEX_CHARS.indexOf(encodeTxt.charAt(i + 1))));
        }
        return new String(baos.toByteArray());
    }

    public static String extractFirstNumber(String rawString) {
        return extractNumber(rawString, "");
    }

    /**
     * Because matches() must cover the whole string, only an all-ASCII-digit string passes: "123"
     * is true and "12a" is false, while null or empty input is false.
     */
    public static boolean isDigits(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        Pattern numPattern = Pattern.compile("[0-9]*");
        return numPattern.matcher(str).matches();
    }

    /**
     * pre is inserted into the regex as it stands, so its special characters act as regex syntax.
     * The match is the prefix, a single digit and a comma, so pre "state:" with separateBySpace
     * true on "state:  3,ok" gives "state:  3,".
     */
    public static String findFirstNumberField(String queryResult, String pre, boolean separateBySpace) {
        if (!TextUtils.isEmpty(queryResult)) {
            Pattern pattern = Pattern.compile(separateBySpace ? (pre + "\\s+\\d,") : (pre + "\\d,"));
            Matcher matcher = pattern.matcher(queryResult);
            if (matcher.find()) {
                return matcher.group();
            }
        }
        return "";
    }

    public static String findMatch(String queryResult, String regex) {
        if (!TextUtils.isEmpty(queryResult)) {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(queryResult);
            if (matcher.find()) {
                return matcher.group();
            }
        }
        return "";
    }

    public static String extractNumber(String rawString, String defVal) {
        if (!TextUtils.isEmpty(rawString)) {
            // Finds the first integer or decimal, with an optional minus sign, so "temp -12.5C"
            // gives "-12.5" and "1.e" gives "1".
            Pattern numPattern = Pattern.compile("\\-?\\d+(\\.\\d+)?");
            Matcher matcher = numPattern.matcher(rawString);
            if (matcher.find()) {
                return matcher.group();
            }
        }
        return defVal;
    }

    public static String splitValueOrEmpty(String sourceStr, String regex) {
        return splitValue(sourceStr, regex, "");
    }

    /**
     * Returns the second piece of the split, trimmed, so "Mode = auto" split on "=" gives "auto";
     * any later pieces are ignored, and fewer than two pieces give defVal.
     */
    public static String splitValue(String sourceStr, String regex, String defVal) {

        String[] strs = sourceStr.split(regex);
        if (strs.length < 2) {
            return defVal;
        }
        return strs[1].trim();
    }

    /**
     * The cast is unchecked, so a caller whose V is neither Boolean nor Object gets a
     * ClassCastException at its own call site.
     */
    public static <V> V getTrue() {
        Boolean result = true;
        return (V) result;
    }

    public static <V> V getFalse() {
        Boolean result = false;
        return (V) result;
    }

    /**
     * Encodes the string's default-charset bytes as two uppercase digits each, so "AB" gives
     * "4142", the form fromHex reads back.
     */
    public static String toHexString(String commands) {
        byte[] returnData = commands.getBytes();
        StringBuilder hexReturnData = new StringBuilder(returnData.length * 2);
        for (int index = 0; index < returnData.length; index++) {
            hexReturnData.append(HEX_CHARS.charAt((returnData[index] & 0xF0) >> 4)).append(HEX_CHARS.charAt((returnData[index] & 0x0F)));
        }
        return hexReturnData.toString();
    }

    // true if the reply contains successStr, false if it contains "FAIL", otherwise a parse error
    public static <V extends Object> V parseResult(String returnResult, String successStr) throws ParseException {
        // The success marker is checked before "FAIL", so a reply that contains both yields true.
        Boolean backResult;
        if (TextUtils.isEmpty(returnResult)) {
            throw new ParseException("没有返回值", 0);
        } else if (returnResult.contains(successStr)) {
            backResult = true;
        } else if (returnResult.contains("FAIL")) {
            backResult = false;
        } else {
            throw new ParseException("解析失败-->" + returnResult, 0);
        }
        return (V) backResult;
    }

    @SafeVarargs
    public static <T> T[] requireMinArgs(int minArgs, T... args) {
        if (args == null || args.length < minArgs) {
            throw new RuntimeException("参数不合法");
        } else {
            return args;
        }
    }
}
