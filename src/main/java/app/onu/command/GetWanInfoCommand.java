/*
 * Builds a list of Wan objects from the "ctwan showstatus" reply. parse walks the CRLF lines in
 * order, treating each "index:" line as the start of a new Wan. Every later key line is applied to
 * that most recent Wan until the next index line. The flag canGetWanIp carries state across lines
 * so that a waniptype line only sets the net model after a route mode line. registerCommand files
 * the command under EG_GET_WAN_INFO with timeout 30000, and parse is synchronized on the instance.
 */
package app.onu.command;

import android.text.TextUtils;

import app.device.pon.onu.core.command.BaseCommandRequest;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

class GetWanInfoCommand implements OnuCommand {
    @Override
    public synchronized <V> V parse(String rawString) throws ParseException {
        // A reply with no "index:" line yields an empty list rather than an exception.
        List<Wan> wanList = new ArrayList<>();
        if (TextUtils.isEmpty(rawString)) {
            throw new ParseException("\u547d\u4ee4\u6ca1\u6709\u8fd4\u56de", 0);
        }
        String[] infos = rawString.split("\r\n");
        Wan wan = null;
        // the IP type line is only taken for routed WANs
        boolean canGetWanIp = false;
        for (String line : infos) {
            if (!TextUtils.isEmpty(line)) {
                // Each "index:" line creates a Wan, adds it to the list right away, and makes it
                // the target of the lines that follow.
                if (line.contains("index:")) {
                    wan = new Wan();
                    wan.setIndex(ParseUtil.splitValueOrEmpty(line, ":"));
                    wanList.add(wan);
                } else if (line.contains("username:")) {
                    wan.pppoe.setUser(ParseUtil.splitValueOrEmpty(line, ":"));
                } else if (line.contains("name:")) {
                    wan.setName(ParseUtil.splitValueOrEmpty(line, ":"));
                    // The same value fills both the name and the interface name.
                    wan.setInterfaceName(ParseUtil.splitValueOrEmpty(line, ":"));
                } else if (line.contains("servicemode:")) {
                    String temp = ParseUtil.splitValueOrEmpty(line, ":");
                    Wan.ServiceModel serviceModel = null;
                    if (temp.contains("INTERNET")) {
                        serviceModel = Wan.ServiceModel.INTERNET;
                    } else if (temp.contains("TR069")) {
                        serviceModel = Wan.ServiceModel.TR069;
                    } else if (temp.contains("VOIP")) {
                        serviceModel = Wan.ServiceModel.VOIP;
                    } else if (temp.contains("Other")) {
                        serviceModel = Wan.ServiceModel.OTHER;
                    } else {
                        continue;
                    }

                    wan.setServiceModel(serviceModel);
                } else if (line.contains("mode:")) {

                    String temp = ParseUtil.splitValueOrEmpty(line, ":");
                    // "bridge" sets the net model directly and blocks a later waniptype line.
                    // "route" only enables that line, so a routed WAN gets its net model from
                    // waniptype. A mode value with neither word leaves the flag as it was.
                    if (temp.contains("bridge")) {
                        wan.setNetModel(Wan.NetModel.BRIDGE);
                        canGetWanIp = false;
                    } else if (temp.contains("route")) {
                        canGetWanIp = true;
                    }
                } else if (line.contains("waniptype:") && canGetWanIp) {

                    String temp = ParseUtil.splitValueOrEmpty(line, ":");
                    Wan.NetModel netModel = null;
                    // For example, "waniptype: pppoe" after "mode: route" sets PPPOE, while an
                    // unrecognised type is skipped by continue.
                    if (temp.contains("pppoe")) {
                        netModel = Wan.NetModel.PPPOE;
                    } else if (temp.contains("dhcp")) {
                        netModel = Wan.NetModel.DHCP;
                    } else if (temp.contains("static")) {
                        netModel = Wan.NetModel.STATIC;
                    } else {
                        continue;
                    }
                    wan.setNetModel(netModel);
                } else if (line.contains("vid:")) {
                    String temp = ParseUtil.splitValueOrEmpty(line, ":");
                    // Any value containing "-1" means untagged and stores -1. Otherwise the value
                    // must be a plain integer: "vid: 100" gives TAG with id 100, and non-numeric
                    // text makes Integer.parseInt throw NumberFormatException out of parse.
                    if (temp.contains("-1")) {
                        wan.setVlanModel(Wan.VlanModel.UNTAG);
                        wan.setVlanID(-1);
                    } else {
                        wan.setVlanModel(Wan.VlanModel.TAG);
                        wan.setVlanID(Integer.parseInt(temp));
                    }
                } else if (line.contains("ctmulticastvlan:")) {
                    // This is also parsed with Integer.parseInt, so a non-numeric value aborts the
                    // whole parse with NumberFormatException.
                    wan.setMulticastVlanID(Integer.parseInt(ParseUtil.splitValueOrEmpty(line, ":")));
                } else if (line.contains("password:")) {
                    // The PPPoE holder is created here if it is absent before the password is
                    // stored.
                    if (wan.pppoe == null) {
                        wan.pppoe = new Wan.PPPoE();
                    }
                    wan.pppoe.setPassword(ParseUtil.splitValueOrEmpty(line, ":"));
                } else if (line.contains("ipaddr:")) {
                    // netInfo is created only here, so the netmask, gateway and DNS lines depend
                    // on an "ipaddr:" line appearing earlier for the same WAN.
                    if (wan.netInfo == null) {
                        wan.netInfo = new Wan.NetInfo();
                    }
                    wan.netInfo.setIp(ParseUtil.splitValueOrEmpty(line, ":"));
                } else if (line.contains("netmask:")) {
                    wan.netInfo.setMask(ParseUtil.splitValueOrEmpty(line, ":"));
                } else if (line.contains("gateway:")) {
                    wan.netInfo.setGateway(ParseUtil.splitValueOrEmpty(line, ":"));
                } else if (line.contains("primarydns")) {
                    wan.netInfo.setDns1(ParseUtil.splitValueOrEmpty(line, ":"));
                } else if (line.contains("secondarydns")) {
                    wan.netInfo.setDns2(ParseUtil.splitValueOrEmpty(line, ":"));
                } else if (line.contains("status:")) {
                    // Several device states collapse into DisConnected. Checks run in order, so
                    // the first keyword found decides, and unknown text leaves the state unset.
                    String temp = ParseUtil.splitValueOrEmpty(line, ":");
                    Wan.WanState wanState = null;
                    if (temp.contains("Unconfigured")) {
                        wanState = Wan.WanState.DisConnected;
                    } else if (temp.contains("PendingDisconnect")) {
                        wanState = Wan.WanState.DisConnected;
                    } else if (temp.contains("Disconnected")) {
                        wanState = Wan.WanState.DisConnected;
                    } else if (temp.contains("Connecting")) {
                        wanState = Wan.WanState.Connecting;
                    } else if (temp.contains("Connected")) {
                        wanState = Wan.WanState.Connected;
                    } else if (temp.contains("Disconneting")) {
                        wanState = Wan.WanState.Disconneting;
                    } else {
                        continue;
                    }
                    wan.setWanState(wanState);
                }
            }
        }

        // This cast is unchecked, so callers receive a List<Wan> typed as V.
        return (V) wanList;
    }

    @Override
    public String buildCommand(Object... args) {

        return "ctwan showstatus";
    }

    @Override
    public void registerCommand(OnuModuleManager moduleCommonManager) {
        if (moduleCommonManager == null) return;

        int key = CommandId.EG_GET_WAN_INFO.ordinal();
        BaseCommandRequest request = new CommandRequest();
        request.name = CommandId.EG_GET_WAN_INFO.toString();
        request.id = key;
        request.ponMask = 0x30000;
        // The timeout is 30000, longer than the 17000 used by the single-value queries.
        request.timeout = 30000;
        request.config = this;
        moduleCommonManager.addItem(request);
    }
}
