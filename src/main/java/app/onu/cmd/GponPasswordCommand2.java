/*
 * Reads the GPON password from the prolinecmd xponpwd display output: parse returns the text after
 * the colon on the first XponPwd: line. When the output is empty or has no such line, parse throws
 * ParseException, which the rethrow helper lets escape without parse declaring it.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class GponPasswordCommand2 implements OnuCommand {

	GponPasswordCommand2() {
		super();
	}

	@Override
	public void registerCommand(OnuModuleManager onuModuleManager) {
		if (onuModuleManager == null) {
			return;
		}
		OnuDefaults onuDefaults = new ResultMessages();
		onuDefaults.id = CommandId.G_GET_GPON_PASSWORD.ordinal();
		onuDefaults.name = CommandId.G_GET_GPON_PASSWORD.toString();
		onuDefaults.ponMask = 65536;
		onuDefaults.timeout = 17000;
		onuDefaults.config = this;
		onuModuleManager.addItem(onuDefaults);
	}

	@Override
	public <V> V parse(String result) {
		try {
			if (TextUtils.isEmpty(result)) {
				throw new ParseException("命令没有返回", 0);
			}
			String[] strList = result.split("\r\n");
			for (String s : strList) {
				if (TextUtils.isEmpty(s)) {
					continue;
				}
				// Only the first matching line counts; later XponPwd: lines are ignored.
				if (s.contains("XponPwd:")) {
					return (V) ParseUtil.splitValueOrEmpty(s, ":");
				}
			}
			// Reached only when no line matched. The exception is caught just below and thrown on
			// unchanged.
			throw new ParseException("命令没有返回", 0);
		} catch (Throwable thrown) {
			// passes the checked ParseException on without declaring it
			throw rethrow(thrown);
		}
	}

	@Override
	public String buildCommand(Object... args) {
		return "prolinecmd xponpwd display";
	}

	/**
	 * T is inferred as RuntimeException at the call site, so the compiler accepts throwing a
	 * checked exception. The method never returns normally; its return type only lets callers
	 * write throw rethrow(...).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
