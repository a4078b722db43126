/*
 * Lists the devices shown by prolinecmd dhcpdevice display. parse reads the reply line by line:
 * each line containing IP starts a new WirelessDevice that is added to the list, and the Mac and
 * DHCPExpire lines after it fill that device. The returned list may be empty but is never null.
 */
package app.onu.command3;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.WirelessDevice;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 查询WLAN DHCP服务列表
 */
public final class WlanDhcpDevicesQuery implements OnuCommand {

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String atOutput) throws ParseException {

        if (TextUtils.isEmpty(atOutput)) {
            throw new ParseException("命令没有返回", 0);
        }


        List<WirelessDevice> wirelessDevices = new ArrayList<>();

        // Placeholder for Mac or DHCPExpire lines that come before any IP line; it is never added
        // to the list, so such values are dropped.
        WirelessDevice wirelessDevice = new WirelessDevice();

        String[] ss = atOutput.split("\r\n");

        if (ss.length > 0) {
            for (String s : ss) {
                // The IP test comes first, so a line containing both IP and Mac opens a new device
                // rather than setting a MAC. All tests are case-sensitive substrings.
                if (s.contains("IP")) {

                    wirelessDevice = new WirelessDevice();
                    wirelessDevices.add(wirelessDevice);

                    wirelessDevice.ip = ParseUtil.splitValue(s, ":", "unknown");
                } else if (s.contains("Mac")) {
                    wirelessDevice.mac = ParseUtil.splitValue(s, ":", "unknown");
                } else if (s.contains("DHCPExpire")) {

                    String dhcpExpire = ParseUtil.splitValue(s, ":", "unknown");

                    // The value is read as a calendar date in UTC, so getTime()
                    // gives epoch millis. For example, "01:00:00:10" gives 10000 in a UTC zone.
                    SimpleDateFormat df = new SimpleDateFormat("dd:HH:mm:ss", Locale.getDefault());
                    df.setTimeZone(TimeZone.getTimeZone("UTC"));

                    // An expiry that does not match dd:HH:mm:ss, including "unknown", throws
                    // ParseException here; it is swallowed, so the device keeps its earlier expire
                    // value and the loop goes on.
                    try {
                        wirelessDevice.expire = df.parse(dhcpExpire).getTime();
                    } catch (ParseException pe) {
                    }
                }
            }
        }

        return (V) wirelessDevices;
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd dhcpdevice display";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.EG_WLAN_DHCP_DEVICES_DISPLAY.ordinal();
            onuDefaults.name = CommandId.EG_WLAN_DHCP_DEVICES_DISPLAY.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);

        }
    }
}
