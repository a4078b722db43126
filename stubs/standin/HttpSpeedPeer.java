package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the servers of the PDA self speed test (pdaself): the regions' speed-test servers,
 * their test platforms and report platforms, and the vendor's device-info server. One local HTTP
 * server: a GET that no platform answers is a download and gets an endless stream of bytes at
 * {@link #rate} bytes a second, a POST that no platform answers is an upload whose body is read
 * and dropped. The platform requests of the testers are answered with what their parsers read:
 * test addresses on this server, the account and bandwidth it keeps, and grades worked out from
 * the samples a report carries; every report is kept in {@link #reports}. The device-info request
 * answers the region and operator registered for the device's MEID.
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
    /** MEID → {region, operator} */
    public final Map<String, String[]> devices = Collections.synchronizedMap(new LinkedHashMap<>());

    private final AtomicInteger ids = new AtomicInteger(1000);
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        HttpSpeedPeer peer = new HttpSpeedPeer();
        if (args.length > 1) {
            peer.rate = Integer.parseInt(args[1]);
        }
        peer.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("HTTP speed stand-in on " + peer.origin());
    }

    public HttpSpeedPeer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (IOException | RuntimeException e) {
                // the client went away (a download or upload ends that way)
            } finally {
                exchange.close();
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String origin() {
        return "http://127.0.0.1:" + port();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String host = origin();
        JsonObject answer = new JsonObject();
        JsonObject data = new JsonObject();
        switch (name) {
            case "getServerIps.php": // SpeedTestTask2
                answer.addProperty("serverIpDown", "127.0.0.1");
                answer.addProperty("account", account);
                answer.addProperty("city", "广州");
                answer.addProperty("localIp", exchange.getRemoteAddress().getAddress().getHostAddress());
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
                send(exchange, "var returnCitySN = {\"cip\": \"" + exchange.getRemoteAddress().getAddress().getHostAddress()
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
                data.addProperty("downTime", 3);
                data.addProperty("thredNum", 2);
                data.addProperty("ignoreTime", 1);
                answer.add("data", data);
                break;
            case "pushDownResult.action":
                String body = read(exchange.getRequestBody());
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
                reports.add(path + "?" + exchange.getRequestURI().getRawQuery());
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
                reports.add(path + " " + read(exchange.getRequestBody()));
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
                reports.add(path + "?" + exchange.getRequestURI().getRawQuery() + " " + read(exchange.getRequestBody()));
                answer.addProperty("result", 0);
                answer.addProperty("code", "1");
                break;
            case "result": // SpeedTestController2's report: an empty answer is its success
                reports.add(path + "?" + exchange.getRequestURI().getRawQuery());
                send(exchange, "");
                return;
            case "meid.do": // PdaDeviceTool
                Map<String, String> ask = form(read(exchange.getRequestBody()));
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
                send(exchange, exchange.getRemoteAddress().getAddress().getHostAddress());
                return;
            case "probe":
                send(exchange, "ok");
                return;
            default:
                if ("POST".equals(exchange.getRequestMethod())) {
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

    private void download(HttpExchange exchange) throws IOException {
        exchange.sendResponseHeaders(200, 0);
        byte[] block = new byte[64 * 1024];
        OutputStream out = exchange.getResponseBody();
        long start = System.currentTimeMillis();
        for (long sent = block.length; ; sent += block.length) {
            out.write(block);
            pace(start, sent);
        }
    }

    /** reads and drops the body at the same rate */
    private void upload(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        byte[] block = new byte[64 * 1024];
        long start = System.currentTimeMillis();
        long received = 0;
        for (int n; (n = in.read(block)) >= 0; ) {
            received += n;
            pace(start, received);
        }
        exchange.sendResponseHeaders(200, -1);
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

    private static void send(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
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
