/*
 * Parses the reply of "ctwan showstatus" into a list of Wan objects. Each "index:" line starts a
 * new Wan, and the key:value lines after it fill that Wan until the next index. The businessWan
 * flag carries the routed or bridged mode from a "mode:" line to a later "waniptype:" line.
 * registerCommand files the command under EG_GET_WAN_INFO with a longer timeout of 30000.
 */
package app.onu.command2;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.Wan;

import app.onu.command2.CommandRequest;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;
import java.util.ArrayList;

class GetWanInfoCommand implements OnuCommand {
    @Override
    public synchronized <V> V parse(String in) throws ParseException {
        ArrayList<Wan> wanList = new ArrayList<>();
        if (TextUtils.isEmpty(in)) throw new ParseException("\u547d\u4ee4\u6ca1\u6709\u8fd4\u56de", 0);
        String[] lines = in.split("\r\n");
        // The current record: every key line below writes into the most recent Wan that an
        // "index:" line started.
        Wan wan = null;
        // set for routed WANs; only those take the IP type from "waniptype:"
        boolean businessWan = false;
        // The branches form an else-if chain of contains tests, so each line takes only the first
        // branch whose key it contains, and the order of the keys matters.
        for (String l : lines) {
            if (TextUtils.isEmpty(l)) continue;
            // The new Wan goes into the list at once, so fields set on later lines reach the
            // returned list through the same reference.
            if (l.contains("index:")) {
                wan = new Wan();
                wan.setIndex(ParseUtil.splitValueOrEmpty(l, ":"));
                wanList.add(wan);
            } else if (l.contains("username:")) {
                // The PPPoE holder is created by whichever of the username and password lines
                // comes first.
                if (wan.pppoe == null) {
                    wan.pppoe = new Wan.PPPoE();
                }
                wan.pppoe.setUser(ParseUtil.splitValueOrEmpty(l, ":"));
            } else if (l.contains("name:")) {
                // The same value fills both the name and the interface name.
                wan.setName(ParseUtil.splitValueOrEmpty(l, ":"));
                wan.setInterfaceName(ParseUtil.splitValueOrEmpty(l, ":"));
            } else if (l.contains("servicemode:")) {
                String name = ParseUtil.splitValueOrEmpty(l, ":");
                Wan.ServiceModel model = null;
                // INTERNET is tested first, so a value such as "TR069_INTERNET" becomes INTERNET,
                // and an unknown value leaves the model unchanged.
                if (name.contains("INTERNET")) {
                    model = Wan.ServiceModel.INTERNET;
                } else if (name.contains("TR069")) {
                    model = Wan.ServiceModel.TR069;
                } else if (name.contains("VOIP")) {
                    model = Wan.ServiceModel.VOIP;
                } else if (name.contains("Other")) {
                    model = Wan.ServiceModel.OTHER;
                }
                if (model != null) {
                    wan.setServiceModel(model);
                }
            } else if (l.contains("mode:")) {
                String mode = ParseUtil.splitValueOrEmpty(l, ":");
                // Bridge sets the net model at once and clears the flag; route only sets the flag
                // and leaves the net model to the "waniptype:" line. The flag is not reset on
                // "index:", so a WAN with no mode line inherits the previous WAN's flag.
                if (mode.contains("bridge")) {
                    wan.setNetModel(Wan.NetModel.BRIDGE);
                    businessWan = false;
                } else if (mode.contains("route")) {
                    businessWan = true;
                }
            } else if (l.contains("waniptype:") && businessWan) {
                String mode = ParseUtil.splitValueOrEmpty(l, ":");
                Wan.NetModel netModel = null;
                if (mode.contains("pppoe")) {
                    netModel = Wan.NetModel.PPPOE;
                } else if (mode.contains("dhcp")) {
                    netModel = Wan.NetModel.DHCP;
                } else if (mode.contains("static")) {
                    netModel = Wan.NetModel.STATIC;
                }
                if (netModel != null) {
                    wan.setNetModel(netModel);
                }
            } else if (l.contains("vid:")) {
                String vid = ParseUtil.splitValueOrEmpty(l, ":");
                // The text "-1" marks an untagged WAN stored with VLAN ID -1; any other value is
                // parsed as a tagged ID, so "100" gives TAG and 100, and non-numeric text throws
                // NumberFormatException.
                if (vid.contains("-1")) {
                    wan.setVlanModel(Wan.VlanModel.UNTAG);
                    wan.setVlanID(-1);
                } else {
                    wan.setVlanModel(Wan.VlanModel.TAG);
                    wan.setVlanID(Integer.parseInt(vid));
                }
            } else if (l.contains("ctmulticastvlan:")) {
                String pm = ParseUtil.splitValueOrEmpty(l, ":");
                // Integer.parseInt throws NumberFormatException on non-numeric text, and that
                // exception is not caught here.
                wan.setMulticastVlanID(Integer.parseInt(pm));
            } else if (l.contains("password:")) {
                if (wan.pppoe == null) {
                    wan.pppoe = new Wan.PPPoE();
                }
                wan.pppoe.setPassword(ParseUtil.splitValueOrEmpty(l, ":"));
            } else if (l.contains("ipaddr:")) {
                // NetInfo is created only by the "ipaddr:" branch. The netmask, gateway and DNS
                // branches write into it without creating it, so they need an earlier "ipaddr:"
                // line in the same record.
                if (wan.netInfo == null) {
                    wan.netInfo = new Wan.NetInfo();
                }
                wan.netInfo.setIp(ParseUtil.splitValueOrEmpty(l, ":"));
            } else if (l.contains("netmask:")) {
                wan.netInfo.setMask(ParseUtil.splitValueOrEmpty(l, ":"));
            } else if (l.contains("gateway:")) {
                wan.netInfo.setGateway(ParseUtil.splitValueOrEmpty(l, ":"));
            } else if (l.contains("primarydns")) {
                wan.netInfo.setDns1(ParseUtil.splitValueOrEmpty(l, ":"));
            } else if (l.contains("secondarydns")) {
                wan.netInfo.setDns2(ParseUtil.splitValueOrEmpty(l, ":"));
            } else if (l.contains("status:")) {
                String name = ParseUtil.splitValueOrEmpty(l, ":");
                Wan.WanState state = null;
                // The disconnect words are tested before "Connected" because "Disconnected"
                // contains "Connected"; "Connecting" does not, so it gets its own branch.
                if (name.contains("Unconfigured") || name.contains("PendingDisconnect") || name.contains("Disconnected")) {
                    state = Wan.WanState.DisConnected;
                } else if (name.contains("Connecting")) {
                    state = Wan.WanState.Connecting;
                } else if (name.contains("Connected")) {
                    state = Wan.WanState.Connected;
                } else if (name.contains("Disconneting")) {
                    state = Wan.WanState.Disconneting;
                }
                if (state != null) {
                    wan.setWanState(state);
                }
            }
        }
        // If the reply has no "index:" line, the list comes back empty.
        return (V) wanList;
    }

    @Override
    public String buildCommand(Object... objs) {
        return "ctwan showstatus";
    }

    @Override
    public void registerCommand(OnuModuleManager mng) {
        if (mng != null) {
            CommandRequest request = new CommandRequest();
            request.id = CommandCode.EG_GET_WAN_INFO.ordinal();
            request.name = CommandCode.EG_GET_WAN_INFO.toString();
            request.ponMask = 196608;
            request.timeout = 30000;
            request.config = this;
            mng.addItem(request);
        }
    }
}
