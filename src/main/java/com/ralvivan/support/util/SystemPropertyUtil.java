/*
 * Reads Android system properties through SystemProperties.get, lists all of them by parsing
 * getprop output, and writes them by running setprop with single-quoted arguments after length
 * checks. The shared NetConfig and DhcpConfig instances group fixed property keys for DNS, IP,
 * gateway and netmask values into getter and setter pairs, and each pair calls these two methods.
 */
package com.ralvivan.support.util;

import android.os.SystemProperties;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemPropertyUtil {
	/**
	 * The constructors are private, so these two fields are the only instances.
	 */
	public static final NetConfig netConfig = new NetConfig();
	public static final DhcpConfig dhcpConfig = new DhcpConfig();

	/**
	 * A null key throws before the platform is called.
	 */
	public static String getSysProp(String key) {
		if (key == null) {
			throw new IllegalArgumentException();
		}
		return SystemProperties.get(key);
	}

	public static Map<String, String> getAllProps() {
		Map<String, String> props = new HashMap<String, String>();
		// A null command result gives an empty map, and empty lines are skipped.
		List<String> ss = CommandRunner.run("getprop");
		if (ss != null) {
			for (String s : ss) {
				if (!TextUtils.isEmpty(s)) {
					// Splits at the first ':'. For example, "[a.b]: [1]" gives key "[a.b]" and value "
					// [1]", with brackets and space kept. Text after a second ':' stays in the value, and
					// lines without ':' are skipped.
					String[] strings = s.split(":", 2);
					if (strings.length > 1) {
						props.put(strings[0], strings[1]);
					}
				}
			}
		}
		return props;
	}

	/**
	 * Keys must have at most 31 characters and values at most 91, so a 32-character key is
	 * rejected. Null key or value throws.
	 */
	public static void setSysProp(String key, String value) {
		if (key == null || value == null) {
			throw new IllegalArgumentException();
		}
		if (key.length() >= 32) {
			throw new IllegalArgumentException("setSysProp 键最长可设置31个字符，当前" + key
					+ "长度为" + key.length());
		}
		if (value.length() >= 92) {
			throw new IllegalArgumentException("setSysProp 值最长可设置91个字符，当前"
					+ value + "长度为" + value.length());
		}
		// A value made only of whitespace, such as "  ", is stored as an empty string.
		if (value.trim().isEmpty()) {
			value = "";
		}
		// Each argument is quoted, so spaces or shell characters in a key or value reach setprop
		// as one literal argument.
		CommandRunner.run("setprop " + shellQuote(key) + " " + shellQuote(value));
	}

	private static String shellQuote(String s) {
		// Closes the quote, adds an escaped quote and opens the quote again. For example, a'b
		// becomes 'a'\''b'.
		return "'" + s.replace("'", "'\\''") + "'";
	}

	public static final class NetConfig {
		/**
		 * Per-interface accessors; the deprecated methods below use the interface-independent
		 * net.dns keys.
		 */
		public final NetPpp0Settings ppp0Settings = new NetPpp0Settings();
		public final NetEth0Settings eth0Settings = new NetEth0Settings();

		@Deprecated
		public String getDns1() {
			return getSysProp("net.dns1");
		}

		@Deprecated
		public void setDns1(String dns1) {
			setSysProp("net.dns1", dns1);
		}

		@Deprecated
		public String getDns2() {
			return getSysProp("net.dns2");
		}

		@Deprecated
		public void setDns2(String dns2) {
			setSysProp("net.dns2", dns2);
		}

		private NetConfig() {
		}

		/**
		 * Accessors for the net.ppp0 DNS and local and remote IP keys.
		 */
		public static final class NetPpp0Settings {
			private NetPpp0Settings() {
			}

			public String getDns1() {
				return getSysProp("net.ppp0.dns1");
			}

			public void setDns1(String dns1) {
				setSysProp("net.ppp0.dns1", dns1);
			}

			public String getDns2() {
				return getSysProp("net.ppp0.dns2");
			}

			public void setDns2(String dns2) {
				setSysProp("net.ppp0.dns2", dns2);
			}

			public String getLocalIp() {
				return getSysProp("net.ppp0.local-ip");
			}

			public void setLocalIp(String ip) {
				setSysProp("net.ppp0.local-ip", ip);
			}

			public String getRemoteIp() {
				return getSysProp("net.ppp0.remote-ip");
			}

			public void setRemoteIp(String ip) {
				setSysProp("net.ppp0.remote-ip", ip);
			}
		}

		/**
		 * Accessors for the net.eth0 DNS keys.
		 */
		public static final class NetEth0Settings {
			private NetEth0Settings() {
			}

			public String getDns1() {
				return getSysProp("net.eth0.dns1");
			}

			public void setDns1(String dns1) {
				setSysProp("net.eth0.dns1", dns1);
			}

			public String getDns2() {
				return getSysProp("net.eth0.dns2");
			}

			public void setDns2(String dns2) {
				setSysProp("net.eth0.dns2", dns2);
			}
		}

	}

	public final static class DhcpConfig {
		public DhcpEth0Settings eth0Settings = new DhcpEth0Settings();

		private DhcpConfig() {
		}

		/**
		 * Accessors for the dhcp.eth0 keys. The netmask pair uses the key dhcp.eth0.mask.
		 */
		public final static class DhcpEth0Settings {
			private DhcpEth0Settings() {
			}

			public String getDns1() {
				return getSysProp("dhcp.eth0.dns1");
			}

			public void setDns1(String dns1) {
				setSysProp("dhcp.eth0.dns1", dns1);
			}

			public String getDns2() {
				return getSysProp("dhcp.eth0.dns2");
			}

			public void setDns2(String dns2) {
				setSysProp("dhcp.eth0.dns2", dns2);
			}

			public String getGateway() {
				return getSysProp("dhcp.eth0.gateway");
			}

			public void setGateway(String gateway) {
				setSysProp("dhcp.eth0.gateway", gateway);
			}

			public String getIpAddress() {
				return getSysProp("dhcp.eth0.ipaddress");
			}

			public void setIpAddress(String ipaddr) {
				setSysProp("dhcp.eth0.ipaddress", ipaddr);
			}

			public String getNetmask() {
				return getSysProp("dhcp.eth0.mask");
			}

			public void setNetmask(String netmask) {
				setSysProp("dhcp.eth0.mask", netmask);
			}
		}
	}
}
