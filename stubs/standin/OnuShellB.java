package standin;

import java.util.List;
import java.util.Map;

/**
 * Stand-in shell of the TypeB ONU (Broadcom CLI, prompt " > "): mdm getpv/setpv on its parameter
 * tree, and the swversion, loid, ctwan, wan, active, pspctl, laser, testmode, save, restoredefault
 * and reboot commands that its driver sends. WANs are the "ctwan" nodes; "active gpon|epon" picks the
 * image of the next boot, and "restoredefault" brings back the factory values and reboots.
 */
public class OnuShellB extends OnuPeer.Shell {
    private static final String IGD = "InternetGatewayDevice.";

    public OnuShellB() {
        super(" > ");
        factory();
    }

    private void factory() {
        String pon = get("sys", "pon");
        nodes.clear();
        put("sys", "pon", pon.isEmpty() ? "G" : pon, "build", "190520_1200", "hardware", "V2.0", "testmode", "0");
        put("laser", "--rxread", "-18.5", "--txread", "2.1");
        put("mdm", IGD + "DeviceInfo.Manufacturer", "ACME", IGD + "DeviceInfo.ManufacturerOUI", "001A06",
                IGD + "DeviceInfo.ModelName", "CP066", IGD + "DeviceInfo.ProductClass", "CP066",
                IGD + "DeviceInfo.SerialNumber", "53454001A06000001", IGD + "DeviceInfo.HardwareVersion", "V2.0",
                IGD + "DeviceInfo.SoftwareVersion", "V1.0.2", IGD + "DeviceInfo.Province", "",
                IGD + "DeviceInfo.AdditionalHardwareVersion", "968385GSP", IGD + "DeviceInfo.ResetFlag", "0",
                IGD + "X_CT-COM_UserInfo.SnName", "ACME00000001", IGD + "X_CT-COM_UserInfo.Password", "",
                IGD + "X_CT-COM_UserInfo.Result", "99",
                IGD + "X_ITU_T_ORG.G_984_4.EquipmentManagement.LOID.AuthenticationStates", "0",
                IGD + "ManagementServer.URL", "", IGD + "ManagementServer.Username", "",
                IGD + "ManagementServer.Password", "", IGD + "ManagementServer.ConnectionRequestUsername", "",
                IGD + "ManagementServer.ConnectionRequestPassword", "",
                IGD + "X_BROADCOM_COM_AppCfg.Tr69cCfg.InformState", "Inform_Success",
                IGD + "X_BROADCOM_COM_AppCfg.Tr69cCfg.ConnReqState", "NO_REMOTE_REQ");
        put("loid", "LOID", "", "Password", "");
        addWan(1, "route", "dhcp", "TR069", "46", "-1");
    }

    @Override
    protected void boot() {
        String next = get("sys", "next");
        if ("restore".equals(get("sys", "restore"))) {
            factory();
        }
        node("sys").remove("restore");
        node("sys").remove("next");
        if (!next.isEmpty()) {
            put("sys", "pon", next);
        }
    }

    @Override
    protected String run(List<String> w) {
        String sub = w.size() > 1 ? w.get(1) : "";
        switch (w.get(0)) {
            case "swversion":
                return lines("Customer Version: CP066-11" + get("sys", "pon") + "-V1.0.2",
                        "Build Timestamp: " + get("sys", "build"), "Hardware Version: " + get("sys", "hardware"));
            case "mdm":
                return mdm(w);
            case "loid":
                return loid(w);
            case "ctwan":
                return ctwan(w);
            case "wan":
                return wanShow();
            case "cat":
                return lines("GPON EPON");
            case "active":
                put("sys", "next", sub.equals("epon") ? "E" : "G");
                return lines("active " + sub + " SUCCESS");
            case "pspctl":
                return "";
            case "laser":
                String power = w.size() > 2 && sub.equals("power") ? get("laser", w.get(2)) : "";
                return lines(power.isEmpty() ? "Usage: laser power --rxread|--txread"
                        : "Optical power: " + power + " dBm");
            case "testmode":
                if (sub.matches("[01]")) {
                    put("sys", "testmode", sub);
                    return "";
                }
                return lines(sub.isEmpty() ? "testmode: " + get("sys", "testmode") : "Usage: testmode [0|1]");
            case "save":
                return lines("config saved");
            case "restoredefault":
                put("sys", "restore", "restore");
                reboot();
                return lines("The system shell is being reset. Please wait...");
            case "reboot":
                reboot();
                return "";
            default:
                return lines(w.get(0) + ": command not found");
        }
    }

    private String mdm(List<String> w) {
        String verb = w.size() > 1 ? w.get(1) : "";
        String path = w.size() > 2 ? w.get(2) : "";
        if (verb.equals("setpv") && w.size() > 3) {
            String value = String.join(" ", w.subList(3, w.size()));
            put("mdm", path, value.equals("EMPTY_STRING") ? "" : value);
            return lines("setpv " + path + " ret=[ 0] SUCCESS");
        } else if (verb.equals("getpv") && node("mdm").containsKey(path)) {
            return lines("Param value=" + get("mdm", path));
        }
        return lines("Invalid fullpath " + path + " FAIL");
    }

    private String loid(List<String> w) {
        if (w.contains("--loid")) {
            put("loid", "LOID", after(w, "--loid"), "Password", w.contains("--password") ? after(w, "--password") : "");
            // the OLT stand-in accepts any LOID
            put("mdm", IGD + "X_ITU_T_ORG.G_984_4.EquipmentManagement.LOID.AuthenticationStates", "1");
            return lines("set loid SUCCESS");
        } else if (w.size() > 1 && w.get(1).equals("showauthstatus")) {
            return lines("LOID Auth: " + (get("loid", "LOID").isEmpty() ? "LOID_NONE" : "SUCCESS"));
        }
        return lines("LOID: " + get("loid", "LOID"), "Password: " + get("loid", "Password"));
    }

    private static String after(List<String> w, String word) {
        int at = w.indexOf(word);
        return at < 0 || at + 1 >= w.size() ? "" : w.get(at + 1);
    }

    private String interfaceOf(int index) {
        return ("G".equals(get("sys", "pon")) ? "veip0." : "epon0.") + index;
    }

    private void addWan(int index, String mode, String ipType, String service, String vlan, String multicast) {
        put("ctwan" + index, "index", String.valueOf(index), "name", interfaceOf(index), "servicemode", service,
                "mode", mode, "waniptype", ipType, "vid", vlan, "ctmulticastvlan", multicast, "status", "Connected");
    }

    private String ctwan(List<String> w) {
        String sub = w.size() > 1 ? w.get(1) : "";
        if (sub.equals("add")) {
            int index = 1;
            while (nodes.containsKey("ctwan" + index)) {
                index++;
            }
            addWan(index, after(w, "--mode"), after(w, "--waniptype"), after(w, "--servicemode"), after(w, "--vlan"),
                    after(w, "--ctmulticastvlan"));
            String[][] fields = {{"--username", "username"}, {"--password", "password"}, {"--gateway", "gateway"},
                    {"--primarydns", "primarydns"}, {"--secondarydns", "secondarydns"}};
            for (String[] field : fields) {
                if (w.contains(field[0])) {
                    put("ctwan" + index, field[1], after(w, field[0]));
                }
            }
            int ip = w.indexOf("--ipaddr");
            if (ip >= 0 && ip + 2 < w.size()) {
                put("ctwan" + index, "ipaddr", w.get(ip + 1), "netmask", w.get(ip + 2));
            }
            return lines("ctwan add SUCCESS");
        } else if (sub.equals("delete")) {
            for (int i = 1; i <= 8; i++) {
                if (interfaceOf(i).equals(w.size() > 2 ? w.get(2) : "") && nodes.remove("ctwan" + i) != null) {
                    return lines("ctwan delete SUCCESS");
                }
            }
            return lines("ctwan delete FAIL");
        } else if (sub.equals("showstatus")) {
            StringBuilder out = new StringBuilder();
            String[] keys = {"index", "name", "servicemode", "mode", "waniptype", "vid", "ctmulticastvlan", "username",
                    "password", "ipaddr", "netmask", "gateway", "primarydns", "secondarydns", "status"};
            for (int i = 1; i <= 8; i++) {
                Map<String, String> wan = nodes.get("ctwan" + i);
                for (String key : wan == null ? new String[0] : keys) {
                    if (wan.containsKey(key)) {
                        out.append(key).append(": ").append(wan.get(key)).append("\r\n");
                    }
                }
            }
            return out.toString();
        }
        return lines("Usage: ctwan [add|delete|showstatus|showstats|resetstats]");
    }

    private String wanShow() {
        StringBuilder out = new StringBuilder(lines("Interface Name    Interface   Status"));
        for (int i = 1; i <= 8; i++) {
            Map<String, String> wan = nodes.get("ctwan" + i);
            if (wan != null) {
                out.append(lines(i + "_" + wan.get("servicemode") + ("route".equals(wan.get("mode")) ? "_R" : "_B")
                        + "_VID_" + wan.get("vid") + "    " + wan.get("name") + "    " + wan.get("status")));
            }
        }
        return out.toString();
    }
}
