package standin;

import android.os.SystemProperties;

import app.device.system.DeviceFiles;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralvivan.support.netmanage.bean.InnerStNetCfgInfo;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Stream;

/**
 * Stand-in for the handheld itself (ST327 family), on this machine: its device files under the one
 * device root (-Ddevice.root, app.device.system.DeviceFiles), its tools (busybox ifconfig/route, ndc,
 * setprop/getprop, start/stop of its services, dhcpcd, ps, logcat) as scripts in DIR/system/bin that ask this
 * class to run them, its system properties (its IMEI among them), and its vendor network service
 * "netmanage" on the local socket DIR/dev/socket/netmanage. Behind eth0 sit a LAN whose DHCP server
 * leases 192.168.1.100/24 (gateway and DNS 192.168.1.1) and an ISP whose PPPoE server accepts the
 * account set with isp(..).
 *
 * In a test or a Robolectric run: Handheld.boot("ST-P009") makes this JVM that model. As a program
 * (the properties then stay in this process): mvn -q compile exec:java -Dexec.mainClass=standin.Handheld
 * -Dexec.args=ST-4 -Ddevice.root=DIR
 */
public final class Handheld {

    static final String LEASE_IP = "192.168.1.100", LAN_MASK = "255.255.255.0", LAN_GATEWAY = "192.168.1.1";
    static final String PPP_LOCAL = "10.64.0.2", PPP_REMOTE = "10.64.0.1";
    static final String MAC = "00:0A:F5:27:00:01";
    /** its IMEI (15 digits, the last a Luhn check digit), in the property its ROM keeps it in */
    public static final String IMEI = "867356030000010";

    private static final String[] XT = {"xt_out_5v_en", "xt_id_gpio2", "xt_adsl_en", "xt_tracker_en",
            "xt_vbat_out_en", "xt_gpio_cpu2", "xt_gpio_redlight", "xt_gpio_cpu1", "xt_dsl_vbat_en",
            "xt_gpio_switch", "xt_tracker_power_en", "xt_id_5v_en", "xt_id_gpio1"};
    private static final String[] SCAN = {"power_status", "start_scan"};
    private static final String[] V5 = {"5in1_en", "5in1_gpio", "5in_bat_en", "adsl_5v_en", "adsl_cl_en",
            "adsl_en", "back_5v_en", "back_gpio1", "back_gpio2", "bat_back_en", "dsl_vbat_en", "gpio_redlight",
            "lan1_3v3_en", "onu_bat_en", "opt_en", "senter_adsl_audio_sel", "senter_gps_en", "tracker_en",
            "tracker_pwr_en", "uart_ic_pwr_en", "uart_sel1", "uart_sel2", "usb_sel", "usb_ss_en", "9897_mode"};
    private static final String[] V6 = {"3v3_en", "5in1_gpio", "5in_bat_en", "back_5v_en", "back_gpio1",
            "back_gpio2", "bat_back_en", "demo_otg_en", "gpio_redlight", "lan1_3v3_en", "lan1_sw", "opt_en",
            "scan_en", "uart4_3v3_en", "usb_sel", "usb_ss_en", "usw_pd", "usw_sel", "wifi_pwr_en"};

    private static boolean inApp;
    private static ServerSocketChannel netmanage;
    private static String root;
    private static int toolPort;
    private static final Map<String, String> props = new TreeMap<>();

    // eth0 and ppp0 of the handheld
    private static boolean powered, dialed;
    private static String ip = "", mask = "", gateway = "", dns1 = "", dns2 = "", mac = MAC;
    private static long rx, tx, pppRx, pppTx;
    private static String ispUser, ispPassword;

    private Handheld() {
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        model(args[0]);
        System.out.println("handheld " + args[0] + " under " + DeviceFiles.root());
        Thread.currentThread().join();
    }

    /**
     * Makes this JVM the handheld whose pt.label is given: fresh device files, eth0 off, the label set,
     * and the app's memory of the model it detected dropped.
     */
    public static synchronized void boot(String label) throws IOException {
        inApp = true;
        model(label);
        forget("app.device.system.SystemOper", "instance");
        forget("app.linemode.LineModeSwitch", "instance");
    }

    /**
     * The account that the ISP's PPPoE server accepts.
     */
    public static synchronized void isp(String user, String password) {
        ispUser = user;
        ispPassword = password;
    }

    /**
     * Traffic that passed eth0 (or ppp0 while dialed), in bytes.
     */
    public static synchronized void traffic(long received, long sent) throws IOException {
        if (dialed) {
            pppRx += received;
            pppTx += sent;
        }
        rx += received;
        tx += sent;
        writeNetDev();
    }

    private static void model(String label) throws IOException {
        if (root == null) { // one root for the JVM: the drivers keep their lock file's path
            root = DeviceFiles.root().isEmpty() ? Files.createTempDirectory("handheld").toString() : DeviceFiles.root();
        }
        System.setProperty("device.root", root); // never the machine's own /sys
        for (String key : props.keySet()) {
            setProp(key, "");
        }
        props.clear();
        for (String made : new String[]{"sys", "proc", "system", "data"}) { // only what it makes: sockets and /data2 stay
            Path top = Paths.get(DeviceFiles.root(), made);
            if (Files.exists(top)) {
                try (Stream<Path> all = Files.walk(top)) {
                    all.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                }
            }
        }
        String xt = label.contains("ST-P006") ? "/sys/devices/soc.0/xt_dev.72/"
                : label.contains("ST-P007") || label.contains("ST-P008") ? "/sys/devices/soc/soc:xt_dev/"
                : "/sys/devices/soc.0/xt_dev.68/";
        String scan = label.contains("ST-4") ? "/sys/devices/soc.0/scan_se955.69/"
                : label.contains("ST-P007") || label.contains("ST-P008") ? "/sys/devices/soc/soc:scan_se955/"
                : "/sys/devices/soc.0/scan_se955.71/";
        if (label.contains("ST-P009")) {
            files("/sys/senter_ctrl/", V5);
            setProp("ro.software.version", "L4501903.02.40.CN");
            setProp("gsm.phone.imei1", IMEI);
        } else if (label.contains("ST-P010")) {
            files("/sys/senter_ctrl/", V6);
            setProp("gsm.phone.imei1", IMEI);
        } else {
            files(xt, XT);
            files(scan, SCAN);
            setProp("gsm.phone.imei", IMEI);
        }
        for (String dir : new String[]{"/data2", "/data/data/com.android.providers.telephony", "/dev/socket",
                "/sys/class/net", "/system/bin"}) {
            Files.createDirectories(Paths.get(DeviceFiles.path(dir)));
        }
        powered = dialed = false;
        ip = mask = gateway = dns1 = dns2 = "";
        mac = MAC;
        rx = tx = pppRx = pppTx = 0;
        writeNetDev();
        setProp("pt.label", label);
        serve();
    }

    private static void files(String dir, String[] names) throws IOException {
        Files.createDirectories(Paths.get(DeviceFiles.path(dir)));
        for (String name : names) {
            Files.write(Paths.get(DeviceFiles.path(dir + name)), "0".getBytes());
        }
    }

    private static void forget(String className, String field) {
        try {
            java.lang.reflect.Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String prop(String key) {
        return inApp ? SystemProperties.get(key) : props.getOrDefault(key, "");
    }

    private static void setProp(String key, String value) {
        props.put(key, value);
        if (inApp) {
            SystemProperties.set(key, value);
        }
    }

    // --- the tools: each script in DIR/system/bin sends its name and arguments to this port

    private static void serve() throws IOException {
        if (toolPort == 0) {
            ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            toolPort = server.getLocalPort();
            daemon(() -> {
                while (true) {
                    try {
                        Socket accepted = server.accept();
                        daemon(() -> { // its own thread: logcat runs until it is stopped
                            try (Socket s = accepted) {
                                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(),
                                        StandardCharsets.UTF_8));
                                int n = Integer.parseInt(in.readLine());
                                String name = in.readLine();
                                List<String> args = new ArrayList<>();
                                for (int i = 0; i < n; i++) {
                                    args.add(in.readLine());
                                }
                                if (name.equals("logcat")) {
                                    logcat(s);
                                    return;
                                }
                                String out = tool(name, args);
                                s.getOutputStream().write(out.getBytes(StandardCharsets.UTF_8));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // at each boot: another Robolectric sandbox (its own copy of this class) may have taken the path since
        if (netmanage != null) {
            netmanage.close();
        }
        Path socket = Paths.get(DeviceFiles.path("/dev/socket/netmanage"));
        Files.deleteIfExists(socket); // left by an earlier run or sandbox
        ServerSocketChannel netmanage = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        netmanage.bind(UnixDomainSocketAddress.of(socket));
        Handheld.netmanage = netmanage;
        daemon(() -> {
            while (netmanage.isOpen()) {
                try (SocketChannel s = netmanage.accept()) {
                    String request = new BufferedReader(new InputStreamReader(Channels.newInputStream(s),
                            StandardCharsets.UTF_8)).readLine();
                    if (request != null) {
                        OutputStream out = Channels.newOutputStream(s);
                        out.write((netmanage(request) + "\n").getBytes(StandardCharsets.UTF_8));
                    }
                } catch (Exception e) {
                    if (netmanage.isOpen()) {
                        e.printStackTrace();
                    }
                }
            }
        });
        String script = "#!/bin/bash\n"
                + "# A tool of the handheld stand-in: standin.Handheld runs it; busybox's text tools are this machine's.\n"
                + "name=${0##*/}\n"
                + "if [ \"$name\" = busybox ]; then\n"
                + "  case \"$1\" in grep|awk|tr|sed|cut|head|tail|cat|wc) exec \"$@\" ;; esac\n"
                + "fi\n"
                + "exec 3<>/dev/tcp/127.0.0.1/" + toolPort + " || exit 1\n"
                + "printf '%s\\n' \"$#\" \"$name\" \"$@\" >&3\n"
                + "exec cat <&3\n"; // stopping the tool ends the connection
        for (String tool : new String[]{"busybox", "ndc", "setprop", "getprop", "start", "stop", "dhcpcd", "ps",
                "logcat"}) {
            File file = new File(DeviceFiles.path("/system/bin/" + tool));
            Files.write(file.toPath(), script.getBytes(StandardCharsets.UTF_8));
            file.setExecutable(true);
        }
    }

    private static void daemon(Runnable loop) {
        Thread thread = new Thread(loop, "handheld");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * logcat: what the app logged through android.util.Log (under Robolectric ShadowLog's lines), then each new
     * line, in the time format (-v time, the one the app asks for) with this process's id, until the tool is
     * stopped. A line is stamped when logcat first reads it (every 0.1 s).
     */
    private static void logcat(Socket s) throws ReflectiveOperationException {
        SimpleDateFormat time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
        try {
            s.setSoTimeout(100);
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            for (int seen = 0; ; ) {
                List<?> logs = inApp ? (List<?>) Class.forName("org.robolectric.shadows.ShadowLog")
                        .getMethod("getLogs").invoke(null) : List.of();
                for (; seen < logs.size(); seen++) {
                    Object item = logs.get(seen);
                    Class<?> c = item.getClass();
                    StringWriter text = new StringWriter();
                    text.write(Objects.toString(c.getField("msg").get(item), ""));
                    Throwable thrown = (Throwable) c.getField("throwable").get(item);
                    if (thrown != null) {
                        text.write("\n");
                        thrown.printStackTrace(new PrintWriter(text));
                    }
                    String head = String.format(Locale.ENGLISH, "%s %c/%-8s(%5d): ", time.format(new Date()),
                            "??VDIWEF".charAt(c.getField("type").getInt(item)), c.getField("tag").get(item),
                            android.os.Process.myPid());
                    for (String line : text.toString().split("\n")) {
                        out.write(head + line + "\n");
                    }
                }
                out.flush();
                try {
                    if (s.getInputStream().read() < 0) { // the tool sends nothing more: its end is its stop
                        return;
                    }
                } catch (SocketTimeoutException e) {
                    // still running
                }
            }
        } catch (IOException e) {
            // stopped
        }
    }

    private static synchronized String tool(String name, List<String> a) throws IOException {
        String first = a.isEmpty() ? "" : a.get(0);
        switch (name) {
            case "setprop":
                setProp(first, a.size() > 1 ? a.get(1) : "");
                return "";
            case "getprop":
                if (!a.isEmpty()) {
                    return prop(first) + "\n";
                }
                StringBuilder all = new StringBuilder();
                props.forEach((k, v) -> all.append('[').append(k).append("]: [").append(prop(k)).append("]\n"));
                return all.toString();
            case "start":
            case "stop":
                return service(first, name.equals("start"));
            case "dhcpcd":
                return service("dhcpcd-eth", true);
            case "ndc":
                if (a.size() > 5 && a.get(1).equals("setifdns")) {
                    dns1 = a.get(4);
                    dns2 = a.get(5);
                }
                return "200 0 Resolver command succeeded\n";
            case "ps":
                return "USER     PID   PPID  VSIZE  RSS     WCHAN    PC        NAME\n"
                        + (ip.equals(LEASE_IP) ? "root      90000001  1     1234   560   ffffffff 00000000 S dhcpcd\n" : "");
            case "busybox":
                if (first.equals("ifconfig")) {
                    return ifconfig(a.subList(1, a.size()));
                } else if (first.equals("route")) {
                    return route(a.subList(1, a.size()));
                }
                return first + ": applet not found\n";
            default:
                return name + ": not found\n";
        }
    }

    private static String service(String service, boolean start) throws IOException {
        switch (service) {
            case "openlan":
                powered = true;
                break;
            case "closelan":
                powered = dialed = false;
                ip = mask = gateway = "";
                break;
            case "dhcpcd-eth":
                if (start && powered) {
                    lease();
                }
                break;
            case "pppd_aim_pppoe":
                if (!start) {
                    hangUp();
                    break;
                }
                setProp("init.svc.pppd_aim_pppoe", "running");
                setProp("net.gprs.ppp-exit", "");
                String[] account = new String(Files.readAllBytes(Paths.get(DeviceFiles.path(
                        "/data/data/com.android.providers.telephony/aimInfo"))), StandardCharsets.UTF_8)
                        .trim().split("\\s+");
                daemon(() -> {
                    try {
                        Thread.sleep(300); // negotiating
                        synchronized (Handheld.class) {
                            int code = dial(account.length == 4 ? account[1] : "", account.length == 4 ? account[3] : "");
                            setProp("init.svc.pppd_aim_pppoe", code == 0 ? "running" : "stopped");
                            setProp("net.gprs.ppp-exit", code == 0 ? "" : "19"); // pppd: authentication failed
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                return "";
            default:
                return "start: no service " + service + "\n";
        }
        writeNetDev();
        return "";
    }

    private static void lease() {
        ip = LEASE_IP;
        mask = LAN_MASK;
        gateway = LAN_GATEWAY;
        setProp("dhcp.eth0.ipaddress", ip);
        setProp("dhcp.eth0.mask", mask);
        setProp("dhcp.eth0.gateway", gateway);
        setProp("dhcp.eth0.dns1", LAN_GATEWAY);
        setProp("dhcp.eth0.dns2", "");
        dns1 = LAN_GATEWAY;
        dns2 = "";
    }

    /**
     * 0 when the ISP takes the account, 691 (authentication failed) when not, -225 with eth0 off.
     */
    private static int dial(String user, String password) throws IOException {
        if (!powered) {
            return -225;
        }
        if (!user.equals(ispUser) || !password.equals(ispPassword)) {
            return 691;
        }
        dialed = true;
        setProp("net.ppp0.local-ip", PPP_LOCAL);
        setProp("net.ppp0.remote-ip", PPP_REMOTE);
        setProp("net.ppp0.dns1", PPP_REMOTE);
        setProp("net.ppp0.dns2", "");
        writeNetDev();
        return 0;
    }

    private static void hangUp() throws IOException {
        dialed = false;
        setProp("init.svc.pppd_aim_pppoe", "stopped");
        writeNetDev();
    }

    private static String ifconfig(List<String> a) {
        List<String> args = new ArrayList<>(a);
        args.remove("-a");
        String iface = args.isEmpty() ? "eth0" : args.get(0);
        if (!(iface.equals("eth0") && powered) && !(iface.equals("ppp0") && dialed)) {
            return "ifconfig: " + iface + ": error fetching interface information: Device not found\n";
        }
        if (args.size() > 1) {
            if (args.get(1).equals("hw")) {
                mac = args.get(3);
            } else if (!args.get(1).equals("up") && !args.get(1).equals("down")) {
                ip = args.get(1);
                mask = args.size() > 3 ? args.get(3) : LAN_MASK;
            }
            return "";
        }
        boolean eth = iface.equals("eth0");
        return iface + (eth ? "      Link encap:Ethernet  HWaddr " + mac : "      Link encap:Point-to-Point Protocol")
                + "\n          inet addr:" + (eth ? ip + "  Bcast:192.168.1.255  Mask:" + mask
                : PPP_LOCAL + "  P-t-P:" + PPP_REMOTE + "  Mask:255.255.255.255")
                + "\n          UP RUNNING  MTU:1500  Metric:1\n"
                + "          RX bytes:" + (eth ? rx : pppRx) + " (0.0 B)  TX bytes:" + (eth ? tx : pppTx) + " (0.0 B)\n";
    }

    private static String route(List<String> a) {
        String defaultIface = gateway.equals(PPP_REMOTE) ? "ppp0" : "eth0";
        if (a.size() > 2 && a.get(0).equals("del")) {
            if (gateway.isEmpty() || !a.get(2).equals(defaultIface)) {
                return "route: SIOCDELRT: No such process\n";
            }
            gateway = "";
            return "";
        }
        if (a.size() > 4 && a.get(0).equals("add")) {
            gateway = a.get(3);
            return "";
        }
        String table = "Kernel IP routing table\n"
                + "Destination     Gateway         Genmask         Flags Metric Ref    Use Iface\n";
        if (!gateway.isEmpty()) {
            table += "default         " + gateway + "     0.0.0.0         UG    0      0        0 " + defaultIface + "\n";
        }
        return table;
    }

    private static void writeNetDev() throws IOException {
        String dev = "Inter-|   Receive                                                |  Transmit\n"
                + " face |bytes    packets errs drop fifo frame compressed multicast|bytes    packets errs drop fifo colls carrier compressed\n"
                + "    lo:       0       0    0    0    0     0          0         0        0       0    0    0    0     0       0          0\n"
                + (powered ? "  eth0: " + rx + " 0 0 0 0 0 0 0 " + tx + " 0 0 0 0 0 0 0\n" : "")
                + (dialed ? "  ppp0: " + pppRx + " 0 0 0 0 0 0 0 " + pppTx + " 0 0 0 0 0 0 0\n" : "");
        Path netDev = Paths.get(DeviceFiles.path("/proc/net/dev"));
        Files.createDirectories(netDev.getParent());
        Files.write(netDev, dev.getBytes(StandardCharsets.UTF_8));
        Path operstate = Paths.get(DeviceFiles.path("/sys/class/net/ppp0/operstate"));
        if (dialed) {
            Files.createDirectories(operstate.getParent());
            Files.write(operstate, "unknown\n".getBytes());
        } else {
            Files.deleteIfExists(operstate);
        }
    }

    // --- the vendor network service: one JSON request, one JSON answer

    private static synchronized String netmanage(String request) throws IOException {
        Gson gson = new Gson();
        OperateBean bean = gson.fromJson(request, OperateBean.class);
        boolean ok = true;
        int code = 0;
        switch (bean.getType()) {
            case enableEthernet:
                powered = true;
                break;
            case disableEthernet:
                service("closelan", true);
                break;
            case startDHCP:
                ok = powered;
                if (ok) {
                    lease();
                }
                break;
            case stopDHCP:
                break;
            case startPPPoE:
                JsonObject account = gson.fromJson(request, JsonObject.class).getAsJsonObject("innerPpPoEAccount");
                code = dial(account.get("user").getAsString(), account.get("pwd").getAsString());
                break;
            case stopPPPoE:
                hangUp();
                break;
            case getPppoeState:
                code = dialed ? 1 : 3;
                break;
            case setStatic:
                InnerStNetCfgInfo cfg = bean.getInnerStNetCfgInfo();
                ok = powered;
                if (ok) {
                    ip = cfg.getIP();
                    mask = cfg.getNetmask();
                    gateway = cfg.getGateway();
                    dns1 = cfg.getDNS1();
                    dns2 = cfg.getDNS2();
                }
                break;
            case getNetInfo:
                bean.setInnerStNetCfgInfo(new InnerStNetCfgInfo(ip, mask, gateway, dns1, dns2));
                break;
        }
        writeNetDev();
        JsonObject answer = gson.toJsonTree(bean).getAsJsonObject();
        answer.addProperty("ok", ok);
        answer.addProperty("msgCode", code);
        return answer.toString();
    }
}
