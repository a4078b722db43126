package standin;

import java.util.List;

/**
 * Stand-in shell of the TypeA ONU (busybox, prompt "/ # "): "sendcmd 71 pondbg|wancdbg ..." and
 * "sendcmd 1 DB ..." answered with "fttxcmd success", and "setmac 1|2 TAG [value]" for the GPON SN
 * prefix (2176), SN (2177), password (2178) and the EPON MAC (32769). The model name tells the PON
 * type (X460: EPON). "DB rreset" brings back the factory values and reboots.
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
        } else if (w.get(3).equals("reboot")) {
            reboot();
        } else {
            return lines("fttxcmd failed");
        }
        return lines("fttxcmd success");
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
