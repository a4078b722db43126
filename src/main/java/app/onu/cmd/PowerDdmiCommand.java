/*
 * Reads transmit and receive optical power from the same ponmgr ddmi output used by
 * DdmiStatisticsCommand, and returns both as strings on an OpticalPower. registerCommand files it
 * under EG_GET_DDMI1. parse skips the temperature, voltage and bias lines and formats only the two
 * power values.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import com.ralvivan.support.openapi.onu.bean.OpticalPower;

import java.text.DecimalFormat;
import java.text.ParseException;

class PowerDdmiCommand implements OnuCommand {

	PowerDdmiCommand() {
		super();
	}

	@Override
	public void registerCommand(OnuModuleManager onuModuleManager) {
		if (onuModuleManager == null) {
			return;
		}
		OnuDefaults onuDefaults = new ResultMessages();
		onuDefaults.id = CommandId.EG_GET_DDMI1.ordinal();
		onuDefaults.name = CommandId.EG_GET_DDMI1.toString();
		onuDefaults.ponMask = 196608;
		onuDefaults.timeout = 17000;
		onuDefaults.config = this;
		onuModuleManager.addItem(onuDefaults);
	}

	@Override
	public <V> V parse(String result) throws ParseException {
		OpticalPower opticalPower = new OpticalPower();
		if (TextUtils.isEmpty(result)) {
			throw new ParseException("命令没有返回", 0);
		}
		// Lines are CRLF-separated. Blank lines and the three skipped keys leave the result
		// untouched.
		String[] strList = result.split("\r\n");

		for (String s : strList) {
			if (TextUtils.isEmpty(s)) {
				continue;
			}
			if (s.contains("temperature:")) {
				continue;

			} else if (s.contains("supplyVoltage:")) {
				continue;
			} else if (s.contains("txBiasCurrent:")) {
				continue;
			} else if (s.contains("txPower:")) {
				// The extracted number is formatted with three decimals, so -17.5 becomes -17.500.
				// A value exactly equal to -40 is reported as NA instead.
				float f = Float.parseFloat(ParseUtil.extractNumber(s, "0"));
				DecimalFormat formater = new DecimalFormat("##0.000");
				opticalPower.setTxPower(f == -40 ? "NA" : formater.format(f));

			} else if (s.contains("rxPower:")) {
				float f = Float.parseFloat(ParseUtil.extractNumber(s, "0"));
				DecimalFormat formater = new DecimalFormat("##0.000");
				// Same rule as txPower. A missing line leaves rxPower at its OpticalPower default.
				opticalPower.setRxPower(f == -40 ? "NA" : formater.format(f));
			}
		}

		return (V) opticalPower;
	}

	@Override
	public String buildCommand(Object... args) {
		return "ponmgr system get ddmi";
	}
}
