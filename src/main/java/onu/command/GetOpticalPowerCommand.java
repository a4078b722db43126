/*
 * Reads the transmit and receive optical power from the PON link-state reply.
 * GetOpticalStateCommand and GetOtherLinkStateCommand send the same command text. Each value is
 * the first number that ParseUtil.extractFirstNumber finds on its line, and certain readings are
 * replaced with "NA" before they are stored in OpticalPower. Unlike most commands here, it
 * registers with a timeout of 17000.
 */
package onu.command;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.OpticalPower;

import app.onu.acs.config.OnuDefaults;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class GetOpticalPowerCommand implements OnuCommand {

    @Override
    public <V> V parse(String response) throws ParseException {
        OpticalPower opticalPower = new OpticalPower();
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] results = response.split("\r\n");
        for(String item : results) {
            if (item.contains("Optical TxPower")) {
                String value = ParseUtil.extractFirstNumber(item);
                // A transmit value containing "-40" or "Los" is stored as "NA". The receive side
                // checks only "-40".
                if (value.contains("-40") || value.contains("Los")) {
                    value = "NA";
                }
                opticalPower.setTxPower(value);
            } else if (item.contains("Optical RxPower")) {
                String value = ParseUtil.extractFirstNumber(item);
                if (value.contains("-40")) {
                    value = "NA";
                }
                opticalPower.setRxPower(value);
                // Scanning stops at the RxPower line, so a TxPower line printed after it is never
                // read.
                break;
            }
        }
        return (V) opticalPower;
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 pondbg getponlinkstate";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        OnuDefaults onuDefaults = new ConsoleCommandRequest();
        onuDefaults.id = OnuCommandType.EG_GET_OPTICAL_POWER.ordinal();
        onuDefaults.name = OnuCommandType.EG_GET_OPTICAL_POWER.toString();
        onuDefaults.ponMask = 0x30000;
        // This timeout is also set by the Set commands in this package. The other Get commands
        // leave it unset.
        onuDefaults.timeout = 17000;
        onuDefaults.config = this;
        onuModuleManager.addItem(onuDefaults);
    }
}
