/*
 * Helpers for colon-separated MAC strings: checking the format, normalizing dashed or bare forms,
 * and shifting the last three octets by an offset after reading the whole address as one 48-bit
 * number.
 */
package com.ralvivan.support.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MacAddressUtil {

	/**
	 * MAC加(减)数值偏移(e.g. 1,2,3,-1,-2,-3), 仅支持大端序列 保证减1偏移后不小于0,加1偏移不大于0xFFFFFF
	 */
	public static String offsetMac(String macHex, int offset) {
		long macNumValue = parseMacHex(macHex);

		// Only the low six hex digits are rebuilt; e.g. 00:ab:cd:fe:ff:23 with offset 1 gives hex
		// abcdfeff24, last six feff24, result 00:ab:cd:fe:ff:24 in lowercase.
		String fixedPrefix = macHex.substring(0, 9);
		String n_top3Str = Long.toHexString(macNumValue + offset);
		final int len;
		// A sum with fewer than six hex digits gives a negative start index and throws; carries
		// past the low 24 bits are dropped because the prefix comes from the input.
		String n_bot3Str = n_top3Str.substring((len = n_top3Str.length()) - 6,
				len);
		StringBuffer mac_bot3Str = new StringBuffer(n_bot3Str);

		// Add `:' to fill in the gap to make more readability
		mac_bot3Str.insert(2, ":");
		mac_bot3Str.insert(2 + 1 + 2, ":");

		return fixedPrefix + mac_bot3Str.toString();
	}

	/**
	 * 判断是否为标准mac格式
	 */
	public static boolean isMacAddress(String mac) {
		Pattern p = Pattern.compile("([0-9A-Fa-f]{2})(:[0-9A-Fa-f]{2}){5}");
		Matcher m = p.matcher(mac);
		return m.matches();
	}

	/**
	 * 去掉'-'并插入冒号,转化为标准mac地址形式
	 */
	public static String formatMac(String mac) {
		mac = mac.replaceAll("-", "");
		StringBuilder macBuilder = new StringBuilder(mac);
		if (!mac.contains(":")) {
			if (mac.length() == 12) {
				// Inserts from the right so earlier positions don't shift; e.g. 001A2B3C4D5E
				// becomes 00:1A:2B:3C:4D:5E, while other lengths only lose their dashes.
				for (int i = 10; i >= 2; i -= 2) {
					macBuilder.insert(i, ":");
				}
			}
		}
		mac = macBuilder.toString();

		SenterLog.info("MacUtil", "mac is----->" + mac);
		return mac;
	}

	/**
	 * 大端
	 * 
	 * @param macHex
	 *            e.g. 00:ab:cd:fe:ff:23
	 * @return MAC的数字形式
	 */
	private static long parseMacHex(String macHex) {
		return Long.parseLong(macHex.replaceAll("\\:", ""), 16);
	}

}
