/*
 * Lists the WAN connections configured on the ONU. buildCommand asks tcapi for the whole Wan
 * table. parse walks the reply line by line, starting a RawWan at each Node:PVC line and filling
 * it from the key=value lines that follow: service, WAN and VLAN modes, VLAN ID, interface index,
 * LAN and SSID bindings, and DHCP flags. The result is a List of RawWan in output order.
 */
package app.onu.cmd;

import android.text.TextUtils;

import com.ralvivan.support.newonu.beans.RawWan;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.util.ArrayList;
import java.util.List;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

/**
 * 获取WAN列表
 */

class WanListCommand implements OnuCommand {

    /**
     * True only when the whole value taken after = equals key, ignoring case. Example: LAN1=yes
     * matches Yes, but LAN1=Yes1 does not.
     */
    private boolean isSameIgnoreCase(String lineOrigin, String key) {
        return ParseUtil.splitValueOrEmpty(lineOrigin, "=").equalsIgnoreCase(key);
    }

    @Override
    public <V> V parse(String line) {

        String[] contents;
        List<RawWan> wans = new ArrayList<>();
        // tmp starts as a detached RawWan that is never added to the list, so key lines seen
        // before the first Node:PVC line are dropped.
        RawWan tmp = new RawWan();

        // Null or empty output yields an empty list rather than an exception.
        if (!TextUtils.isEmpty(line)) {
            /*
            * 解析
            * */
            contents = line.split("\r\n");

            // The else-if chain stops at the first key a line contains, so the order of the checks
            // decides which field a line sets.
            for (String l : contents) {
                if (!TextUtils.isEmpty(l)) {

                    // Each Node:PVC line opens a new RawWan and adds it to the list at once, and
                    // later lines fill that entry in place until the next Node:PVC. Example:
                    // Node:PVC0, ServiceList=INTERNET, Node:PVC1, ServiceList=TR069 gives two
                    // entries, INTERNET then TR069.
                    if (l.contains("Node:PVC")) {

                        tmp = new RawWan();
                        wans.add(tmp);
                        tmp.pvc = ParseUtil.splitValueOrEmpty(l, ":");

                    } else if (l.contains("Node:Entry")) {
                        tmp.entry = ParseUtil.splitValueOrEmpty(l, ":");

                    } else if (l.contains("ServiceList=")) {
                        // VOICE maps to ServiceModel.VOIP. An unlisted value hits continue, which
                        // moves on to the next line and leaves the service model unset.
                        switch (ParseUtil.splitValue(l, "=", "")) {
                            case "TR069":
                                tmp.setServiceModel(Wan.ServiceModel.TR069);
                                break;
                            case "INTERNET":
                                tmp.setServiceModel(Wan.ServiceModel.INTERNET);
                                break;
                            case "VOICE":
                                tmp.setServiceModel(Wan.ServiceModel.VOIP);
                                break;
                            case "OTHER":
                                tmp.setServiceModel(Wan.ServiceModel.OTHER);
                                break;
                            case "IPTV":
                                tmp.setServiceModel(Wan.ServiceModel.IPTV);
                                break;
                            default:
                                continue;
                        }

                    } else if (l.contains("WanMode=")) {

                        // Only Route and Bridge are recognised; any other value leaves wanMode
                        // unchanged.
                        switch (ParseUtil.splitValue(l, "=", "")) {
                            case "Route":
                                tmp.wanMode = RawWan.WanMode.Route;
                                break;
                            case "Bridge":
                                tmp.wanMode = RawWan.WanMode.Bridge;
                                break;
                            default:
                                continue;
                        }

                    } else if (l.contains("VLANMode=")) {

                        switch (ParseUtil.splitValue(l, "=", "")) {
                            case "TAG":
                                tmp.setVlanModel(Wan.VlanModel.TAG);
                                break;
                            case "UNTAG":
                                tmp.setVlanModel(Wan.VlanModel.UNTAG);
                                break;
                            case "TRANSPARENT":
                                tmp.setVlanModel(Wan.VlanModel.TRANSPARENT);
                                break;
                            default:
                                continue;
                        }

                    } else if (l.contains("VLANID=")) {
                        // This call has no catch, unlike the IFIdx branch, so a
                        // NumberFormatException from parseInt ends parse.
                        int more = Integer.parseInt(ParseUtil.extractNumber(l, "43"));
                        tmp.setVlanID(more);

                    } else if (l.contains("LAN1=")) {
                        tmp.lan1 = isSameIgnoreCase(l, "Yes");

                    } else if (l.contains("LAN2=")) {
                        tmp.lan2 = isSameIgnoreCase(l, "Yes");

                    } else if (l.contains("LAN3=")) {
                        tmp.lan3 = isSameIgnoreCase(l, "Yes");

                    } else if (l.contains("LAN4=")) {
                        tmp.lan4 = isSameIgnoreCase(l, "Yes");

                    } else if (l.contains("SSID1=")) {
                        tmp.ssid1 = isSameIgnoreCase(l, "Yes");

                    } else if (l.contains("SSID2=")) {
                        tmp.ssid2 = isSameIgnoreCase(l, "Yes");

                    } else if (l.contains("SSID3=")) {
                        tmp.ssid3 = isSameIgnoreCase(l, "Yes");

                    } else if (l.contains("SSID4=")) {
                        tmp.ssid4 = isSameIgnoreCase(l, "Yes");

                    } else if (l.contains("IFIdx=")) {
                        // Non-digits are stripped first. If nothing is left or the number is not
                        // a whole one that fits in an int, ifIndex is left unset.
                        try {
                            tmp.ifIndex = Integer.parseInt(ParseUtil.extractFirstNumber(ParseUtil.splitValueOrEmpty(l, "=")));
                        } catch (NumberFormatException ignored) {
                        }

                    } else if (l.contains("DHCPRealy=")) {
                        tmp.dhcpRelay = isSameIgnoreCase(l, "Yes");

                    } else if (l.contains("DHCPEnable=")) {
                        // DHCPEnable is true only for 1, while the other flags compare against
                        // Yes.
                        tmp.dhcpEnable = isSameIgnoreCase(l, "1");

                    }

                }

            }

        }

        return (V) wans;
    }

    @Override
    public String buildCommand(Object... params) {
        // The command is fixed, and any params are ignored.
        return "tcapi show Wan";
    }


    @Override
    public void registerCommand(OnuModuleManager onuCommandManager) {

        if (onuCommandManager == null) {
            return;
        }

        OnuDefaults commandConfiguration = new ResultMessages();
        commandConfiguration.id = CommandId.EG_GET_LANMODE.ordinal();
        commandConfiguration.name = CommandId.EG_GET_LANMODE.toString();
        commandConfiguration.ponMask = 196608;
        commandConfiguration.timeout = 17000;
        commandConfiguration.config = this;
        onuCommandManager.addItem(commandConfiguration);


    }


}
