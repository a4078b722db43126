/*
 * Reads the laser transmit power from the ONU and reports it as a three-decimal string, or "NA".
 * The manager gets this object through registerCommand under EG_GET_LASER_TX, sends the
 * buildCommand text and hands the reply to parse.
 */
package app.onu.command2;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.DecimalFormat;
import java.text.ParseException;

class LaserTxPowerCommand implements OnuCommand
{
    @Override
    public <V> V parse(String resp) throws ParseException {
        if (!TextUtils.isEmpty(resp)) {
            // The reply is split on CRLF, and the scan stops at the first line containing "dBm".
            // If no such line exists, or the reply is empty, ParseException is thrown.
            String[] lines = resp.split("\r\n");
            String ret = null;
            if (lines.length > 0) {
                for (String content: lines) {
                    if (content.contains("dBm")){
                        // A reading that contains "inf" or "-40" as a substring is reported as
                        // "NA" rather than as a number.
                        if (content.contains("inf") || content.contains("-40")){
                            ret = "NA";
                        }
                        else {
                            float value = Float.parseFloat(ParseUtil.extractFirstNumber(content));

                            // The value is formatted with three fixed decimals and at least one
                            // integer digit, so 2.5 becomes "2.500".
                            DecimalFormat df = new DecimalFormat("##0.000");
                            ret = df.format(value);
                        }
                        return (V) ret;
                    }
                }
            }

        }
        throw new ParseException("命令没有返回",0);
    }

    @Override
    public String buildCommand(Object... param) {
        return "laser power --txread";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null){
            OnuDefaults command = new CommandRequest();
            command.id = CommandCode.EG_GET_LASER_TX.ordinal();
            command.name = CommandCode.EG_GET_LASER_TX.toString();
            command.ponMask = 196608;
            command.timeout = 17000;
            command.config = this;
            manager.addItem(command);
        }
    }
}
