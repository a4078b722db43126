package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in shell of the TypeC ONU (EcoNet, prompt "# "): tcapi get/set/show/commit/save on its node
 * tables, and the prolinecmd, ponmgr, sys and cat commands that its driver sends. WANs are the
 * Wan_PVCn_Entry0 nodes; "prolinecmd restore default" brings back the factory tables (with the
 * romfile picked for the next boot) and reboots.
 */
public class OnuShellC extends OnuPeer.Shell {
    private int registerPolls = -1;

    public OnuShellC() {
        super("# ");
        factory();
    }

    private void factory() {
        nodes.clear();
        registerPolls = -1;
        put("Sys", "ExtendVersion", "CTCC_V1_201905201200", "MAC", "00:0E:C6:12:34:56");
        put("XPON_LinkCfg", "Mode", "1");
        put("XPON", "LinkSta", "1");
        put("XPON_Common", "phyStatus", "up", "trafficStatus", "up");
        put("GPON_ONU", "SerialNumber", "ACME00000001", "Password", "");
        put("GPON_Capability", "OperatorID", "CTCC");
        put("EPON_Capability", "OperatorID", "CTCC");
        put("GPON_LOIDAuth", "LOID", "", "Password", "", "AuthStatus", "0", "ErrorCode", "0");
        put("EPON_LOIDAuth", "LOID", "", "Password", "", "AuthStatus", "0", "ErrorCode", "0");
        put("DeviceInfo", "Manufacturer", "ACME", "ModelName", "EG8010", "CustomerSWVersion", "V1.0.2",
                "CustomerHWVersion", "HW1.0");
        put("DeviceInfo_devParaDynamic", "ManufacturerOUI", "00E0FC", "SerialNum", "ACME00000001");
        put("Cwmp_Entry", "acsUrl", "", "acsUserName", "", "acsPassword", "", "conReqUserName", "",
                "conReqPassword", "", "Inform_Status", "8", "AcsConnStatus", "2");
        put("deviceAccount_Entry", "registerStatus", "99", "registerResult", "99");
        put("Lan_Dhcp", "type", "1");
        put("VoIPBasic_Common", "RegistrarServer", "", "RegistrarServerPort", "5060", "SIPProxyAddr", "",
                "SIPProxyPort", "5060", "SIPOutboundProxyAddr", "", "SIPOutboundProxyPort", "5060",
                "SIPPrePrxServer", "", "SIPProtocol", "SIP");
        put("VoIPBasic_Entry0", "Enable", "No", "SIPAuthenticationName", "", "SIPPassword", "",
                "SIPDisplayName", "", "SIPDisplayNumber", "");
        put("VoIPAdvanced_Common", "SIPDomain", "");
        put("VoIPH248_Common", "DeviceID", "", "MediaGatewayPort", "2944", "MediaGatewayControler", "",
                "MediaGatewayControlerPort", "2944", "SBMediaGatewayControler", "",
                "SBMediaGatewayControlerPort", "2944", "EphemeralTermIDUniform", "0", "EphemeralTermIDNum", "0");
        put("VoIPH248_Entry0", "PhysicalTermID", "");
        put("Operation", "OperationFlag", "");
        addWan(1, "Route", "dhcp", "TR069", 46, 1);
    }

    @Override
    protected void boot() {
        String mode = get("XPON_LinkCfg", "NextMode");
        if ("restore".equals(get("Operation", "Next"))) {
            factory();
        }
        node("Operation").remove("Next");
        node("XPON_LinkCfg").remove("NextMode");
        if (!mode.isEmpty()) {
            put("XPON_LinkCfg", "Mode", mode);
        }
    }

    @Override
    protected String run(List<String> w) {
        switch (w.get(0)) {
            case "tcapi":
                return tcapi(w);
            case "prolinecmd":
                return prolinecmd(w);
            case "ponmgr":
                return ponmgr(String.join(" ", w));
            case "sys":
                if (w.size() > 2 && w.get(1).equals("mac")) {
                    put("Sys", "MAC", w.get(2).replaceAll("(..)(?!$)", "$1:"));
                }
                return "";
            case "cat":
                return lines("Rx Unicase Pkts = 0x64, Tx Unicase Pkts = 0x5a, Rx Broadcast Pkts = 0x3,"
                        + " Tx Broadcast Pkts = 0x2, Rx Multicast Pkts = 0x1, Tx Multicast Pkts = 0x1,"
                        + " Rx Drop Pkts = 0x0, Tx Drop Pkts = 0x0, Rx CRC Error = 0x0");
            case "reboot":
                reboot();
                return "";
            default:
                return lines("sh: " + w.get(0) + ": not found");
        }
    }

    protected String tcapi(List<String> w) {
        String verb = w.size() > 1 ? w.get(1) : "";
        if (verb.equals("show") && w.size() > 2) {
            return show(w.get(2));
        } else if (verb.equals("get") && w.size() > 3) {
            return lines(value(w.get(2), w.get(3)));
        } else if (verb.equals("set") && w.size() > 3) {
            put(w.get(2), w.get(3), String.join(" ", w.subList(4, w.size())));
            return "";
        } else if (verb.equals("commit") || verb.equals("save")) {
            return "";
        }
        return lines("Usage: tcapi [set|get|show|commit|save] ...");
    }

    private String value(String node, String key) {
        if (node.equals("InfoVoIP_Entry0")) {
            return "Yes".equals(get("VoIPBasic_Entry0", "Enable")) ? "Up" : "Disabled";
        }
        return get(node, key);
    }

    /** A node and the nodes under it (name_...), each sub-node part as a "Node:" line. */
    private String show(String name) {
        if (name.equals("deviceAccount_Entry") && registerPolls >= 0) {
            // registration goes on at each look: business issuing, then done
            put(name, "registerStatus", "0", "registerResult", registerPolls < 2 ? "0" : "1");
            registerPolls++;
        }
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, Map<String, String>> node : nodes.entrySet()) {
            String key = node.getKey();
            if (key.equals(name) || key.startsWith(name + "_")) {
                for (String part : key.substring(name.length()).split("_")) {
                    if (!part.isEmpty()) {
                        out.append("Node:").append(part).append("\r\n");
                    }
                }
                for (Map.Entry<String, String> entry : node.getValue().entrySet()) {
                    out.append(entry.getKey()).append('=').append(entry.getValue()).append("\r\n");
                }
            }
        }
        return out.length() == 0 ? lines("no node information") : out.toString();
    }

    protected String prolinecmd(List<String> w) {
        String sub = w.size() > 1 ? w.get(1) : "";
        String arg = w.size() > 3 ? w.get(3) : "";
        boolean set = w.size() > 2 && w.get(2).equals("set");
        switch (sub) {
            case "xponsn":
                if (set) {
                    put("GPON_ONU", "SerialNumber", arg);
                    return "";
                }
                return lines("XponSN: " + get("GPON_ONU", "SerialNumber"));
            case "xponpwd":
                if (set) {
                    put("GPON_ONU", "Password", arg);
                    return "";
                }
                return lines("XponPwd: " + get("GPON_ONU", "Password"));
            case "gponloid":
            case "eponloid":
            case "gponloidpwd":
            case "eponloidpwd":
                String node = sub.startsWith("g") ? "GPON_LOIDAuth" : "EPON_LOIDAuth";
                put(node, sub.endsWith("pwd") ? "Password" : "LOID", arg);
                // the OLT stand-in accepts any LOID
                put(node, "AuthStatus", get(node, "LOID").isEmpty() ? "0" : "1");
                return "";
            case "manufacturerOUI":
                put("DeviceInfo_devParaDynamic", "ManufacturerOUI", arg);
                return "";
            case "serialnum":
                put("DeviceInfo_devParaDynamic", "SerialNum", arg);
                return "";
            case "operationflag":
                if (set) {
                    put("Operation", "OperationFlag", arg);
                    return "";
                }
                return lines("OperationFlag=" + get("Operation", "OperationFlag"));
            case "macshow":
                return lines("MAC: " + get("Sys", "MAC"));
            case "sfpmode":
                return lines("SFP mode: 0");
            case "romfileselect":
                put("XPON_LinkCfg", "NextMode", arg.contains("epon") ? "2" : "1");
                return "";
            case "restore":
                put("Operation", "Next", "restore");
                reboot();
                return lines("restore default success");
            case "clear":
                return "";
            case "upgrade":
                return lines("upgrade: tclinux.bin fetched from " + (w.size() > 7 ? w.get(7) : ""));
            case "acsreg":
                registerPolls = 0;
                return "";
            case "tr069waninfo":
                return lines("ConnectionError=" + (nodes.containsKey(wanNode(1)) ? "Connected" : "Not Connected"));
            case "waninfo":
                return wanInfo();
            case "wanadd":
                return wanAdd(w);
            case "wandelete":
                return nodes.remove(wanNode(index(w))) == null ? lines("Warning: no such WAN") : "";
            case "wanchange":
            case "waniptypechange":
                return wanChange(w);
            case "wanactive":
                for (int i = 1; i <= 8; i++) {
                    if (nodes.containsKey(wanNode(i))) {
                        put(wanNode(i), "LAN1", i == index(w) ? "Yes" : "No");
                    }
                }
                return "";
            default:
                return lines("Usage: prolinecmd [command] [display|set] [value]");
        }
    }

    private String ponmgr(String line) {
        if (line.endsWith("ddmi")) {
            return lines("temperature: 45", "supplyVoltage: 3300", "txBiasCurrent: 12", "txPower: 2.1",
                    "rxPower: -18.5");
        } else if (line.endsWith("ponwanstats")) {
            return lines("RxFrameCnt: 100, TxFrameCnt: 90, RxBroadcastCnt: 3, TxBroadcastCnt: 2,",
                    "RxMulticastCnt: 1, TxMulticastCnt: 1, RxDropCnt: 0, TxDropCnt: 0, RxCrcCnt: 0");
        } else if (line.endsWith("info")) {
            return lines("ONU ID: 1", "ONU State: O5");
        } else if (line.endsWith("gemport")) {
            return lines("GEM Port: 1, Alloc ID: 256", "GEM Port: 2, Alloc ID: 257");
        } else if (line.endsWith("tcont")) {
            return lines("TCONT ID: 0, Alloc ID: 256");
        }
        return lines("Usage: ponmgr ...");
    }

    static String wanNode(int index) {
        return "Wan_PVC" + (index - 1) + "_Entry0";
    }

    private static int index(List<String> w) {
        int at = w.indexOf("ifindex");
        return at < 0 || at + 1 >= w.size() ? -1 : Integer.parseInt(w.get(at + 1));
    }

    private static String after(List<String> w, String word) {
        int at = w.indexOf(word);
        return at < 0 || at + 1 >= w.size() ? null : w.get(at + 1);
    }

    private void addWan(int index, String mode, String ipType, String service, int vlan, int multicast) {
        put(wanNode(index), "ServiceList", service, "WanMode", mode, "WanIPType", ipType,
                "VLANMode", vlan == 4096 ? "UNTAG" : vlan == 4097 ? "TRANSPARENT" : "TAG",
                "VLANID", String.valueOf(vlan), "MulticastVID", String.valueOf(multicast),
                "IFIdx", String.valueOf(index - 1), "Active", "Yes", "LAN1", "No", "DHCPRealy", "No",
                "DHCPEnable", "1", "Username", "", "Password", "", "IP", "", "NetMask", "", "GateWay", "",
                "DNS", "", "SecDNS", "");
    }

    private String wanAdd(List<String> w) {
        String mode = after(w, "mode");
        String service = after(w, "servicemode");
        String vlan = after(w, "vlan");
        if (mode == null || service == null || vlan == null) {
            return lines("Usage: prolinecmd wanadd mode <Route|Bridge> ...");
        }
        int index = 1;
        while (nodes.containsKey(wanNode(index))) {
            index++;
        }
        String type = after(w, "waniptype");
        addWan(index, mode, type == null ? "" : type, service.equals("VOIP") ? "VOICE" : service,
                Integer.parseInt(vlan), Integer.parseInt(after(w, "multicastvlan")));
        wanChange(new ArrayList<>(List.of("wanchange", "ifindex", String.valueOf(index))), w);
        return "";
    }

    private String wanChange(List<String> w) {
        if (!nodes.containsKey(wanNode(index(w)))) {
            return lines("Warning: no such WAN");
        }
        wanChange(w, w);
        return "";
    }

    private void wanChange(List<String> target, List<String> w) {
        String node = wanNode(index(target));
        String[][] fields = {{"waniptype", "WanIPType"}, {"username", "Username"}, {"password", "Password"},
                {"gateway", "GateWay"}, {"primarydns", "DNS"}, {"secondarydns", "SecDNS"},
                {"vlanmode", "VLANMode"}, {"vlan", "VLANID"}, {"multicastvlan", "MulticastVID"},
                {"active", "Active"}};
        for (String[] field : fields) {
            String value = after(w, field[0]);
            if (value != null) {
                put(node, field[1], value);
            }
        }
        int ip = w.indexOf("ipaddr");
        if (ip >= 0 && ip + 2 < w.size()) {
            put(node, "IP", w.get(ip + 1), "NetMask", w.get(ip + 2));
        }
        if ("UNTAG".equals(after(w, "vlanmode")) || "TRANSPARENT".equals(after(w, "vlanmode"))) {
            put(node, "VLANID", "UNTAG".equals(after(w, "vlanmode")) ? "4096" : "4097");
        }
    }

    private String wanInfo() {
        StringBuilder out = new StringBuilder();
        for (int i = 1; i <= 8; i++) {
            Map<String, String> wan = nodes.get(wanNode(i));
            if (wan == null) {
                continue;
            }
            boolean route = "Route".equals(wan.get("WanMode"));
            String service = wan.get("ServiceList");
            out.append(lines("WanMode=" + wan.get("WanMode"),
                    "GUIInterfaceName=" + i + "_" + service + (route ? "_R" : "_B") + "_VID_" + wan.get("VLANID")));
            if (route) {
                out.append(lines("WanIPType=" + wan.get("WanIPType"), "Username=" + wan.get("Username"),
                        "Password=" + wan.get("Password"), "IP=" + wan.get("IP"), "NetMask=" + wan.get("NetMask"),
                        "GateWay=" + wan.get("GateWay"), "DNS=" + wan.get("DNS"), "SecDNS=" + wan.get("SecDNS")));
            }
            out.append(lines("VLANID=" + wan.get("VLANID"), "MulticastVID=" + wan.get("MulticastVID"),
                    "ConnectionError=" + ("Yes".equals(wan.get("Active")) ? "Connected" : "Not Connected"),
                    "LAN=" + wan.get("LAN1"), "Active=" + wan.get("Active")));
        }
        return out.toString();
    }
}
