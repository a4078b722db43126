/*
 * Lists the devices reported by "prolinecmd tndevice display" as TnDevice objects. Each device
 * comes from a block of Key=value lines that begins with an Ip= line. registerCommand adds the
 * command under EG_TN_DEVICES_DISPLAY.
 */
package app.onu.command3;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.TnDevice;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/*
* 获取 TN Devices
* */
public final class TnDeviceDisplayCommand implements OnuCommand {
    @Override
    public <V> V parse(String response) throws ParseException {
        // An empty or null reply throws. A reply with no Ip= line yields an empty list.
        if(TextUtils.isEmpty(response))
            throw new ParseException("命令没有返回",0);
        List<TnDevice> tndevices = new ArrayList();
        // Placeholder that gives field lines before the first Ip= line a target. It is never added
        // to the list, so those values are dropped.
        TnDevice device = new TnDevice();
        String[] lines = response.split("\r\n");
        if(lines.length>0)
            for(String line:lines){
                // Ip= is tested first, so a line holding both Ip= and another key starts a new
                // device. Example: lines Ip=A, Mac=B, Ip=C give two devices, with MAC B on the
                // first.
                if(line.contains("Ip=")){//新设备内容开始
                    device = new TnDevice();
                    tndevices.add(device);
                    device.ip = ParseUtil.splitValue(line,"=","unknown");
                }else if(line.contains("Mac=")){
                    device.mac = ParseUtil.splitValueOrEmpty(line,"=");
                }else if(line.contains("Vendor=")){
                    device.vendor = ParseUtil.splitValueOrEmpty(line,"=");
                }else if(line.contains("Model=")){
                    device.model = ParseUtil.splitValueOrEmpty(line,"=");
                }else if(line.contains("Url=")){
                    device.url = ParseUtil.splitValueOrEmpty(line,"=");
                }else if(line.contains("Wireless=")){
                    // Compared ignoring case, so "YES" gives true and "no" gives false.
                    device.wireless = ParseUtil.splitValue(line,"=","yes").equalsIgnoreCase("yes");
                }
            }
        return (V) tndevices;
    }

    @Override
    public String buildCommand(Object... parameters) {
        return "prolinecmd tndevice display";
    }

    @Override
    public void registerCommand(OnuModuleManager itemManager) {
        if (itemManager != null) {
            OnuDefaults item = new DefaultResultCommand();
            item.id = CommandId.EG_TN_DEVICES_DISPLAY.ordinal();
            item.name = CommandId.EG_TN_DEVICES_DISPLAY.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.config = this;
            itemManager.addItem(item);
        }
    }
}
