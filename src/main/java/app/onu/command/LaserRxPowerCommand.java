/*
 * Reads received optical power with "laser power --rxread" and returns it as a string with three
 * decimals, or "NA". registerCommand files this object under EG_GET_LASER_RX. parse takes the
 * first reply line containing "dBm" and throws ParseException when the reply is empty or no line
 * has "dBm". @SneakyThrows lets it throw that checked exception without declaring it.
 */
package app.onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import lombok.SneakyThrows;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * @ClassName LaserRxPowerCommand
 * @Description 读取接收光功率
 */
class LaserRxPowerCommand implements OnuCommand {

    @Override
    @SneakyThrows
    public <V> V parse(String message) {
        String powerStr;

        if (TextUtils.isEmpty(message)) {
            throw new ParseException("\u547d\u4ee4\u6ca1\u6709\u8fd4\u56de", 0);
        } else {
            String[] sMessageArray = message.split("\r\n");
            // A reply made only of line breaks, such as "\r\n", splits to an empty array because
            // trailing empty strings are dropped, so it lands in the else branch.
            if (sMessageArray.length > 0) {
                for (String str : sMessageArray) {
                    if (str.contains("dBm")) {
                        // These are substring checks: "inf" or any "-40", as in "-40.000 dBm" or
                        // "-40.5 dBm", gives "NA".
                        if (str.contains("inf") || str.contains("-40")) {
                            powerStr = "NA";
                        } else {
                            float fpower = Float.parseFloat(ParseUtil.extractFirstNumber(str));
                            // "##0.000" always writes three decimals and at least one integer
                            // digit, so -21.5 becomes "-21.500" and 0.3 becomes "0.300".
                            DecimalFormat df = new DecimalFormat("##0.000");
                            powerStr = df.format(fpower);
                        }
                        return (V) powerStr;
                    }
                }
            } else {
                throw new ParseException("\u547d\u4ee4\u6ca1\u6709\u8fd4\u56de", 0);
            }
        }
        throw new ParseException("\u547d\u4ee4\u6ca1\u6709\u8fd4\u56de", 0);
    }

    @Override
    public String buildCommand(Object... objs) {
        return "laser power --rxread";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults item = new ShellCommandItem();
            item.id = CommandId.EG_GET_LASER_RX.ordinal();
            item.name = CommandId.EG_GET_LASER_RX.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.command = this;
            onuModuleManager.addItem(item);
        }
    }
}
