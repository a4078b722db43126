/*
 * Parses the ddmi report into an OpticalPower bean, keeping only the transmit and receive power
 * lines; each is shown with three decimals or as "NA". OtherStatisticsCommand sends the same
 * ponmgr command but reads temperature, voltage and bias instead. This one registers under
 * EG_GET_DDMI1.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import com.ralvivan.support.openapi.onu.bean.OpticalPower;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * 获取光功率
 */
 class OpticalPowerCommand implements OnuCommand {
    @Override
    public <V> V parse(String result) throws ParseException {
        final OpticalPower bean = new OpticalPower();
        if (TextUtils.isEmpty(result)) {
            // An empty or null reply is an error here, not an empty bean.
            throw new ParseException("命令没有返回", 0);
        } else {
            // The reply is split on CRLF. If it has no power line, the matching setter is never
            // called.
            String[] lines = result.split("\r\n");
            for (String line : lines) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                } else if (line.contains("temperature:")) {
                    // 温度、电压、偏置电流在这里忽略
                } else if (line.contains("supplyVoltage:")) {

                } else if (line.contains("txBiasCurrent:")) {

                } else if (line.contains("txPower:")) {
                    // A txPower line with no number reads as "0" and is shown as "0.000".
                    float op = Float.parseFloat(ParseUtil.extractNumber(line, "0"));
                    String op_str = "NA";
                    // Exactly -40.0 is shown as "NA"; any other value gets three decimals, so
                    // -18.5 becomes "-18.500".
                    if (op == -40.0f) {
                        op_str = "NA";
                    } else {
                        DecimalFormat format = new DecimalFormat("##0.000");
                        op_str = format.format(op);
                    }

                    bean.setTxPower(op_str);
                } else if (line.contains("rxPower:")) {
                    // Unlike txPower, an rxPower line without a number is skipped, so the receive
                    // power is left unset.
                    String rx = ParseUtil.extractFirstNumber(line);
                    if (TextUtils.isEmpty(rx)) {
                        continue;
                    }
                    float op = Float.parseFloat(rx);
                    String op_str = "NA";
                    if (op == -40.0f) {
                        op_str = "NA";
                    } else {
                        DecimalFormat format = new DecimalFormat("##0.000");
                        op_str = format.format(op);
                    }
                    bean.setRxPower(op_str);
                }
            }
            return (V) bean;
        }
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
        DefaultResultCommand command = new DefaultResultCommand();
        // id is set to the enum ordinal, as in every command of this package.
        command.id = CommandId.EG_GET_DDMI1.ordinal();
        command.name = CommandId.EG_GET_DDMI1.toString();
        command.ponMask = 196608;
        command.timeout = 17000;
        command.config = this;
        onuModuleManager.addItem(command);
    }
}
