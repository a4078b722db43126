/*
 * Static logging helper whose methods return at once unless the shared flag debugEnabled is true;
 * the static initializer sets it and reloadEnabled can overwrite it later. The info, debug, warn,
 * error and wtf variants take frame 3 of the current thread's stack as the caller, render it as
 * Class.method():line and wrap tags in square brackets through buildTag, falling back to the
 * bracketed tag alone when the stack has fewer than four frames. Exception variants add a short
 * summary from stackTraceToString or call printStackTrace, and the verbose variants skip the frame
 * lookup and test LEVEL_VERBOSE against minLevel instead.
 */
package com.ralvivan.support.util;

import android.text.TextUtils;

public class SenterLog {
	/**
	 * Read at the top of every logging method and by isEnabled; written only by the static
	 * initializer and reloadEnabled.
	 */
	private static boolean debugEnabled;
	private static final int LEVEL_VERBOSE = 0x0001;
	private static final int LEVEL_DEBUG = 0x0002;
	private static final int LEVEL_INFO = 0x0003;
	private static final int LEVEL_WARN = 0x0004;
	private static final int LEVEL_ERROR = 0x0005;
	private static final String TAG_OPEN = "[";
	private static final String TAG_CLOSE = "]";
	private static final int LEVEL_ALL = LEVEL_VERBOSE;
	/**
	 * Starts at Integer.MAX_VALUE and is never reassigned in this class, so the LEVEL_VERBOSE <=
	 * minLevel checks pass whenever logging is enabled.
	 */
	private static int minLevel = Integer.MAX_VALUE;
	static {
		// enabled only while this class keeps its source name
		debugEnabled = ("SenterLog".equals(SenterLog.class.getSimpleName()));

	}

	/**
	 * Builds a newline, the exception's toString, a newline, then frames as
	 * fullClassName.method[line], one per line, e.g. com.x.Foo.bar[42].
	 */
	private static String stackTraceToString(Exception excp) {
		StackTraceElement[] steArray = excp.getStackTrace();
		StringBuilder strBuf = new StringBuilder();
		strBuf.append("\n");
		strBuf.append(excp.toString());
		strBuf.append("\n");
		int traceLen = 0;
		// Caps the summary at two frames; the counter is checked after appending, so at least one
		// frame is written when the trace is not empty.
		int maxLen = 2;
		for (StackTraceElement ste : steArray) {
			strBuf.append(ste.getClassName());
			strBuf.append(".");
			strBuf.append(ste.getMethodName());
			strBuf.append(TAG_OPEN);
			strBuf.append(ste.getLineNumber());
			strBuf.append(TAG_CLOSE);
			strBuf.append("\n");
			traceLen++;
			if (traceLen >= maxLen) {
				break;
			}

		}
		// When a cause exists, only the phrase "Caused by: " and this exception's own getMessage
		// are added, not the cause's trace; a null message appends the text null.
		if (excp.getCause() != null) {
			strBuf.append("Caused by: ");
			strBuf.append(excp.getMessage());
		}
		return strBuf.toString();
	}

	/**
	 * Wraps src in brackets, e.g. "Net" becomes "[Net]". For a null or empty src with a non-empty
	 * stack, the class in frame 0 is used, cut after its last dot, so a.b.Foo becomes [Foo]; with
	 * an empty stack a null src yields "[null]".
	 */
	private static String buildTag(String src) {
		String clsName = src;
		if (TextUtils.isEmpty(src) && Thread.currentThread().getStackTrace().length > 0) {
			clsName = Thread.currentThread().getStackTrace()[0].getClassName();
			clsName = new StringBuilder().append(TAG_OPEN).append(
					clsName.substring(clsName.lastIndexOf(".") + 1)).toString();
		} else {
			clsName = TAG_OPEN + src;
		}
		return clsName + TAG_CLOSE;
	}

	/**
	 * With at least four frames, joins the bracketed caller location with
	 * stackTraceToString(excp), e.g. "[Main.onCreate():57]" followed by the summary; the bracketed
	 * tag is computed in both branches.
	 */
	public static void info(String tag, Exception excp) {
		if (!debugEnabled)
			return;
		StackTraceElement[] steArray = Thread.currentThread().getStackTrace();
		// Fewer than four frames means there is no frame 3, so indexing steArray[3] is avoided and
		// only the tag is bracketed.
		if (steArray.length < 4) {
			tag = buildTag(tag);
		} else {
			// lastIndexOf returns -1 for a class name with no dot, so adding 1 keeps the whole
			// name.
			String cls = steArray[3].getClassName();
			cls = cls.substring(cls.lastIndexOf(".") + 1);
			String mtd = steArray[3].getMethodName();
			int iLn = steArray[3].getLineNumber();
			tag = buildTag(tag);
			String detailInfo = buildTag(new StringBuilder().append(cls).append(".").append(mtd).append("():")
					.append(iLn).toString()) + stackTraceToString(excp);
		}
	}

	/**
	 * Same caller lookup as the exception variant, but the location and msg are separated by a
	 * newline; a null msg becomes the text null through concatenation.
	 */
	public static void info(String tag, String msg) {
		if (!debugEnabled)
			return;
		StackTraceElement[] steArray = Thread.currentThread().getStackTrace();
		if (steArray.length < 4) {
			tag = buildTag(tag);
		} else {
			String cls = steArray[3].getClassName();
			cls = cls.substring(cls.lastIndexOf(".") + 1);
			String mtd = steArray[3].getMethodName();
			int iLn = steArray[3].getLineNumber();
			tag = buildTag(tag);
			String detailInfo = buildTag(new StringBuilder().append(cls).append(".").append(mtd).append("():")
					.append(iLn).toString()) + "\n" + msg;
		}
	}

	/**
	 * Here the bracketed caller location replaces the tag instead of being joined to a message,
	 * and tr goes to printStackTrace, so tr must be non-null once four frames exist.
	 */
	public static void info(String tag, String msg, Throwable tr) {
		if (!debugEnabled)
			return;
		StackTraceElement[] steArray = Thread.currentThread().getStackTrace();
		if (steArray.length < 4) {
			tag = buildTag(tag);
		} else {
			String cls = steArray[3].getClassName();
			cls = cls.substring(cls.lastIndexOf(".") + 1);
			String mtd = steArray[3].getMethodName();
			int iLn = steArray[3].getLineNumber();
			String detailInfo = new StringBuilder().append(cls).append(".").append(mtd).append("():")
					.append(iLn).toString();
			tag = buildTag(detailInfo);
			tr.printStackTrace();
		}
	}

	/**
	 * Reports the current gate, which reloadEnabled may have changed since class load.
	 */
	public static boolean isEnabled() {
		return debugEnabled;
	}

	/**
	 * Replaces the value set by the static initializer with LogConfig.isEnabled(); every logging
	 * method follows it until the next reload.
	 */
	public static void reloadEnabled() {
		debugEnabled = LogConfig.isEnabled();
	}

	/**
	 * Like info(tag, msg, tr): the caller location becomes the tag and excp goes to
	 * printStackTrace, so excp must be non-null once four frames exist.
	 */
	public static void debug(String tag, Exception excp) {
		if (!debugEnabled)
			return;
		StackTraceElement[] steArray = Thread.currentThread().getStackTrace();
		if (steArray.length < 4) {
			tag = buildTag(tag);
		} else {
			String cls = steArray[3].getClassName();
			cls = cls.substring(cls.lastIndexOf(".") + 1);
			String mtd = steArray[3].getMethodName();
			int iLn = steArray[3].getLineNumber();
			String detailInfo = new StringBuilder().append(cls).append(".").append(mtd).append("():")
					.append(iLn).toString();
			tag = buildTag(detailInfo);
			excp.printStackTrace();
		}
	}

	/**
	 * Unlike info and warn, msg follows the bracketed location with no newline, e.g.
	 * "[Main.run():12]started".
	 */
	public static void debug(String tag, String msg) {
		if (!debugEnabled)
			return;
		StackTraceElement[] steArray = Thread.currentThread().getStackTrace();
		if (steArray.length < 4) {
			tag = buildTag(tag);
		} else {
			String cls = steArray[3].getClassName();
			cls = cls.substring(cls.lastIndexOf(".") + 1);
			String mtd = steArray[3].getMethodName();
			int iLn = steArray[3].getLineNumber();
			tag = buildTag(tag);
			String detailInfo = buildTag(new StringBuilder().append(cls).append(".").append(mtd).append("():")
					.append(iLn).toString()) + msg;
		}
	}

	/**
	 * Repeats the steps of info(tag, msg, tr).
	 */
	public static void debug(String tag, String msg, Throwable tr) {
		if (!debugEnabled)
			return;
		StackTraceElement[] steArray = Thread.currentThread().getStackTrace();
		if (steArray.length < 4) {
			tag = buildTag(tag);
		} else {
			String cls = steArray[3].getClassName();
			cls = cls.substring(cls.lastIndexOf(".") + 1);
			String mtd = steArray[3].getMethodName();
			int iLn = steArray[3].getLineNumber();
			String detailInfo = new StringBuilder().append(cls).append(".").append(mtd).append("():")
					.append(iLn).toString();
			tag = buildTag(detailInfo);
			tr.printStackTrace();
		}
	}

	/**
	 * Same steps as info(tag, Exception): bracketed caller location followed by the two-frame
	 * summary.
	 */
	public static void warn(String tag, Exception excp) {
		if (!debugEnabled)
			return;
		StackTraceElement[] steArray = Thread.currentThread().getStackTrace();
		if (steArray.length < 4) {
			tag = buildTag(tag);
		} else {
			String cls = steArray[3].getClassName();
			cls = cls.substring(cls.lastIndexOf(".") + 1);
			String mtd = steArray[3].getMethodName();
			int iLn = steArray[3].getLineNumber();
			tag = buildTag(tag);
			String detailInfo = buildTag(new StringBuilder().append(cls).append(".").append(mtd).append("():")
					.append(iLn).toString()) + stackTraceToString(excp);
		}
	}

	/**
	 * Same steps as info(tag, msg), newline included.
	 */
	public static void warn(String tag, String msg) {
		if (!debugEnabled)
			return;
		StackTraceElement[] steArray = Thread.currentThread().getStackTrace();
		if (steArray.length < 4) {
			tag = buildTag(tag);
		} else {
			String cls = steArray[3].getClassName();
			cls = cls.substring(cls.lastIndexOf(".") + 1);
			String mtd = steArray[3].getMethodName();
			int iLn = steArray[3].getLineNumber();
			tag = buildTag(tag);
			String detailInfo = buildTag(new StringBuilder().append(cls).append(".").append(mtd).append("():")
					.append(iLn).toString()) + "\n" + msg;
		}
	}

	/**
	 * Reads no caller frame; the summary is appended to the bracketed tag itself, so excp must be
	 * non-null while logging is enabled.
	 */
	public static void verbose(String tag, Exception excp) {
		if (!debugEnabled)
			return;
		if (LEVEL_VERBOSE <= minLevel) {
			tag = buildTag(tag);
			tag += stackTraceToString(excp);
		}
	}

	public static void verbose(String tag, String msg) {
		if (!debugEnabled)
			return;
		if (LEVEL_VERBOSE <= minLevel) {
			tag = buildTag(tag);
		}
	}

	/**
	 * Same steps as warn(tag, Exception); excp must be non-null once four frames exist, since
	 * stackTraceToString reads its trace.
	 */
	public static void error(String tag, Exception excp) {

		if (!debugEnabled)
			return;
		StackTraceElement[] steArray = Thread.currentThread().getStackTrace();
		if (steArray.length < 4) {
			tag = buildTag(tag);
		} else {
			String cls = steArray[3].getClassName();
			cls = cls.substring(cls.lastIndexOf(".") + 1);
			String mtd = steArray[3].getMethodName();
			int iLn = steArray[3].getLineNumber();
			tag = buildTag(tag);
			String detailInfo = buildTag(new StringBuilder().append(cls).append(".").append(mtd).append("():")
					.append(iLn).toString()) + stackTraceToString(excp);
		}
	}

	/**
	 * Same steps as warn(tag, msg).
	 */
	public static void error(String tag, String msg) {
		if (!debugEnabled)
			return;

		StackTraceElement[] steArray = Thread.currentThread().getStackTrace();
		if (steArray.length < 4) {
			tag = buildTag(tag);
		} else {
			String cls = steArray[3].getClassName();
			cls = cls.substring(cls.lastIndexOf(".") + 1);
			String mtd = steArray[3].getMethodName();
			int iLn = steArray[3].getLineNumber();
			tag = buildTag(tag);
			String detailInfo = buildTag(new StringBuilder().append(cls).append(".").append(mtd).append("():")
					.append(iLn).toString()) + "\n" + msg;
		}
	}

	/**
	 * Same steps as error(tag, Exception), with the same non-null requirement on excp.
	 */
	public static void wtf(String tag, Exception excp) {
		if (!debugEnabled)
			return;
		StackTraceElement[] steArray = Thread.currentThread().getStackTrace();
		if (steArray.length < 4) {
			tag = buildTag(tag);
		} else {
			String cls = steArray[3].getClassName();
			cls = cls.substring(cls.lastIndexOf(".") + 1);
			String mtd = steArray[3].getMethodName();
			int iLn = steArray[3].getLineNumber();
			tag = buildTag(tag);
			String detailInfo = buildTag(new StringBuilder().append(cls).append(".").append(mtd).append("():")
					.append(iLn).toString()) + stackTraceToString(excp);
		}
	}

	/**
	 * Same steps as error(tag, msg), newline between location and msg included.
	 */
	public static void wtf(String tag, String msg) {
		if (!debugEnabled)
			return;

		StackTraceElement[] steArray = Thread.currentThread().getStackTrace();
		if (steArray.length < 4) {
			tag = buildTag(tag);
		} else {
			String cls = steArray[3].getClassName();
			cls = cls.substring(cls.lastIndexOf(".") + 1);
			String mtd = steArray[3].getMethodName();
			int iLn = steArray[3].getLineNumber();
			tag = buildTag(tag);
			String detailInfo = buildTag(new StringBuilder().append(cls).append(".").append(mtd).append("():")
					.append(iLn).toString()) + "\n" + msg;
		}
	}

}
