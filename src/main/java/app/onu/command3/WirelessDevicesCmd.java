/*
 * Builds a list of WirelessDevice entries from "prolinecmd wirelessdevice display". parse reads
 * CRLF-separated lines. An Ip= line starts and adds a new device, and the Mac= and Expire= lines
 * after it fill that device until the next Ip= line. Expire values become milliseconds, with
 * Static and unparseable values mapped to 0. registerCommand adds an entry whose config is this
 * object.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import com.ralvivan.support.openapi.onu.bean.WirelessDevice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class WirelessDevicesCmd implements OnuCommand {

    @Override
    @SuppressWarnings("unchecked")
    public <V> V parse(String response) throws ParseException {
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        List<WirelessDevice> deviceInfos = new ArrayList<>();
        // This placeholder gives Mac= or Expire= lines before the first Ip= line somewhere to go;
        // it is never added to the list, so those values are dropped.
        WirelessDevice device = new WirelessDevice();
        String[] lines = response.split("\r\n");
        if (lines.length > 0) {
            for (String line : lines) {
                // Ip= is tested first, so a line that holds several keys opens a new device.
                if (line.contains("Ip=")) {
                    device = new WirelessDevice();
                    deviceInfos.add(device);
                    // unknown is passed to splitValue as the fallback value.
                    device.ip = ParseUtil
                            .splitValue(line, "=", "unknown");
                } else if (line.contains("Mac=")) {
                    device.mac = ParseUtil.splitValue(line, "=", "unknown");
                } else if (line.contains("Expire=")) {
                    String dayDateStr = ParseUtil.splitValue(line, "=", "unknown");
                    Date dayDate;
                    // Static devices get 0 as their expiry.
                    if (dayDateStr.contains("Static")) {
                        dayDate = new Date();
                        dayDate.setTime(0);
                    } else {
                        // SimpleDateFormat fills unset fields from the epoch, so in UTC
                        // "01:00:00:10" gives 10000 ms and "02:00:00:10" gives 86410000 ms; the
                        // formatter is set to UTC so no zone offset is applied.
                        SimpleDateFormat formatter = new SimpleDateFormat("dd:HH:mm:ss", Locale.getDefault());
                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        try {
                            // A value that does not fit dd:HH:mm:ss, such as unknown, is caught
                            // and stored as 0, so one bad line never fails the whole parse.
                            dayDate = formatter.parse(dayDateStr);
                        } catch (ParseException e) {
                            dayDate = new Date(0);
                        }
                    }
                    device.expire = dayDate.getTime();
                }
            }
        }
        // The list is empty when the reply has no Ip= line.
        return (V) deviceInfos;
    }

    @Override
    public String buildCommand(Object... params) {
        return "prolinecmd wirelessdevice display";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new DefaultResultCommand();
            item.id = CommandId.EG_WLAN_WIRELESS_DEVICES_DISPLAY.ordinal();
            item.name = CommandId.EG_WLAN_WIRELESS_DEVICES_DISPLAY.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.config = this;
            manager.addItem(item);
        }
    }
}
