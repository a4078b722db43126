/*
 * Pulls the temperature, supply voltage and bias current from the PON link-state reply into an
 * OtherStatistics. Each value is the first number on its line. Unlike GetOpticalPowerCommand, it
 * scans to the end of the reply and substitutes no "NA", so a repeated key keeps its last value. A
 * key missing from the reply leaves its setter uncalled.
 */
package onu.command;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.OtherStatistics;

import app.onu.acs.config.OnuDefaults;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class GetOtherLinkStateCommand implements OnuCommand {

    @Override
    public <V> V parse(String response) throws ParseException {
        OtherStatistics otherStatistics = new OtherStatistics();
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        // Lines are split on "\r\n" only. A reply using bare "\n" stays one line, and only the
        // first key matched on it is read.
        String[] results = response.split("\r\n");
        for(String item : results) {
            if (item.contains("Optical Temperature")) {
                otherStatistics.setTemperature(ParseUtil.extractFirstNumber(item));
            } else if (item.contains("Optical SupplyVoltage")) {
                otherStatistics.setVoltage(ParseUtil.extractFirstNumber(item));
            } else if (item.contains("Optical BiasCurrent")) {
                otherStatistics.setBias(ParseUtil.extractFirstNumber(item));
            }
        }
        return (V) otherStatistics;
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 pondbg getponlinkstate";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        OnuDefaults onuDefaults = new ConsoleCommandRequest();
        onuDefaults.id = OnuCommandType.EG_GET_OTHER_LINK_STATE.ordinal();
        onuDefaults.name = OnuCommandType.EG_GET_OTHER_LINK_STATE.toString();
        onuDefaults.ponMask = 0x30000;
        onuDefaults.config = this;
        onuModuleManager.addItem(onuDefaults);
    }
}
