/*
 * Reads the same ddmi report as OpticalPowerCommand and fills an OtherStatistics bean with
 * temperature, supply voltage and bias current as display strings. Lines without these keys are
 * ignored. It registers under EG_GET_DDMI2.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import com.ralvivan.support.openapi.onu.bean.OtherStatistics;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * 获取额外的信息
 */
 class OtherStatisticsCommand implements OnuCommand {
    @Override
    public <V> V parse(String result) throws ParseException {
        final OtherStatistics bean = new OtherStatistics();
        if (TextUtils.isEmpty(result)) {
            throw new ParseException("命令没有返回", 0);
        }

        String[] lines = result.split("\r\n");
        for (String line : lines) {
            if (TextUtils.isEmpty(line)) {
                continue;
            }
            if (line.contains("temperature:")) {
                // The extracted number is kept as text and given a ℃ suffix, with no numeric
                // check.
                bean.setTemperature(ParseUtil.extractFirstNumber(line) + "℃");
            } else if (line.contains("supplyVoltage:")) {

                // The raw value is divided by 1000 and printed with three decimals, so 3300
                // becomes "3.300 V". A voltage line without a number makes Float.parseFloat throw.
                float v = Float.parseFloat(ParseUtil.extractFirstNumber(line));
                v = v / 1000f;
                DecimalFormat format = new DecimalFormat("##0.000 V");
                bean.setVoltage(format.format(v));
            } else if (line.contains("txBiasCurrent:")) {
                // Bias is likewise the extracted text with an mA suffix.
                bean.setBias(ParseUtil.extractFirstNumber(line) + "mA");
            }
        }


        return (V) bean;
    }

    @Override
    public String buildCommand(Object... objects) {
        return "ponmgr system get ddmi";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager == null) {
            return;
        }
        final DefaultResultCommand c = new DefaultResultCommand();
        c.id = CommandId.EG_GET_DDMI2.ordinal();
        c.name = CommandId.EG_GET_DDMI2.toString();
        c.ponMask = 196608;
        c.timeout = 17000;
        c.config = this;
        onuModuleManager.addItem(c);
    }
}
