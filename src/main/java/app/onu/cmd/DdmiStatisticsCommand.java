/*
 * Reads the ponmgr ddmi readout and turns it into an OtherStatistics holding temperature, supply
 * voltage and bias current. registerCommand files this object with the module manager under
 * EG_GET_DDMI2. Later, buildCommand supplies the fixed command text and parse converts the
 * device's reply.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import com.ralvivan.support.openapi.onu.bean.OtherStatistics;

import java.text.DecimalFormat;
import java.text.ParseException;

class DdmiStatisticsCommand implements OnuCommand {

	DdmiStatisticsCommand() {
		super();
	}

	@Override
	public void registerCommand(OnuModuleManager onuModuleManager) {
		// A null manager registers nothing and raises no error.
		if (onuModuleManager == null) {
			return;
		}
		OnuDefaults onuDefaults = new ResultMessages();
		onuDefaults.id = CommandId.EG_GET_DDMI2.ordinal();
		onuDefaults.name = CommandId.EG_GET_DDMI2.toString();
		onuDefaults.ponMask = 196608;
		onuDefaults.timeout = 17000;
		// config links the record back to this object, so the manager can reach buildCommand and
		// parse.
		onuDefaults.config = this;
		onuModuleManager.addItem(onuDefaults);

	}

	@Override
	public <V> V parse(String result) throws ParseException {
		OtherStatistics otherStatistics = new OtherStatistics();
		if (TextUtils.isEmpty(result)) {
			throw new ParseException("命令没有返回", 0);
		}
		// Output lines are CRLF-separated. The txPower and rxPower lines are skipped here;
		// PowerDdmiCommand reads them from the same command.
		String[] strList = result.split("\r\n");
		float f = 0f;
		for (String s : strList) {
			if (TextUtils.isEmpty(s)) {
				continue;
			}
			if (s.contains("temperature:")) {
				otherStatistics.setTemperature(ParseUtil.extractFirstNumber(s) + "℃");

			} else if (s.contains("supplyVoltage:")) {
				// The reading is divided by 1000 and formatted to three decimals, so an extracted
				// 3300 becomes 3.300 V.
				f = Float.parseFloat(ParseUtil.extractFirstNumber(s)) / 1000;
				DecimalFormat formater = new DecimalFormat("##0.000 V");
				otherStatistics.setVoltage(formater.format(f));

			} else if (s.contains("txBiasCurrent:")) {
				otherStatistics.setBias(ParseUtil.extractFirstNumber(s) + "mA");

			} else if (s.contains("txPower:")) {
				continue;
			} else if (s.contains("rxPower:")) {
				continue;
			}

		}

		// Fields whose lines never appear keep OtherStatistics' defaults.
		return (V) otherStatistics;
	}

	@Override
	public String buildCommand(Object... args) {
		return "ponmgr system get ddmi";
	}
}
