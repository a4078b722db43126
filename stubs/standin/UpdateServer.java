package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the update server (update.example:8080): answers the apps' and modules' update asks
 * (POST SenterMarket/meid.action, method getST113Config) and serves the files it names (GET files/NAME).
 * The releases are the files of one folder, listed in its release.properties by ask type and software
 * marker: dslapk.Giga327.version / .info / .files for the app (one apk), dslejz.Giga327.version / .files for
 * the module firmware (several files). A marker with no release gets {"result":"fail"} (app) or an empty
 * answer (firmware); every ask's form is kept in asks.
 *
 *   mvn -q compile exec:java -Dexec.mainClass=standin.UpdateServer -Dexec.args="8080 DIR"
 *
 * and point the app at it as the README's address table says.
 */
public class UpdateServer {

    public final File folder;
    public final List<Map<String, String>> asks = Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;

    public UpdateServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        UpdateServer server = new UpdateServer(new File(args[1]));
        System.out.println("update server on port " + server.start(Integer.parseInt(args[0])) + ", releases in " + server.folder);
    }

    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/SenterMarket/meid.action", this::ask);
        http.createContext("/files/", this::file);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void ask(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        asks.add(form);
        Properties releases = new Properties();
        File list = new File(folder, "release.properties");
        if (list.isFile()) {
            try (InputStream in = new FileInputStream(list)) {
                releases.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        String key = form.get("region113_type") + "." + form.get("software_marker") + ".";
        String version = releases.getProperty(key + "version");
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
        String answer;
        if (!"getST113Config".equals(form.get("method"))) {
            answer = "error";
        } else if ("dslapk".equals(form.get("region113_type"))) {
            JsonObject reply = new JsonObject();
            reply.addProperty("result", version == null ? "fail" : "success");
            if (version != null) {
                String name = releases.getProperty(key + "files");
                JsonObject data = new JsonObject();
                data.addProperty("versionName", version);
                data.addProperty("updateInfo", releases.getProperty(key + "info", "null"));
                data.addProperty("fileSize", String.valueOf(new File(folder, name).length()));
                data.addProperty("downloadUrl", base + name);
                reply.add("data", data);
            }
            answer = reply.toString();
        } else if (version == null) {
            answer = "";
        } else {
            JsonArray files = new JsonArray();
            for (String name : releases.getProperty(key + "files", "").split(",")) {
                JsonObject file = new JsonObject();
                file.addProperty("name", name.trim());
                file.addProperty("url", base + name.trim());
                files.add(file);
            }
            JsonObject region113 = new JsonObject();
            region113.add("filelist", files);
            JsonObject reply = new JsonObject();
            reply.addProperty("version", version);
            reply.add("region113_json", region113);
            answer = reply.toString();
        }
        send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath().substring("/files/".length()));
        if (!file.isFile() || !file.getParentFile().equals(folder)) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
