/*
 * Runs tcapi show Sys and copies the ExtendVersion value from the reply into a DeviceInfo. It also
 * names the operator from a marker in that value. buildCommand needs no arguments, and parse reads
 * only the first ExtendVersion= line.
 */
package app.onu.command3;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;
import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class DeviceInfoCommand implements OnuCommand {

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String output) throws ParseException {
        DeviceInfo deviceInfo = new DeviceInfo();
        if (TextUtils.isEmpty(output))
            throw new ParseException("命令没有返回", 0);

        // Scanning stops at the first line holding ExtendVersion=, so later lines, even a second
        // ExtendVersion line, are ignored. With no such line, a DeviceInfo with neither field set
        // here is returned.
        for (String line : output.split("\r\n")) {
            if (TextUtils.isEmpty(line))
                continue;
            if (line.contains("ExtendVersion=")) {
                String extendVersion = ParseUtil.splitValueOrEmpty(line,"=");
                deviceInfo.extendVersion = extendVersion;
                AreaCodeInfo.Operator ct = null;
                // Markers are tried in the order CMCC, CTCC, CUCC, so a value holding more than
                // one takes the first in that order; e.g. a value with both CTCC and CUCC gives
                // CTCC.
                if (extendVersion.contains("CMCC")) {
                    ct = AreaCodeInfo.Operator.CMCC;
                } else if (extendVersion.contains("CTCC")) {
                    ct = AreaCodeInfo.Operator.CTCC;
                } else if (extendVersion.contains("CUCC")) {
                    ct = AreaCodeInfo.Operator.CUCC;
                } else {
                    // With no marker, extendVersion is kept but operator is left unset. This break
                    // also keeps the null ct from being read below.
                    break;
                }
                // operator holds the enum constant's name, such as CMCC, not the enum value
                // itself.
                deviceInfo.operator = ct.name();
                break;
            }
        }
        return (V) deviceInfo;
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi show Sys";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults itemDefaults = new DefaultResultCommand();
            {
                itemDefaults.id = CommandId.EG_GET_DEVICE_INFO_EXTENDVER.ordinal();
                itemDefaults.name = CommandId.EG_GET_DEVICE_INFO_EXTENDVER.toString();
                itemDefaults.ponMask = 196608;
                itemDefaults.timeout = 17000;
                itemDefaults.config = this;
            }
            manager.addItem(itemDefaults);
        }
    }
}
