package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the DSL modem of the DSL line test (a telnet CLI on 192.168.1.1:23 in the code). It listens on this
 * machine, shows a banner with the chip tag it is started with (BCM963268 Broadcom VDSL, BCM96338 Broadcom ADSL or
 * Conexant), asks for login and password (admin / the given password), answers the chip's commands with the line
 * values it keeps, and applies the configuration commands (mode and profile, PVCs, restore defaults) to them.
 *
 *   mvn -q compile exec:java -Dexec.mainClass=standin.DslModemPeer -Dexec.args="BCM963268 2323 [password]"
 *   and the app with -Daddr.192.168.1.1=127.0.0.1 -Daddr.192.168.1.1:23=2323 -Daddr.192.168.1.28=127.0.0.1
 */
public class DslModemPeer implements Closeable {
    private static final String[] STANDARDS = {"G.Dmt", "G.lite", "T1.413", "ADSL2", "AnnexL", "ADSL2+", "AnnexM",
            "VDSL2", "8a", "8b", "8c", "8d", "12a", "12b", "17a", "30a"};
    private static final String[] COUNTERS = {"CRC", "FEC", "HEC", "OCD", "NCD", "LCD", "INP", "ES", "SES", "UAS",
            "LOS", "LOF", "SFErr"};

    private final String chip;
    private final boolean conexant;
    private final boolean vdsl;
    private final String password;
    private final ServerSocket server;

    private final Map<String, Boolean> enabled = new LinkedHashMap<>();
    private String conexantStandard;
    private final List<String[]> services = new ArrayList<>(); // {index, vpi, vci, protocol}
    private final List<String[]> circuits = new ArrayList<>(); // Conexant: {name, vpi, vci}
    private boolean ptm;
    private String ptmVlan;
    private final int maxUp = 1205, maxDown = 24344, up = 1023, down = 20471;
    private final double[] snr = {12.3, 10.1}, attn = {20.5, 10.2}, pwr = {18.1, 12.3};
    private final int[] counters = new int[COUNTERS.length * 2];

    public DslModemPeer(String chip, int port, String password) throws IOException {
        this.chip = chip;
        this.conexant = chip.contains("Conexant");
        this.vdsl = chip.matches("BCM963(268|381|136|138)");
        this.password = password;
        for (int i = 0; i < counters.length; i++) {
            counters[i] = (i * 7) % 5;
        }
        restoreDefaults();
        server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "DslModemPeer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws Exception {
        DslModemPeer peer = new DslModemPeer(args[0], Integer.parseInt(args[1]), args.length > 2 ? args[2] : "admin");
        System.out.println("DSL modem " + args[0] + " on 127.0.0.1:" + peer.getPort());
        Thread.currentThread().join();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private synchronized void restoreDefaults() {
        for (String s : STANDARDS) {
            enabled.put(s, !s.equals("30a") && (vdsl || !s.equals("VDSL2") && !Character.isDigit(s.charAt(0))));
        }
        conexantStandard = "Adsl2PlusAuto";
        services.clear();
        services.add(new String[]{"0", "8", "35", "bridge"});
        ptm = vdsl;
        ptmVlan = null;
        circuits.clear();
        String[][] vcs = {{"aal5-0", "0", "16"}, {"aal5-4", "0", "32"}, {"aal5-2", "0", "35"}, {"aal5-3", "0", "100"},
                {"aal5-6", "8", "32"}, {"aal5-1", "8", "35"}, {"aal5-5", "8", "81"}, {"aal5-7", "14", "24"}};
        for (String[] vc : vcs) {
            circuits.add(vc);
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread session = new Thread(() -> serve(socket), "DslModemPeer session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        String prompt = conexant ? "\r\n$" : "\r\n >"; // the prompt ends the answer
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            write(out, (conexant ? "Conexant Systems ADSL Router" : chip + " Broadband Router") + "\r\nLogin: ");
            String user = readLine(in);
            write(out, "Password: ");
            String pass = readLine(in);
            if (user == null || pass == null || !user.trim().equals("admin") || !pass.trim().equals(password)) {
                write(out, "Login incorrect\r\n");
                return; // the session ends
            }
            write(out, prompt);
            String line;
            while ((line = readLine(in)) != null) {
                String cmd = line.trim();
                if (cmd.equals("quit") || cmd.equals("exit")) {
                    return;
                }
                // the echo, the answer and the prompt leave in one write
                write(out, cmd + "\r\n" + answer(cmd) + prompt);
                if (cmd.equals("restoredefault")) {
                    return; // the modem restarts
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                return null;
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("ISO-8859-1");
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private synchronized String answer(String cmd) {
        if (conexant) {
            return answerConexant(cmd);
        }
        Matcher m;
        if (cmd.equals("adsl info --stats")) {
            return stats();
        } else if (cmd.equals("adsl info --Bits")) {
            return tones(0);
        } else if (cmd.equals("adsl info --SNR")) {
            return tones(1);
        } else if (cmd.equals("adsl info --QLN")) {
            return tones(2);
        } else if (cmd.equals("adsl info --Hlog")) {
            return tones(3);
        } else if (cmd.equals("adsl info --vendor")) {
            return "ChipSet Vendor Id:      BDCM:0xa48c\r\n";
        } else if (cmd.equals("adsl info --pbParams")) {
            return "VDSL Band Status       U0      U1      U2      D1      D2      D3\r\n"
                    + "Line Attenuation(dB):  " + bands(attn[1], attn[0]) + "\r\n"
                    + "SNR Margin(dB):        " + bands(snr[1], snr[0]) + "\r\n"
                    + "TX Power(dBm):         " + bands(pwr[1], pwr[0]) + "\r\n";
        } else if (cmd.equals("adsl profile --show")) {
            StringBuilder sb = new StringBuilder("Modulations:\r\n");
            for (Map.Entry<String, Boolean> e : enabled.entrySet()) {
                sb.append("        ").append(e.getKey()).append("   ").append(e.getValue() ? "Enabled" : "Disabled").append("\r\n");
            }
            return sb.append("Phone line pair: Inner pair\r\n").toString();
        } else if ((m = Pattern.compile("adsl configure --mod (\\S+)( --profile 0x(\\p{XDigit}+))?").matcher(cmd)).matches()) {
            configureMod(m.group(1), m.group(3));
            return "";
        } else if (cmd.equals("adsl profile --save")) {
            return "Profile saved\r\n";
        } else if (cmd.equals("wan show")) {
            return wanShow();
        } else if (cmd.startsWith("wan ")) {
            return wanConfigure(cmd);
        } else if (cmd.equals("restoredefault")) {
            restoreDefaults();
            return "Restoring the factory defaults, the modem restarts\r\n";
        }
        return "Invalid command: " + cmd + "\r\n";
    }

    private void configureMod(String letters, String profile) {
        boolean all = letters.equals("a");
        String[][] flags = {{"d", "G.Dmt"}, {"l", "G.lite"}, {"t", "T1.413"}, {"2", "ADSL2"}, {"e", "AnnexL"},
                {"p", "ADSL2+"}, {"m", "AnnexM"}, {"v", "VDSL2"}};
        for (String[] f : flags) {
            enabled.put(f[1], (all || letters.contains(f[0])) && (vdsl || !f[1].equals("VDSL2")));
        }
        if (profile != null) {
            int bits = Integer.parseInt(profile, 16);
            for (int i = 0; i < 8; i++) {
                enabled.put(STANDARDS[8 + i], (bits & (1 << i)) != 0);
            }
        }
    }

    /** The mode the line trains in: the best enabled standard. */
    private String trainedMode() {
        String annex = enabled.get("AnnexM") && !enabled.get("G.Dmt") ? " Annex M" : " Annex A";
        if (vdsl && enabled.get("VDSL2")) {
            return "VDSL2 Annex B";
        }
        for (String s : new String[]{"ADSL2+", "ADSL2", "G.Dmt", "T1.413", "G.lite"}) {
            if (enabled.get(s)) {
                return s + annex;
            }
        }
        return "ADSL2+" + annex;
    }

    private String row(String label, Object down, Object up) {
        return String.format(Locale.ENGLISH, "%-17s%-16s%s\r\n", label + ":", down, up);
    }

    private String stats() {
        String mode = trainedMode();
        StringBuilder sb = new StringBuilder("Status: Showtime\r\n");
        sb.append(String.format("Max:    Upstream rate = %d Kbps, Downstream rate = %d Kbps\r\n", maxUp, maxDown));
        sb.append(String.format("Channel:        FAST, Upstream rate = %d Kbps, Downstream rate = %d Kbps\r\n", up, down));
        sb.append("Mode:           ").append(mode).append("\r\n");
        sb.append("TPS-TC:         ").append(mode.startsWith("VDSL") ? "PTM" : "ATM").append(" Mode(0x0)\r\n");
        if (vdsl) {
            String profile = "17a";
            for (int i = STANDARDS.length - 1; i >= 8; i--) {
                if (enabled.get(STANDARDS[i])) {
                    profile = STANDARDS[i];
                    break;
                }
            }
            sb.append("VDSL2 Profile:  Profile ").append(profile).append("\r\n");
        }
        sb.append(row("SNR (dB)", snr[0], snr[1])).append(row("Attn(dB)", attn[0], attn[1])).append(row("Pwr(dBm)", pwr[0], pwr[1]));
        for (int i = 0; i < COUNTERS.length; i++) {
            sb.append(row(COUNTERS[i], counters[2 * i], counters[2 * i + 1]));
        }
        return sb.append("Latest 15 minutes time = 7 min 3 sec\r\n").toString();
    }

    private String bands(double u, double d) {
        return String.format(Locale.ENGLISH, "%.1f     %.1f     %.1f     %.1f     %.1f     %.1f", u, u + 1.4, u + 2.8, d, d + 1.1, d + 2.2);
    }

    /** Per-tone tables: 0 bits, 1 SNR, 2 QLN, 3 Hlog; 512 tones, 4096 when the line trains in VDSL2. */
    private String tones(int table) {
        int count = trainedMode().startsWith("VDSL") ? 4096 : 512;
        StringBuilder sb = new StringBuilder(count * 24);
        for (int t = 0; t < count; t++) {
            int bits = t < 33 ? 0 : Math.max(0, 15 - t * 15 / count);
            String value = table == 0 ? String.valueOf(bits)
                    : String.format(Locale.ENGLISH, "%.4f", table == 1 ? bits * 3 + snr[0] : table == 2 ? -140 + bits : -20 - t * 40.0 / count);
            sb.append("   ").append(t).append("            ").append(value).append("\r\n");
        }
        return sb.toString();
    }

    private String wanShow() {
        StringBuilder sb = new StringBuilder("VCC Con Service Interface Proto. IGMP Status IP\r\n");
        for (String[] s : services) {
            String vcc = "0." + s[1] + "." + s[2];
            if (s[3].equals("pppoa")) {
                sb.append(vcc).append("   ").append(s[0]).append("   pppoa_0_").append(s[1]).append('_').append(s[2])
                        .append("   pppoa").append(s[0]).append("   PPPoA   Disable   Connecting   0.0.0.0\r\n");
            } else if (s[3].equals("ipoe")) {
                sb.append(vcc).append("   ").append(s[0]).append("   ipoe_0_").append(s[1]).append('_').append(s[2])
                        .append("   atm").append(s[0]).append("   IPoE   Disable   Enable   Connected   192.168.100.2\r\n");
            } else {
                sb.append(vcc).append("   ").append(s[0]).append("   br_0_").append(s[1]).append('_').append(s[2])
                        .append("   atm").append(s[0]).append("   Bridge   Disable   Up\r\n");
            }
        }
        if (ptm) {
            sb.append("N/A   ").append(services.size()).append("   br_0").append(ptmVlan == null ? "" : "." + ptmVlan)
                    .append("   ptm0").append(ptmVlan == null ? "" : ".1").append("   Bridge   Disable   Up\r\n");
        }
        return sb.toString();
    }

    private String wanConfigure(String cmd) {
        Matcher m;
        if ((m = Pattern.compile("wan add interface atm 0\\.(\\d+)\\.(\\d+) --linktype .*").matcher(cmd)).matches()) {
            return "Interface atm 0." + m.group(1) + "." + m.group(2) + " was configured successfully.\r\n";
        } else if ((m = Pattern.compile("wan add service atm(\\d+)/0_(\\d+)_(\\d+) --protocol (\\S+).*").matcher(cmd)).matches()) {
            removeService(m.group(1), null);
            services.add(new String[]{m.group(1), m.group(2), m.group(3), m.group(4)});
            return "Service atm" + m.group(1) + " was configured successfully.\r\n";
        } else if ((m = Pattern.compile("wan delete service (atm|pppoa)(\\d+)").matcher(cmd)).matches()) {
            return removeService(m.group(2), m.group(1)) ? "Service deleted.\r\n" : "Service not found.\r\n";
        } else if ((m = Pattern.compile("wan delete interface atm 0\\.(\\d+)\\.(\\d+)").matcher(cmd)).matches()) {
            return "Interface atm 0." + m.group(1) + "." + m.group(2) + " deleted.\r\n";
        } else if (cmd.startsWith("wan delete service ptm0")) {
            ptm = false;
            return "Service deleted.\r\n";
        } else if (cmd.startsWith("wan delete interface ptm 0") || cmd.startsWith("wan add interface ptm 0")) {
            return "Interface ptm 0 was configured successfully.\r\n";
        } else if ((m = Pattern.compile("wan add service ptm0/ --protocol bridge(\\s+--vlan (\\d+))?").matcher(cmd)).matches()) {
            ptm = true;
            ptmVlan = m.group(2);
            return "Service ptm0 was configured successfully.\r\n";
        }
        return "Invalid command: " + cmd + "\r\n";
    }

    private boolean removeService(String index, String protocol) {
        return services.removeIf(s -> s[0].equals(index) && (protocol == null || s[3].equals("pppoa") == protocol.equals("pppoa")));
    }

    private String answerConexant(String cmd) {
        Matcher m;
        if (cmd.equals("get dsl config")) {
            return String.format("\r\nWhip              : Disable               Annex Type         : ADSL2/2+\r\n"
                    + "Standard          : %-22sTrellis coding     : Enable\r\n"
                    + "Conn Standard     : ADSL2/2+              Max Down Rate      : 0x1ff\r\n"
                    + "Oper Status       : Showtime/Data         Startup Progress   : 0x0\r\n"
                    + "Profile           : Mii\r\n\r\n", conexantStandard);
        } else if (cmd.equals("get dsl params")) {
            StringBuilder sb = new StringBuilder(String.format(Locale.ENGLISH, "\r\nVendor ID            : 0039\r\n"
                    + "Standard             : ADSL2/2+            Trellis Coding        : -\r\n"
                    + "Local Tx. Power(dB)  : %-20.1fRemote Tx.Power(dB)   : %.1f\r\n"
                    + "Local Line Atten(dB) : %-20.1fRemote Line Atten(dB) : %.1f\r\n"
                    + "Local SNR Margin(dB) : %-20.1fRemote SNR Margin(dB) : %.1f\r\n"
                    + "Tx Line Rate(kbps)   : %-20dRx Line Rate(kbps)    : %d\r\n"
                    + "Data Boost           : Enabled             Max Att. DnS LR(kbps) : %d\r\n\r\n"
                    + "Downstream Bits Per Bin:\r\n", pwr[1], pwr[0], attn[0], attn[1], snr[0], snr[1], up, down, maxDown));
            for (int bin = 0; bin < 512; bin += 16) {
                sb.append(String.format("Bin %3d =", bin));
                for (int t = bin; t < bin + 16; t++) {
                    sb.append("  ").append(Integer.toHexString(t < 33 ? 0 : Math.max(0, 15 - t * 15 / 512)));
                }
                sb.append("\r\n");
            }
            return sb.append(String.format("Rx Line Capability :  %d kbps        Tx Line Capability :   %d kbps\r\n", maxDown, maxUp)).toString();
        } else if (cmd.equals("get dsl stats cntrs")) {
            StringBuilder sb = new StringBuilder("\r\n");
            for (int i = 0; i < 5; i++) {
                String name = COUNTERS[i];
                sb.append(String.format("Near %s Interleave : %-15dNear %s Fast : 0\r\n", name, counters[2 * i], name))
                        .append(String.format("Far %s Interleave  : %-15dFar %s Fast  : 0\r\n", name, counters[2 * i + 1], name))
                        .append(String.format("Local %s0          : %-15dRmt %s0      : %d\r\n", name, counters[2 * i], name, counters[2 * i + 1]));
            }
            return sb.toString();
        } else if (cmd.equals("get atm vc intf")) {
            StringBuilder sb = new StringBuilder("\r\n");
            for (String[] vc : circuits) {
                sb.append(String.format("LowIf           : atm-0       VPI      : %-12sVCI      : %s\r\n", vc[1], vc[2]))
                        .append(String.format("VC IfName       : %-12sVC Type         : PVC\r\n", vc[0]))
                        .append("Admin Status    : Up          Oper Status     : Up\r\n\r\n");
            }
            return sb.toString();
        } else if ((m = Pattern.compile("modify dsl config (multi|adsl2plusauto)").matcher(cmd)).matches()) {
            conexantStandard = m.group(1).equals("multi") ? "Multimode" : "Adsl2PlusAuto";
            return "";
        } else if ((m = Pattern.compile("modify atm vc intf ifname (\\S+) vpi (\\d+) vci (\\d+)").matcher(cmd)).matches()) {
            for (String[] vc : circuits) {
                if (vc[0].equals(m.group(1))) {
                    vc[1] = m.group(2);
                    vc[2] = m.group(3);
                    return "";
                }
            }
            return "Error: interface " + m.group(1) + " not found\r\n";
        } else if (cmd.equals("commit")) {
            return "Commit successful\r\n";
        }
        return "Error: unknown command\r\n";
    }
}
