package standin;

import java.util.List;

/**
 * Stand-in shell of the TypeA ONU (busybox, prompt "/ # "): "sendcmd 71 pondbg|wancdbg|othertest ..."
 * and "sendcmd 1 DB ..." answered with "fttxcmd success", and "setmac 1|2 TAG [value]" for the GPON SN
 * prefix (2176), SN (2177), password (2178) and the EPON MAC (32769). The model name tells the PON
 * type (X460: EPON). WANs are the "testwanN" nodes (wancdbg addtestwan..., lsttestwan, showtestwan,
 * deltestwan); the ACS and connection-request accounts are the "tr069test" node (othertest tr069test
 * setitmsconn, setitmsconnrequest, showitmsconn, showitmsconnrequest, regist, showregist). "DB rreset"
 * brings back the factory values and reboots.
 */
public class OnuShellA extends OnuPeer.Shell {

    public OnuShellA() {
        super("/ # ");
        factory();
    }

    private void factory() {
        nodes.clear();
        put("pondbg", "ModelName", "G460", "ManufacturerOUI", "00E0FC", "SoftwareVersion", "V1.0.10",
                "SoftwareVerExtent", "V1.0.10_20190520", "HardwareVersion", "HW1.0", "Loid", "", "LoidPwd", "");
        put("wancdbg", "bindmode", "1");
        put("setmac", "2176", "ACME", "2177", "00000001", "2178", "0000000000", "32769", "00:0E:C6:12:34:56");
        addWan(List.of("sendcmd", "71", "wancdbg", "addtestwandhcp", "2", "46", "TR069"));
    }

    @Override
    protected void boot() {
        if (!get("DB", "reset").isEmpty()) {
            factory();
        }
    }

    @Override
    protected String run(List<String> w) {
        String line = String.join(" ", w);
        if (w.get(0).equals("setmac") && w.size() > 2) {
            if (w.get(1).equals("1")) {
                put("setmac", w.get(2), w.size() > 3 ? w.get(3) : "");
                return lines("set tag " + w.get(2) + " success");
            }
            return lines("get tag: " + hex(w.get(2), get("setmac", w.get(2))) + " tag end");
        } else if (!w.get(0).equals("sendcmd") || w.size() < 4) {
            return lines("-sh: " + w.get(0) + ": not found");
        } else if (line.equals("sendcmd 1 DB rreset")) {
            put("DB", "reset", "yes");
            reboot();
        } else if (line.startsWith("sendcmd 1 DB")) {
            return "";
        } else if (line.endsWith("pondbg getdevinfo")) {
            return lines("ModelName: " + get("pondbg", "ModelName"), "ManufacturerOUI: " + get("pondbg", "ManufacturerOUI"),
                    "SoftwareVerExtent: " + get("pondbg", "SoftwareVerExtent"),
                    "SoftwareVersion: " + get("pondbg", "SoftwareVersion"),
                    "HardwareVersion: " + get("pondbg", "HardwareVersion"), "fttxcmd success");
        } else if (line.endsWith("pondbg getponlinkstate")) {
            return lines("Onu LossInfo: 0", "Optical TxPower: 2.31 dBm", "Optical RxPower: -18.20 dBm",
                    "Optical Temperature: 45.5 C", "Optical SupplyVoltage: 3.28 V", "Optical BiasCurrent: 12.5 mA",
                    "gpon Onu RegState: 5", "epon Onu AuthState: 0", "fttxcmd success");
        } else if (line.endsWith("pondbg getloidinfo")) {
            String state = get("pondbg", "Loid").isEmpty() ? "0" : "1";
            return lines("Onu Loid: " + get("pondbg", "Loid"), "Onu LoidPwd: " + get("pondbg", "LoidPwd"),
                    "gpon Onu LoidState: " + state, "fttxcmd success");
        } else if (w.get(3).equals("setloid") || w.get(3).equals("setloidpwd")) {
            put("pondbg", w.get(3).equals("setloid") ? "Loid" : "LoidPwd", w.size() > 4 ? w.get(4) : "");
        } else if (w.get(3).equals("setbindmode") && w.size() > 4) {
            put("wancdbg", "bindmode", w.get(4));
        } else if (w.get(3).equals("getbindmode")) {
            String mode = get("wancdbg", "bindmode");
            return lines("bindmode " + mode + (mode.equals("0") ? " none" : mode.equals("2") ? " iptv" : " internet"),
                    "fttxcmd success");
        } else if (w.get(3).startsWith("addtestwan") && w.size() > 5) {
            return addWan(w);
        } else if (w.get(3).equals("lsttestwan")) {
            StringBuilder out = new StringBuilder();
            for (String node : nodes.keySet()) {
                out.append(node.startsWith("testwan") ? lines("WAN InstID:" + node.substring(7)) : "");
            }
            return out + lines("fttxcmd success");
        } else if (w.get(3).equals("showtestwan") && w.size() > 4 && nodes.containsKey("testwan" + w.get(4))) {
            return showWan(w.get(4));
        } else if (w.get(3).equals("deltestwan") && w.size() > 4 && nodes.remove("testwan" + w.get(4)) != null) {
            return lines("fttxcmd success");
        } else if (w.get(3).equals("tr069test") && w.size() > 4) {
            return tr069(w);
        } else if (w.get(3).equals("reboot")) {
            reboot();
        } else {
            return lines("fttxcmd failed");
        }
        return lines("fttxcmd success");
    }

    /**
     * addtestwanbr|ppp|static|dhcp VLAN (0 untag, 1 transparent, 2 tag and its id), then user and password
     * (ppp) or ip, mask, gateway, dns1, dns2 and one more address (static), then the service.
     */
    private String addWan(List<String> w) {
        boolean tag = w.get(4).equals("2");
        String kind = w.get(3).substring("addtestwan".length());
        List<String> args = w.subList(Math.min(tag ? 6 : 5, w.size() - 1), w.size() - 1);
        String mode = kind.equals("br") ? "Bridge" : kind.equals("ppp") ? "PPPoE" : kind.equals("static") ? "Static"
                : kind.equals("dhcp") ? "DHCP" : null;
        if (mode == null || args.size() < (mode.equals("PPPoE") ? 2 : mode.equals("Static") ? 6 : 0)) {
            return lines("fttxcmd failed");
        }
        int id = 1;
        while (nodes.containsKey("testwan" + id)) {
            id++;
        }
        put("testwan" + id, "mode", mode, "vlanmode", tag ? "Tag" : w.get(4).equals("0") ? "Untag" : "Transparent",
                "vid", tag ? w.get(5) : "0", "service", w.get(w.size() - 1), "status", "Connected");
        if (mode.equals("PPPoE")) {
            put("testwan" + id, "user", args.get(0), "pwd", args.get(1));
        } else if (mode.equals("Static")) {
            put("testwan" + id, "ip", args.get(0), "mask", args.get(1), "gateway", args.get(2), "dns1", args.get(3),
                    "dns2", args.get(4));
        }
        return lines("fttxcmd success");
    }

    private String showWan(String id) {
        String node = "testwan" + id;
        String service = get(node, "service");
        String mode = get(node, "mode");
        String name = id + "_" + service + (mode.equals("Bridge") ? "_B" : "_R") + "_VID_" + get(node, "vid");
        return lines("WANC Name:" + name, "mode:" + mode, "Vlan mode:" + get(node, "vlanmode"),
                "VLAN ID:" + get(node, "vid"), "Servlist:" + (service.equals("OTHER") ? "Other" : service),
                "Username:" + get(node, "user"), "Pwd:" + get(node, "pwd"), "IP Address:" + get(node, "ip"),
                "SubnetMask:" + get(node, "mask"), "GateWay:" + get(node, "gateway"),
                "DNS1:" + get(node, "dns1") + ",DNS2:" + get(node, "dns2"), "conn_status:" + get(node, "status"),
                "fttxcmd success");
    }

    private String tr069(List<String> w) {
        String sub = w.get(4);
        if (sub.equals("setitmsconn") && w.size() > 7) {
            put("tr069test", "MgmtURL", w.get(5), "MgmtUserName", w.get(6), "MgmtUserPassword", w.get(7));
        } else if (sub.equals("setitmsconnrequest") && w.size() > 6) {
            put("tr069test", "MgmtConnectionRequestUsername", w.get(5), "MgmtConnectionRequestPassword", w.get(6));
        } else if (sub.equals("showitmsconn")) {
            return shown("MgmtURL", "MgmtUserName", "MgmtUserPassword");
        } else if (sub.equals("showitmsconnrequest")) {
            return shown("MgmtConnectionRequestUsername", "MgmtConnectionRequestPassword");
        } else if (sub.equals("regist") && w.size() > 5) {
            put("tr069test", "RegistLoid", w.get(5), "RegistPwd", w.size() > 6 ? w.get(6) : "");
        } else if (sub.equals("showregist")) {
            return registration();
        } else {
            return lines("fttxcmd failed");
        }
        return lines("fttxcmd success");
    }

    /**
     * "Result N:RegisterStatus N:ErrorCode N:" of the registration that regist started: the OLT takes
     * any LOID, the TR069 WAN gives the management channel (32 while there is none), then the ACS
     * address (33 while it is unset).
     */
    private String registration() {
        boolean channel = false;
        for (String node : nodes.keySet()) {
            channel |= node.startsWith("testwan") && get(node, "service").equals("TR069");
        }
        String step = get("tr069test", "RegistLoid").isEmpty() ? "Result 99:RegisterStatus 99:ErrorCode 0"
                : !channel ? "Result 99:RegisterStatus 99:ErrorCode 32"
                : get("tr069test", "MgmtURL").isEmpty() ? "Result 99:RegisterStatus 99:ErrorCode 33"
                : "Result 0:RegisterStatus 1:ErrorCode 0";
        return lines(step + ":", "fttxcmd success");
    }

    /** "KEY: value" lines of the tr069test node. */
    private String shown(String... keys) {
        StringBuilder out = new StringBuilder();
        for (String key : keys) {
            out.append(lines(key + ": " + get("tr069test", key)));
        }
        return out + lines("fttxcmd success");
    }

    /** The tag's bytes in hex: the MAC's own bytes, a text's characters. */
    private static String hex(String tag, String value) {
        if (tag.equals("32769")) {
            return value.replace(":", " ");
        }
        StringBuilder out = new StringBuilder();
        for (char c : value.toCharArray()) {
            out.append(out.length() == 0 ? "" : " ").append(Integer.toHexString(c));
        }
        return out.toString();
    }
}
