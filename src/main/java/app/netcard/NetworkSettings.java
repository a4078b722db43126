/*
 * Keeps the wired interface's IP, mask, gateway and two DNS servers, plus a DNS-recover flag and
 * two user-kept DNS values, as system properties through SystemPropertyUtil. Setters write null as
 * an empty string, and getters turn a blank property into "". clearAll and getNetCfgInfo spread
 * their property accesses over ParallelTasks, and getNetCfgInfo gathers the five reads into one
 * StNetCfgInfo. hasValidLastHead caches a check on the build time.
 */
package app.netcard;

import android.os.Build;

import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.util.ParallelTasks;
import app.net.NetworkUtil;
import com.ralvivan.support.util.SystemPropertyUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class NetworkSettings {

	/**
	 * Under Android's property convention, keys starting with persist. survive a reboot, while
	 * these net.nc keys do not.
	 */
	private static final String IP_KEY = "net.nc.ip";
	private static final String SUBMASK_KEY = "net.nc.submask";
	private static final String GATEWAY_KEY = "net.nc.gateway";
	private static final String DNS1_KEY = "net.nc.dns1";
	private static final String DNS2_KEY = "net.nc.dns2";
	private static final String RECOVER_DNS_KEY = "persist.lan.recover_dns";
	private static final String ON_VALUE = "1";
	private static final String OFF_VALUE = "0";
	private static final String PERSIST_DNS1_KEY = "persist.lan.dns1";
	private static final String PERSIST_DNS2_KEY = "persist.lan.dns2";

	/**
	 * Null means "not yet computed"; hasValidLastHead fills it once and never resets it.
	 */
	private static Boolean cachedResult = null;

	
	/**
	 * Resets all eight properties concurrently; the recover flag is written as "0" rather than
	 * emptied.
	 */
	protected static void clearAll() {
		ParallelTasks.runAll(
				new Runnable() {
					@Override
					public void run() {
						setIp("");
					}
				},
				new Runnable() {
					@Override
					public void run() {
						setSubmask("");
					}
				},
				new Runnable() {
					@Override
					public void run() {
						setGateway("");
					}
				},
				new Runnable() {
					@Override
					public void run() {
						setDns1("");
					}
				},
				new Runnable() {
					@Override
					public void run() {
						setDns2("");
					}
				},
				new Runnable() {
					@Override
					public void run() {
						setRecoverDns(false);
					}
				},
				new Runnable() {
					@Override
					public void run() {
						setPersistDns1("");
					}
				},
				new Runnable() {
					@Override
					public void run() {
						setPersistDns2("");
					}
				}
			);
	}
	
	
	/**
	 * <b>用户自己保留DNS</b>
	 */
	static void setPersistDns1(String dns1) {
		SystemPropertyUtil.setSysProp(PERSIST_DNS1_KEY, emptyIfNull(dns1));
	}

	/**
	 * <b>恢复DNS</b>
	 */
	static void setRecoverDns(boolean set) {
		SystemPropertyUtil.setSysProp(RECOVER_DNS_KEY, (set) ? ON_VALUE
				: OFF_VALUE);
	}

	
	/**
	 * <b>用户自己保留DNS</b>
	 */
	static void setPersistDns2(String dns2) {
		SystemPropertyUtil.setSysProp(PERSIST_DNS2_KEY, emptyIfNull(dns2));
	}

	static boolean isRecoverDns() {
		// Only the exact value "1" counts as on. A missing property or any other value reads as
		// false.
		return (ON_VALUE.equals(SystemPropertyUtil
				.getSysProp(RECOVER_DNS_KEY))) ? true : false;
	}

	public static String getDns1() {
		String result = SystemPropertyUtil.getSysProp(DNS1_KEY);
		// A blank property comes back as "", so callers never get null from the getters.
		return !NetworkUtil.isBlank(result) ? result : "";
	}

	static void setDns1(String dns1) {
		SystemPropertyUtil.setSysProp(DNS1_KEY, emptyIfNull(dns1));
	}

	public static String getDns2() {
		String result = SystemPropertyUtil.getSysProp(DNS2_KEY);
		return !NetworkUtil.isBlank(result) ? result : "";
	}

	static void setDns2(String dns2) {
		SystemPropertyUtil.setSysProp(DNS2_KEY, emptyIfNull(dns2));
	}

	public static String getGateway() {
		String result = SystemPropertyUtil.getSysProp(GATEWAY_KEY);
		return !NetworkUtil.isBlank(result) ? result : "";
	}

	static void setGateway(String gatyway) {
		SystemPropertyUtil.setSysProp(GATEWAY_KEY, emptyIfNull(gatyway));
	}

	/**
	 * The five reads run in parallel, then each get() blocks in order. An ExecutionException
	 * leaves just that field unset on the result, and an InterruptedException from any get()
	 * aborts the method and drops the remaining reads.
	 */
	public static StNetCfgInfo getNetCfgInfo() throws InterruptedException {
		Future<String> iTask = ParallelTasks.submit(new Callable<String>() {
			@Override
			public String call() {
				return NetworkSettings.getIp();
			}
		});
		Future<String> sTask = ParallelTasks.submit(new Callable<String>() {
			@Override
			public String call() {
				return NetworkSettings.getNetmask();
			}
		});
		Future<String> gTask = ParallelTasks.submit(new Callable<String>() {
			@Override
			public String call() {
				return NetworkSettings.getGateway();
			}
		});
		Future<String> d1Task = ParallelTasks.submit(new Callable<String>() {
			@Override
			public String call() {
				return NetworkSettings.getDns1();
			}
		});
		Future<String> d2Task = ParallelTasks.submit(new Callable<String>() {
			@Override
			public String call() {
				return NetworkSettings.getDns2();
			}
		});

		StNetCfgInfo result = new StNetCfgInfo();
		try {
			result.setIP(iTask.get());
		} catch (ExecutionException e1) {
			e1.printStackTrace();
		}
		try {
			result.setNetmask(sTask.get());
		} catch (ExecutionException e1) {
			e1.printStackTrace();
		}
		try {
			result.setGateway(gTask.get());
		} catch (ExecutionException e1) {
			e1.printStackTrace();
		}
		try {
			result.setDNS1(d1Task.get());
		} catch (ExecutionException e1) {
			e1.printStackTrace();
		}
		try {
			result.setDNS2(d2Task.get());
		} catch (ExecutionException e1) {
			e1.printStackTrace();
		}

		return result;
	}

	static void setIp(String ip) {
		SystemPropertyUtil.setSysProp(IP_KEY, emptyIfNull(ip));
	}

	public static String getIp() {
		String result = SystemPropertyUtil.getSysProp(IP_KEY);
		return !NetworkUtil.isBlank(result) ? result : "";
	}

	static void setSubmask(String submask) {
		SystemPropertyUtil.setSysProp(SUBMASK_KEY, emptyIfNull(submask));
	}

	public static String getNetmask() {
		String result = SystemPropertyUtil.getSysProp(SUBMASK_KEY);
		return !NetworkUtil.isBlank(result) ? result : "";
	}

	/**
	 * Used by every setter so a null argument stores "" instead of passing null to the property
	 * layer.
	 */
	private static String emptyIfNull(String provided) {
		return (provided == null ? "" : provided);
	}

	
	/**
	 * Compares the firmware build time against a fixed threshold; the result is cached.
	 */
	public static boolean hasValidLastHead() {
        
		// This check-then-set is unsynchronized, so two first callers may both evaluate. Both
		// store the same value, so later calls still agree.
		if (cachedResult == null) {
			cachedResult = Build.TIME >= -1753521160l;
		}
		return cachedResult;
	}
	
}
