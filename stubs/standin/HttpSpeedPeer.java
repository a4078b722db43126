package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the servers of the PDA self speed test (pdaself): the regions' speed-test servers,
 * their test platforms and report platforms, and the vendor's device-info server. One local HTTP
 * server: a GET that no platform answers is a download and gets an endless stream of bytes at
 * {@link #rate} bytes a second, a POST that no platform answers is an upload whose body is read
 * and dropped. The platform requests of the testers are answered with what their parsers read:
 * test addresses on this server, the account and bandwidth it keeps, and grades worked out from
 * the samples a report carries; every report is kept in {@link #reports}, also the results that
 * 四川移动's speed module posts. The device-info request answers the region and operator registered
 * for the device's MEID.
 *
 *   mvn -q compile exec:java -Dexec.mainClass=standin.HttpSpeedPeer -Dexec.args="8080 2097152"
 *
 * (port, bytes a second per download) and point the app at it as the README's address table says.
 */
public class HttpSpeedPeer {

    public int rate = 2 * 1024 * 1024;
    public String account = "pda-test";
    /** contracted bandwidth, Mbps */
    public int band = 100;
    public final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    /** 四川电信's work orders: task id → broadband account */
    public final Map<String, String> workOrders = Collections.synchronizedMap(new LinkedHashMap<>());
    /** downloads and uploads being served now */
    public final AtomicInteger transfers = new AtomicInteger();
    /** MEID → {region, operator} */
    public final Map<String, String[]> devices = Collections.synchronizedMap(new LinkedHashMap<>());

    private final AtomicInteger ids = new AtomicInteger(1000);
    private ServerSocket server;
    private final ExecutorService threads = Executors.newCachedThreadPool();

    public static void main(String[] args) throws IOException {
        HttpSpeedPeer peer = new HttpSpeedPeer();
        if (args.length > 1) {
            peer.rate = Integer.parseInt(args[1]);
        }
        peer.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("HTTP speed stand-in on " + peer.origin());
    }

    public HttpSpeedPeer start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        threads.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    threads.execute(() -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return this;
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // closed
        }
        threads.shutdownNow();
    }

    /** One request a connection (answers say "Connection: close"); request targets are taken as sent. */
    private void serve(Socket socket) {
        try (Socket open = socket) {
            handle(new Exchange(open));
        } catch (IOException | RuntimeException e) {
            // the client went away (a download or upload ends that way)
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    public String origin() {
        return "http://127.0.0.1:" + port();
    }

    private void handle(Exchange exchange) throws IOException {
        String path = exchange.path.replaceAll("/+$", "");
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = form(exchange.rawQuery);
        String host = origin();
        JsonObject answer = new JsonObject();
        JsonObject data = new JsonObject();
        switch (name) {
            case "getServerIps.php": // SpeedTestTask2
                answer.addProperty("serverIpDown", "127.0.0.1");
                answer.addProperty("account", account);
                answer.addProperty("city", "广州");
                answer.addProperty("localIp", exchange.remote);
                answer.addProperty("bandwidthDown", "" + band);
                answer.addProperty("bandwidthUp", "" + band / 2);
                break;
            case "returnPDAAddr.do": // ServerReporter
                answer.addProperty("result", 0);
                data.addProperty("statu_code", 0);
                data.addProperty("speedtest_id", "" + ids.incrementAndGet());
                data.addProperty("speedtest_url", host + "/download");
                answer.add("data", data);
                break;
            case "testUrl": // SpeedTestTask3
            case "authentication": // PlatformSpeedTester
            case "rate": // ContractRateTask
                answer.addProperty("code", "1");
                answer.addProperty("download", "download");
                answer.addProperty("speed", band + "M");
                answer.addProperty("identify", "" + ids.incrementAndGet());
                answer.addProperty("name", account);
                answer.addProperty("starttime", "" + System.currentTimeMillis() / 1000);
                if (name.equals("testUrl")) {
                    answer.addProperty("ip", "127.0.0.1");
                    answer.addProperty("port", "" + port());
                }
                break;
            case "cityjson": // SpeedTestTask
                send(exchange, "var returnCitySN = {\"cip\": \"" + exchange.remote
                        + "\", \"cid\": \"500000\", \"cname\": \"重庆市\"};");
                return;
            case "dispatch":
                answer.addProperty("code", 200);
                answer.addProperty("data", "重庆|重庆|移动");
                break;
            case "getIpInfo":
                answer.addProperty("code", 200);
                data.addProperty("account", account);
                data.addProperty("downBandWidth", band);
                data.addProperty("upBandWidth", band / 2);
                answer.add("data", data);
                break;
            case "beginTest":
                answer.addProperty("code", 200);
                data.addProperty("ip", "127.0.0.1:" + port());
                data.addProperty("taskId", "" + ids.incrementAndGet());
                answer.add("data", data);
                break;
            case "pushTsNodes.action": // PlatformSpeedTest
                answer.addProperty("status", "1");
                data.addProperty("nodeSession", "" + ids.incrementAndGet());
                JsonObject node = new JsonObject();
                node.addProperty("serverName", "node1");
                node.addProperty("serverIp", "127.0.0.1");
                node.addProperty("serverUrl", host + "/probe");
                JsonArray nodes = new JsonArray();
                nodes.add(node);
                data.add("serverInfos", nodes);
                answer.add("data", data);
                break;
            case "pushServerQuality.action":
            case "getDownIndexParam.action":
                answer.addProperty("status", "1");
                data.addProperty("downSession", "" + ids.incrementAndGet());
                data.addProperty("downAddress", host + "/download");
                data.addProperty("downTime", 10);
                data.addProperty("thredNum", 2);
                data.addProperty("ignoreTime", 1);
                answer.add("data", data);
                break;
            case "pushDownResult.action":
                String body = exchange.body();
                reports.add(path + " " + body);
                answer.addProperty("status", "1");
                answer.add("data", grade(JsonParser.parseString(form(body).get("jsonParam")).getAsJsonObject()));
                break;
            case "ScGetUrl": // SichuanTelecomSpeedTest: the work order's account against the one measuring
            case "ScGetUrl.do":
                String task = query.getOrDefault("TaskInfoID", query.get("TaskInfoId"));
                String ordered = workOrders.get(task);
                String check = ordered == null ? "5" : ordered.equals(account) ? "0" : "1";
                send(exchange, "<result><querycode>0</querycode><desc>" + task + "|" + account + "|"
                        + (ordered == null ? "" : ordered) + "|port1|port1|" + check + "</desc><url>" + host
                        + "/download|" + host + "/download</url><ipAdress>127.0.0.1</ipAdress></result>");
                return;
            case "ScGetSpeedTestResult":
            case "ScGetSpeedTestResult.do":
                reports.add(path + "?" + exchange.rawQuery);
                // samples in kbit/s; the value answered in KB/s, graded 0 (very good) to -4 against the band
                long kbps = average(query.get("Sample"));
                double share = kbps / 1024.0 / band;
                int evaluate = share >= 0.9 ? 0 : share >= 0.7 ? -1 : share >= 0.5 ? -2 : share >= 0.3 ? -3 : -4;
                send(exchange, "<result><querycode>0</querycode><value>" + kbps / 8 + "</value><evaluate>" + evaluate
                        + "</evaluate></result>");
                return;
            case "getReferencePointData": // WebSpeedTask
                answer.addProperty("errorCode", 0);
                answer.addProperty("totalCount", 1);
                JsonObject agent = new JsonObject();
                agent.addProperty("downloadurl", host + "/download");
                agent.addProperty("uploadurl", host + "/upload");
                agent.addProperty("clientLocation", "广州");
                JsonArray agents = new JsonArray();
                agents.add(agent);
                answer.add("referenceAgents", agents);
                break;
            case "reportWebTestResultData":
                reports.add(path + " " + exchange.body());
                answer.addProperty("errorCode", 0);
                JsonObject serial = new JsonObject();
                serial.addProperty("serialNo", "" + ids.incrementAndGet());
                JsonArray items = new JsonArray();
                items.add(serial);
                answer.add("items", items);
                break;
            case "main.in": // SpeedTestTask2's report
            case "acceptPDASpeedResult.do": // ServerReporter's report
            case "reportUrl": // SpeedTestTask3's report
            case "insert": // ContractRateTask's and PlatformSpeedTester's reports
            case "saveSpeedTestData.do": // ResultReporter's (四川移动), which the module posts
                reports.add(path + "?" + exchange.rawQuery + " " + exchange.body());
                answer.addProperty("result", 0);
                answer.addProperty("code", "1");
                break;
            case "speedtest_persist.php": // SpeedTestController2's report: an empty answer is its success
                reports.add(path + "?" + exchange.rawQuery);
                send(exchange, "");
                return;
            case "meid.do": // PdaDeviceTool
                Map<String, String> ask = form(exchange.body());
                JsonArray rows = new JsonArray();
                String[] device = devices.get(ask.get("meid"));
                if ("getDeviceInfo".equals(ask.get("method")) && device != null) {
                    JsonObject row = new JsonObject();
                    row.addProperty("region_name", device[0]);
                    row.addProperty("operator_name", device[1]);
                    rows.add(row);
                }
                answer.add("rows", rows);
                answer.addProperty("total", rows.size());
                break;
            case "ip": // the public address lookup
                send(exchange, exchange.remote);
                return;
            case "probe":
                send(exchange, "ok");
                return;
            default:
                if ("POST".equals(exchange.method)) {
                    upload(exchange);
                } else {
                    download(exchange);
                }
                return;
        }
        send(exchange, answer.toString());
    }

    /** PlatformSpeedTest's grade: the last running average and the extremes of the samples, in KB/s. */
    private JsonObject grade(JsonObject request) {
        JsonArray samples = request.getAsJsonArray("downResults");
        long avg = 0;
        long max = 0;
        long min = Long.MAX_VALUE;
        for (int i = 0; i < samples.size(); i++) {
            JsonObject sample = samples.get(i).getAsJsonObject();
            avg = sample.get("avgDownRate").getAsLong();
            max = Math.max(max, sample.get("maxRate").getAsLong());
            min = Math.min(min, sample.get("minRate").getAsLong());
        }
        JsonObject data = new JsonObject();
        data.addProperty("bdAccount", account);
        data.addProperty("dbCode", band + "M");
        data.addProperty("avgDownRate", "" + avg / 1024);
        data.addProperty("maxRate", "" + max / 1024);
        data.addProperty("minRate", "" + (samples.size() == 0 ? 0 : min / 1024));
        data.addProperty("reachState", avg * 8 >= band * 1024L * 1024 * 9 / 10 ? "1" : "2");
        return data;
    }

    /** average of "k1|k2|...|" */
    private static long average(String samples) {
        long sum = 0;
        int count = 0;
        for (String sample : (samples == null ? "" : samples).split("\\|")) {
            if (!sample.trim().isEmpty()) {
                sum += Long.parseLong(sample.trim());
                count++;
            }
        }
        return count == 0 ? 0 : sum / count;
    }

    private void download(Exchange exchange) throws IOException {
        exchange.head(-1);
        byte[] block = new byte[64 * 1024];
        long start = System.currentTimeMillis();
        transfers.incrementAndGet();
        try {
            for (long sent = block.length; ; sent += block.length) {
                exchange.out.write(block);
                pace(start, sent);
            }
        } finally {
            transfers.decrementAndGet();
        }
    }

    /** reads and drops the body at the same rate */
    private void upload(Exchange exchange) throws IOException {
        byte[] block = new byte[64 * 1024];
        long start = System.currentTimeMillis();
        long received = 0;
        transfers.incrementAndGet();
        try {
            for (int n; received < exchange.length && (n = exchange.in.read(block, 0,
                    (int) Math.min(block.length, exchange.length - received))) >= 0; ) {
                received += n;
                pace(start, received);
            }
        } finally {
            transfers.decrementAndGet();
        }
        send(exchange, "");
    }

    private void pace(long start, long bytes) throws IOException {
        long wait = start + bytes * 1000 / rate - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
    }

    private static void send(Exchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.head(bytes.length);
        exchange.out.write(bytes);
        exchange.out.flush();
    }

    /** A request as it came (request line, headers) and the way to answer it. */
    private static final class Exchange {
        final String method;
        final String path;
        final String rawQuery;
        final String remote;
        final long length;
        final InputStream in;
        final OutputStream out;

        Exchange(Socket socket) throws IOException {
            in = new BufferedInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            remote = socket.getInetAddress().getHostAddress();
            String[] request = line().split(" ");
            method = request[0];
            String target = request[1];
            int question = target.indexOf('?');
            path = question < 0 ? target : target.substring(0, question);
            rawQuery = question < 0 ? null : target.substring(question + 1);
            long size = 0;
            for (String header = line(); !header.isEmpty(); header = line()) {
                if (header.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                    size = Long.parseLong(header.substring(15).trim());
                }
            }
            length = size;
        }

        private String line() throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b = in.read(); b != '\n'; b = in.read()) {
                if (b < 0) {
                    throw new IOException("closed");
                }
                if (b != '\r') {
                    bytes.write(b);
                }
            }
            return bytes.toString(StandardCharsets.UTF_8);
        }

        String body() throws IOException {
            return new String(in.readNBytes((int) length), StandardCharsets.UTF_8);
        }

        /** the status line and headers; a length of -1 streams until the connection closes */
        void head(long contentLength) throws IOException {
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\n"
                    + (contentLength < 0 ? "" : "Content-Length: " + contentLength + "\r\n")
                    + "Connection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }
}
