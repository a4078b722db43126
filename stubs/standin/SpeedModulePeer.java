package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the speed-test module (and the Wi-Fi AP box that carries one): a small module
 * program that speaks the "DD" frame protocol (DD class version device 00 len-hi len-lo cmd
 * payload checksum EE FF). It announces itself with 0xA9 (region, version, MAC) and asks the phone
 * for the time (0xC1) and the IMEI (0x0E), each second until the phone answers, keeps what it
 * answers, applies a 0xA6 net config to its own state and answers with the result code, runs a
 * 0x0C test by downloading from and uploading to a local HTTP server that it starts itself, for
 * the order's "testtime" seconds, reporting each second (test state 0) and then the final result,
 * both in the form that the result handler of its region reads (FORMS), stops on 0xA8, answers
 * 0x2E (no upgrade) and 0xA5 (fetches the "url" it is given, posting the "postfields" of a mode 1
 * transfer to it, or returns the request), and the module
 * commands of the Bluetooth link (AP, ping, route, ifconfig, traceroute, packet capture, file
 * list and delete, dial test, Wi-Fi6 box). It reports no module function bits.
 *
 * Links: {@code client HOST PORT} connects to the app's server (15566), {@code server PORT} is the
 * AP box the app's TcpTransport connects to, {@code serial} opens a pseudo-terminal and prints the
 * path the app's serial port is to open. Optional further arguments: class version device region.
 *
 *   mvn -q compile exec:java -Dexec.mainClass=standin.SpeedModulePeer -Dexec.args="client 127.0.0.1 15566"
 */
public class SpeedModulePeer {

    public byte protocolClass = 2;
    public byte version = 1;
    public byte deviceType = 3;
    public String region = "510000";
    public String softVersion = "V1.0.0";
    public String mac = "00:05:29:00:00:01";
    /** whether the peer opens the link with its 0xA9 announcement (the Bluetooth module waits to be asked) */
    public boolean announce = true;

    /** what the phone answered or set */
    public volatile String time;
    public volatile String meid;
    public volatile JsonObject netConfig;
    public volatile boolean powered;
    public volatile boolean apOpen;
    public volatile boolean wifi6BoxOpen;
    /** the dial test's order while one runs */
    public volatile String dialTask;
    public final Map<String, Integer> files = new TreeMap<>();
    public final List<Integer> received = new ArrayList<>();
    /** the speeds of the test that runs or ran last, in bytes a second: download average and peak, upload average and peak */
    public volatile long[] measured;
    /** contracted bandwidth, Mbps */
    public int band = 100;
    /** the bytes the running or last test downloaded, and its start and stop time */
    private volatile long downloaded;
    private volatile String started = "";
    private volatile String stopped = "";

    /**
     * The form in which the result handler of each region (RegionControl.initRegion) reads the test
     * reports: the regions, the key of the running speed, the keys of the final download average and
     * peak and upload average and peak (null: not read), the final test state, the unit of the
     * final speeds (bytes a second, or kbit/s or Mbps as text), and the further keys that the handler
     * reads: a form that lists them has each report carry them and the speeds so far (see value).
     * A region not listed reads the first form.
     */
    private static final String[][] FORMS = {
            {"", "currentSpeed", "downAvgSpeed", "downPeakSpeed", "upAvgSpeed", "upPeakSpeed", "1", "B/s"},
            {"510000", "currentSpeed", "downAvgSpeed", "downPeakSpeed", "upAvgSpeed", "upPeakSpeed", "10", "B/s"},
            {"999998 2300001 4300002 4400002 4600001 5000002 5100002 5300002", "currentSpeed", "downloadSpeed",
                    "downloadPeakSpeed", "uploadSpeed", "uploadPeakSpeed", "1", "B/s"},
            {"440000 2100002", "currentSpeed", "downloadSpeed", null, "uploadSpeed", null, "1", "Mbps"},
            {"340000 430000", "currentspeed", null, null, "avgspeed", "maxspeed", "1", "B/s"},
            {"2200001 3200001 4300001 6300001 6400001", "currentSpeed", "avgDownRate", "maxRate", null, null, "1", "B/s"},
            {"310000", "currentSpeed", "avgSpeed", "peakSpeed", "upAvgSpeed", "upPeakSpeed", "1", "kbit/s",
                    "id isCompliance Auth_lineman_configTestDesc Auth_lineman_errorCode"},
            {"1200001", "currentSpeed", "downAvgSpeed", "downPeakSpeed", "upAvgSpeed", "upPeakSpeed", "1", "B/s",
                    "downloadBandWidth usercode percent"},
            {"1500001", "currentSpeed", "downAvgSpeed", "downPeakSpeed", "upAvgSpeed", "upPeakSpeed", "1", "B/s",
                    "codeNum downloadBandWidth region startTime stopTime downloadFileSize percent identify name ip source wanInterface"},
            {"3700002", "currentSpeed", "downAvgSpeed", "downPeakSpeed", "upAvgSpeed", "upPeakSpeed", "1", "B/s",
                    "codeNum identify name communicationCode"},
    };

    /** the form of the time the phone sends (0xC1) */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);

    private OutputStream out;
    private volatile boolean testing;
    private volatile boolean dumping;
    private HttpServer http;

    public static void main(String[] args) throws Exception {
        SpeedModulePeer peer = new SpeedModulePeer();
        int next = args[0].equals("serial") ? 1 : args[0].equals("server") ? 2 : 3;
        if (args.length > next + 2) {
            peer.protocolClass = Byte.parseByte(args[next]);
            peer.version = Byte.parseByte(args[next + 1]);
            peer.deviceType = Byte.parseByte(args[next + 2]);
        }
        if (args.length > next + 3) {
            peer.region = args[next + 3];
        }
        if (args[0].equals("client")) {
            peer.connect(args[1], Integer.parseInt(args[2]));
        } else if (args[0].equals("server")) {
            try (ServerSocket server = new ServerSocket(Integer.parseInt(args[1]))) {
                while (true) {
                    Socket socket = server.accept();
                    peer.serve(socket.getInputStream(), socket.getOutputStream());
                }
            }
        } else {
            System.out.println(peer.serveSerial());
            Thread.currentThread().join(); // the link is served on a daemon thread
        }
    }

    /** Connects to the app's server and serves that link until it closes. */
    public void connect(String host, int port) throws IOException {
        try (Socket socket = new Socket(host, port)) {
            serve(socket.getInputStream(), socket.getOutputStream());
        }
    }

    /** Serves one link: announces itself, then answers each frame until the stream ends. */
    public void serve(InputStream in, OutputStream out) throws IOException {
        this.out = out;
        if (announce) {
            announceUntilAnswered();
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        // one byte, then what is there with it: a blocking read of a whole chunk would fail on a
        // Bluetooth pipe whose writer thread has ended (the app writes from threads that come and go)
        for (int first; (first = in.read()) != -1; ) {
            buffer.write(first);
            int n = in.read(chunk, 0, Math.min(in.available(), chunk.length));
            buffer.write(chunk, 0, Math.max(n, 0));
            byte[] data = buffer.toByteArray();
            int start = 0;
            for (int i = 0; i + 1 < data.length; i++) {
                if (data[i] == (byte) 0xEE && data[i + 1] == (byte) 0xFF) {
                    int head = start;
                    while (head < i && data[head] != (byte) 0xDD) {
                        head++;
                    }
                    byte[] frame = new byte[i + 2 - head];
                    System.arraycopy(data, head, frame, 0, frame.length);
                    start = i + 2;
                    if (frame.length >= 12 && checksumOk(frame)) {
                        byte[] payload = new byte[frame.length - 12];
                        System.arraycopy(frame, 8, payload, 0, payload.length);
                        handle(frame[7] & 0xFF, payload);
                    }
                }
            }
            buffer.reset();
            buffer.write(data, start, data.length - start);
        }
        testing = false;
        dumping = false;
    }

    /**
     * Serves a serial link on a new pseudo-terminal in raw mode and returns the path of its slave
     * side, which the app opens as its serial port. The link is served on a thread of its own.
     */
    public String serveSerial() throws IOException {
        final LibC c = Native.load("c", LibC.class);
        final int master = c.posix_openpt(2 | 0400); // O_RDWR | O_NOCTTY
        if (master < 0 || c.grantpt(master) != 0 || c.unlockpt(master) != 0) {
            throw new IOException("no pseudo-terminal");
        }
        String path = c.ptsname(master);
        int slave = c.open(path, 2 | 0400);
        Memory termios = new Memory(256);
        c.tcgetattr(slave, termios);
        c.cfmakeraw(termios);
        c.tcsetattr(slave, 0, termios);
        InputStream in = new InputStream() {
            @Override
            public int read() {
                byte[] one = new byte[1];
                return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                if (len == 0) {
                    return 0;
                }
                Memory m = new Memory(len);
                long n = c.read(master, m, len);
                if (n <= 0) {
                    return -1;
                }
                m.read(0, b, off, (int) n);
                return (int) n;
            }
        };
        OutputStream out = new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                Memory m = new Memory(len);
                m.write(0, b, off, len);
                c.write(master, m, len);
            }
        };
        Thread link = new Thread(() -> {
            try {
                serve(in, out);
            } catch (IOException e) {
                // link closed
            }
        });
        link.setDaemon(true);
        link.start();
        return path;
    }

    /** The C library calls that open and set up a pseudo-terminal. */
    public interface LibC extends Library {
        int posix_openpt(int flags);

        int grantpt(int fd);

        int unlockpt(int fd);

        String ptsname(int fd);

        int open(String path, int flags);

        int tcgetattr(int fd, Memory termios);

        void cfmakeraw(Memory termios);

        int tcsetattr(int fd, int when, Memory termios);

        long read(int fd, Memory buffer, long count);

        long write(int fd, Memory buffer, long count);
    }

    private void handle(int cmd, byte[] payload) throws IOException {
        synchronized (received) {
            received.add(cmd);
        }
        JsonObject param = param(payload);
        switch (cmd) {
            case 0xA9: // the phone asks who the module is
                sendAnnouncement();
                break;
            case 0xC1:
                if (param != null && param.has("time")) {
                    time = param.get("time").getAsString();
                }
                break;
            case 0x0E:
                if (param != null && param.has("meid")) {
                    meid = param.get("meid").getAsString();
                }
                break;
            case 0xA6:
                send(0xA6, new byte[] {(byte) applyNetConfig(param)});
                break;
            case 0x0C:
                startTest(param);
                break;
            case 0xA8:
                testing = false;
                send(0xA8, new byte[] {0});
                break;
            case 0x2E: // region and version are current: no upgrade
                send(0x2E, new byte[] {0});
                break;
            case 0xA5:
                sendPacked(param);
                break;
            case 0x0B: // AP box heartbeat
                send(0x0B, new byte[0]);
                break;
            case 0xB3:
                boolean joined = netConfig != null && "0xC4".equals(string(netConfig, "networkMode"));
                send(0xB3, new byte[] {0, (byte) (joined ? 1 : 0)});
                break;
            case 0xA1: // module power: 01 01 on, 01 02 off
                powered = payload.length > 1 && payload[1] == 1;
                send(0xA1, new byte[] {1, (byte) (powered ? 0x10 : 0x20)});
                break;
            case 0xED: // function register: no function bits
                send(0xED, new byte[9]);
                break;
            case 0xCC:
                apOpen = payload.length > 1 && payload[1] == 1;
                send(0xCC, new byte[] {1, (byte) (apOpen ? 0x10 : 0x20)});
                break;
            case 0x66:
                wifi6BoxOpen = payload.length > 1 && payload[1] == 1;
                send(0x66, new byte[] {1, (byte) (wifi6BoxOpen ? 0x10 : 0x20)});
                break;
            case 0xD1:
                ping(param);
                break;
            case 0xD3:
                sendJson(0xD3, "ifconfigData", "eth0 inet addr:" + string(netConfig, "staticIp")
                        + " Mask:" + string(netConfig, "staticMask") + " HWaddr " + mac, null);
                break;
            case 0xD4:
                sendJson(0xD4, "routeData", "default via " + string(netConfig, "staticGateway") + " dev eth0", null);
                break;
            case 0xD5:
                String target = string(param, "ipaddr");
                sendJson(0xD5, "tracertData", "1 " + target + " "
                        + (InetAddress.getByName(target).isReachable(1000) ? "reached" : "*"), "tracertStatus");
                break;
            case 0xF1:
                startDump();
                break;
            case 0xF4:
                dumping = false;
                send(0xF4, new byte[] {0});
                break;
            case 0xF2:
                listFiles(payload.length > 0 ? payload[0] : 0);
                break;
            case 0xF3:
                String name = string(param, "fileName");
                send(0xF3, new byte[] {(byte) (files.remove(name) != null ? 0 : 1)});
                break;
            case 0x50: // dial test start (JSON order: 16 started, 18 one runs already) or stop (01 02)
                boolean stop = param == null;
                int state = stop ? 0x20 : dialTask != null ? 18 : 16;
                dialTask = stop ? null : param.toString();
                send(0x50, new byte[] {1, (byte) state});
                break;
            default:
                break;
        }
    }

    /**
     * Announces itself and asks for the time and the IMEI, again each second until the phone sends
     * a frame: a phone that opens the link late, or drops what came before it listened, still
     * hears the module.
     */
    private void announceUntilAnswered() {
        Thread announcing = new Thread(() -> {
            try {
                do {
                    sendAnnouncement();
                    send(0xC1, new byte[0]);
                    send(0x0E, new byte[0]);
                    Thread.sleep(1000);
                } while (received.isEmpty());
            } catch (IOException | InterruptedException e) {
                // the link is closed
            }
        });
        announcing.setDaemon(true);
        announcing.start();
    }

    private void sendAnnouncement() throws IOException {
        JsonObject info = new JsonObject();
        info.addProperty("regionNo", region);
        info.addProperty("ver", softVersion);
        info.addProperty("mac", mac);
        info.addProperty("apSsid", "ST-" + mac.substring(mac.length() - 5).replace(":", ""));
        info.addProperty("apPassword", "12345678");
        info.addProperty("apSecurityPolicy", "WPA");
        info.addProperty("deviceType", String.valueOf(deviceType));
        sendParam(0xA9, info);
    }

    /**
     * 0x01 when applied; 0x11 for a PPPoE account without user or password, 0x13 for other bad
     * parameters (an unknown mode, a static address or mask that is no IPv4 address, an AP without
     * name).
     */
    private int applyNetConfig(JsonObject config) {
        String mode = string(config, "networkMode");
        int code = 0x01;
        if ("0xC3".equals(mode)) {
            code = string(config, "pppoeName").isEmpty() || string(config, "pppoePassword").isEmpty() ? 0x11 : 0x01;
        } else if ("0xC1".equals(mode)) {
            for (String key : new String[] {"staticIp", "staticMask", "staticGateway"}) {
                if (!string(config, key).matches("(\\d{1,3}\\.){3}\\d{1,3}")) {
                    code = 0x13;
                }
            }
            if (!string(config, "staticMask").matches("255\\.\\d+\\.\\d+\\.\\d+")) {
                code = 0x13;
            }
        } else if ("0xC4".equals(mode)) {
            code = string(config, "apEssid").isEmpty() ? 0x13 : 0x01;
        } else if (!"0xC2".equals(mode)) {
            code = 0x13;
        }
        if (code == 0x01) {
            netConfig = config;
        }
        return code;
    }

    /**
     * Downloads from and uploads to the local HTTP server for the order's "testtime" seconds
     * (default 5), half each way, and reports the measured speeds in bytes per second.
     */
    private void startTest(JsonObject order) throws IOException {
        final int seconds = order != null && order.has("testtime") ? order.get("testtime").getAsInt() : 5;
        final String address = startHttp();
        testing = true;
        measured = new long[4];
        downloaded = 0;
        started = TIME.format(new Date());
        stopped = "";
        new Thread(() -> {
            try {
                long[] down = measure(address, false, seconds * 500L);
                long[] up = measure(address, true, seconds * 500L);
                if (!testing) {
                    return;
                }
                String[] form = form();
                measured = new long[] {down[0], down[1], up[0], up[1]};
                stopped = TIME.format(new Date());
                report(Integer.parseInt(form[6]), new JsonObject());
                testing = false;
            } catch (IOException e) {
                testing = false;
            }
        }).start();
    }

    /** Returns {average, peak} in bytes per second; sends a running report each second. */
    private long[] measure(String address, boolean upload, long millis) throws IOException {
        long start = System.currentTimeMillis();
        long total = 0;
        long second = start;
        long inSecond = 0;
        long peak = 0;
        byte[] block = new byte[64 * 1024];
        while (testing && System.currentTimeMillis() - start < millis) {
            HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
            int n = 0;
            if (upload) {
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(block.length);
                try (OutputStream body = conn.getOutputStream()) {
                    body.write(block);
                }
                conn.getResponseCode();
                n = block.length;
            } else {
                try (InputStream body = conn.getInputStream()) {
                    int r;
                    while ((r = body.read(block)) != -1) {
                        n += r;
                    }
                }
            }
            conn.disconnect();
            downloaded += upload ? 0 : n;
            total += n;
            inSecond += n;
            long now = System.currentTimeMillis();
            if (now - second >= 1000) {
                long speed = inSecond * 1000 / (now - second);
                peak = Math.max(peak, speed);
                measured[upload ? 2 : 0] = total * 1000 / (now - start);
                measured[upload ? 3 : 1] = peak;
                JsonObject running = new JsonObject();
                running.addProperty("currentSpeedTestMethod", upload ? 2 : 1);
                running.addProperty(form()[1], speed);
                report(0, running);
                second = now;
                inSecond = 0;
            }
        }
        long elapsed = Math.max(1, System.currentTimeMillis() - start);
        long average = total * 1000 / elapsed;
        return new long[] {average, Math.max(peak, average)};
    }

    /** The form of this module's region. */
    private String[] form() {
        for (String[] form : FORMS) {
            if ((" " + form[0] + " ").contains(" " + region + " ")) {
                return form;
            }
        }
        return FORMS[0];
    }

    /** Adds the speeds so far under the form's keys, in its unit. */
    private void addSpeeds(String[] form, JsonObject result) {
        for (int i = 0; i < 4; i++) {
            if (form[2 + i] != null && form[7].equals("B/s")) {
                result.addProperty(form[2 + i], measured[i]);
            } else if (form[2 + i] != null) {
                result.addProperty(form[2 + i], String.format(Locale.ENGLISH, "%.2f",
                        measured[i] * 8 / (form[7].equals("Mbps") ? 1048576.0 : 1024.0)));
            }
        }
    }

    /**
     * The value of a further key of the form: the bandwidth, the percent of it that the download
     * average reached, the module's address and region, the K it downloaded, the test's start and
     * stop time; a platform key it has nothing for (record id, account, codes, descriptions) is
     * empty text.
     */
    private String value(String key) {
        switch (key) {
            case "downloadBandWidth":
                return String.valueOf(band);
            case "percent":
                return String.format(Locale.ENGLISH, "%.2f", measured[0] * 8 / 1048576.0 * 100 / band);
            case "ip":
                return netConfig != null && netConfig.has("staticIp") ? string(netConfig, "staticIp") : "127.0.0.1";
            case "region":
                return region;
            case "downloadFileSize":
                return String.valueOf(downloaded / 1024);
            case "startTime":
                return started;
            case "stopTime":
                return stopped;
            default:
                return "";
        }
    }

    /** Sends a test report: the final one, and each one of a form with further keys, with the speeds so far. */
    private void report(int state, JsonObject result) throws IOException {
        String[] form = form();
        if (state != 0 || form.length > 8) {
            addSpeeds(form, result);
        }
        if (form.length > 8) {
            for (String key : form[8].split(" ")) {
                result.addProperty(key, value(key));
            }
        }
        JsonObject param = new JsonObject();
        param.addProperty("testState", state);
        param.add("result", result);
        sendParam(0x0C, param);
    }

    /** Starts the local HTTP server once: GET answers 1 MB, POST reads the body. */
    private synchronized String startHttp() throws IOException {
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            final byte[] megabyte = new byte[1024 * 1024];
            http.createContext("/", exchange -> {
                byte[] answer = megabyte;
                if ("POST".equals(exchange.getRequestMethod())) {
                    exchange.getRequestBody().readAllBytes();
                    answer = new byte[0];
                }
                exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
                try (OutputStream body = exchange.getResponseBody()) {
                    body.write(answer);
                }
            });
            http.start();
        }
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /**
     * 0xA5: the answer of the "url" given (to a POST of the "postfields" on mode 1, else to a GET),
     * or else the request itself, in packets of 512 characters.
     */
    private void sendPacked(JsonObject request) throws IOException {
        String content = request == null ? "" : request.toString();
        String url = string(request, "url");
        if (!url.isEmpty()) {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if ("1".equals(string(request, "mode"))) {
                conn.setDoOutput(true);
                try (OutputStream body = conn.getOutputStream()) {
                    body.write(string(request, "postfields").getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream body = conn.getInputStream()) {
                content = new String(body.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        int total = Math.max(1, (content.length() + 511) / 512);
        for (int i = 0; i < total; i++) {
            JsonObject packet = new JsonObject();
            packet.addProperty("packTotal", total);
            packet.addProperty("packNo", i + 1);
            packet.addProperty("content", content.substring(i * 512, Math.min(content.length(), i * 512 + 512)));
            sendParam(0xA5, packet);
        }
    }

    private void ping(JsonObject order) throws IOException {
        String address = string(order, "pingAddress");
        int count = order != null && order.has("pingTime") ? order.get("pingTime").getAsInt() : 1;
        InetAddress target = InetAddress.getByName(address);
        for (int i = 1; i <= count; i++) {
            long start = System.currentTimeMillis();
            boolean reached = target.isReachable(1000);
            String line = reached ? "reply from " + address + ": seq=" + i + " time="
                    + (System.currentTimeMillis() - start) + "ms" : "request timed out";
            JsonObject result = new JsonObject();
            result.addProperty("pingStatus", i == count ? 1 : 0);
            result.addProperty("pingData", line);
            sendParam(0xD1, result);
        }
    }

    /** Packet capture: acknowledges, then a heartbeat (0xAD) every 2 s; each run keeps a file. */
    private void startDump() throws IOException {
        dumping = true;
        files.put("tcpdump" + (files.size() + 1) + ".pcap", 24);
        send(0xF1, new byte[] {0});
        new Thread(() -> {
            try {
                while (dumping) {
                    Thread.sleep(2000);
                    if (dumping) {
                        send(0xAD, new byte[] {1, 0});
                    }
                }
            } catch (InterruptedException | IOException e) {
                dumping = false;
            }
        }).start();
    }

    private void listFiles(int type) throws IOException {
        JsonArray data = new JsonArray();
        for (Map.Entry<String, Integer> file : files.entrySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("fileName", file.getKey());
            entry.addProperty("fileSize", file.getValue());
            data.add(entry);
        }
        JsonObject list = new JsonObject();
        list.addProperty("filetype", type);
        list.addProperty("filenumber", files.size());
        list.addProperty("availablesize", String.valueOf(1024 * 1024));
        list.add("data", data);
        sendParam(0xF2, list);
    }

    private void sendJson(int cmd, String key, String text, String statusKey) throws IOException {
        JsonObject result = new JsonObject();
        if (statusKey != null) {
            result.addProperty(statusKey, 1);
        }
        result.addProperty(key, text);
        sendParam(cmd, result);
    }

    private void sendParam(int cmd, JsonObject param) throws IOException {
        JsonObject body = new JsonObject();
        body.add("param", param);
        send(cmd, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    public synchronized void send(int cmd, byte[] payload) throws IOException {
        int length = payload.length + 12;
        byte[] frame = new byte[length];
        frame[0] = (byte) 0xDD;
        frame[1] = protocolClass;
        frame[2] = version;
        frame[3] = deviceType;
        frame[5] = (byte) (length >> 8);
        frame[6] = (byte) length;
        frame[7] = (byte) cmd;
        System.arraycopy(payload, 0, frame, 8, payload.length);
        int sum = checksum(frame, length - 4);
        frame[length - 4] = (byte) (sum >> 8);
        frame[length - 3] = (byte) sum;
        frame[length - 2] = (byte) 0xEE;
        frame[length - 1] = (byte) 0xFF;
        out.write(frame);
        out.flush();
    }

    /** The negated sum of the bytes before the checksum, mod 65535, low 16 bits. */
    private static int checksum(byte[] frame, int count) {
        long sum = 0;
        for (int i = 0; i < count; i++) {
            sum += frame[i] & 0xFF;
        }
        return (int) (-(sum % 65535)) & 0xFFFF;
    }

    private static boolean checksumOk(byte[] frame) {
        int sum = checksum(frame, frame.length - 4);
        return (frame[frame.length - 4] & 0xFF) == (sum >> 8) && (frame[frame.length - 3] & 0xFF) == (sum & 0xFF);
    }

    private static JsonObject param(byte[] payload) {
        try {
            JsonObject json = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
            return json.has("param") && json.get("param").isJsonObject() ? json.getAsJsonObject("param") : json;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String string(JsonObject json, String key) {
        return json != null && json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }
}
