package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ONU module (a device, not rebuilt here). A telnet CLI peer on 127.0.0.1 that
 * shows the prompt of the ONU family it is started as ("/ # " TypeA, " > " TypeB, "# " TypeC and
 * TypeCSmart) and answers that family's shell commands from values it keeps, so that a later read
 * returns what was set. A reboot drops the link for a moment and then listens again. The same
 * shell answers over the Bluetooth box frames (power, telnet login, remote command, device info,
 * keep-alive) through {@link #serveFrames}. Each family's commands live in OnuShell + the family
 * letter (OnuShellA, OnuShellB, OnuShellC, OnuShellCSmart).
 *
 * mvn -q compile exec:java -Dexec.mainClass=standin.OnuPeer -Dexec.args="TypeC 2323"
 */
public final class OnuPeer implements Closeable {

    /**
     * One family's shell: its prompt, its commands and the values they keep.
     */
    public abstract static class Shell {
        /** Node tables ("tcapi" nodes for TypeC; the other families keep their values here too). */
        protected final Map<String, Map<String, String>> nodes = new LinkedHashMap<>();
        final String prompt;
        boolean rebooting;

        protected Shell(String prompt) {
            this.prompt = prompt;
        }

        /** Output of one command (lines end in CRLF), its words unquoted as a shell does. */
        protected abstract String run(List<String> words);

        /** Runs after the reboot that {@link #reboot} asked for. */
        protected void boot() {
        }

        protected final void reboot() {
            rebooting = true;
        }

        protected final Map<String, String> node(String name) {
            return nodes.computeIfAbsent(name, k -> new LinkedHashMap<>());
        }

        protected final String get(String node, String key) {
            String value = node(node).get(key);
            return value == null ? "" : value;
        }

        protected final void put(String node, String... keysAndValues) {
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                node(node).put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }

        protected static String lines(String... lines) {
            StringBuilder out = new StringBuilder();
            for (String line : lines) {
                out.append(line).append("\r\n");
            }
            return out.toString();
        }
    }

    public static Shell shellOf(String family) {
        try {
            return (Shell) Class.forName("standin.OnuShell" + family.replace("Type", ""))
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no ONU family " + family, e);
        }
    }

    private final Shell shell;
    private final long rebootMillis;
    private final List<Closeable> links = new CopyOnWriteArrayList<>();
    private volatile ServerSocket server;
    private volatile boolean closed;
    private boolean poweredOn;
    private boolean loggedIn;

    public OnuPeer(Shell shell, long rebootMillis) {
        this.shell = shell;
        this.rebootMillis = rebootMillis;
    }

    public Shell shell() {
        return shell;
    }

    /** Listens for telnet on 127.0.0.1 (port 0: any free port) and returns the port. */
    public int listen(int port) throws IOException {
        ServerSocket current = new ServerSocket();
        current.setReuseAddress(true);
        current.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        server = current;
        Thread accept = new Thread(() -> {
            while (!current.isClosed()) {
                try {
                    Socket socket = current.accept();
                    links.add(socket);
                    new Thread(() -> serveTelnet(socket), "onu-telnet").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "onu-accept");
        accept.setDaemon(true);
        accept.start();
        return current.getLocalPort();
    }

    /** Runs each line and gives its output followed by the prompt; a reboot follows the answer. */
    synchronized String answer(String lines) {
        StringBuilder out = new StringBuilder();
        // a box frame may carry several lines (set, commit, save): the shell runs each
        for (String line : lines.split("\r?\n")) {
            List<String> words = words(line);
            out.append(words.isEmpty() ? "" : shell.run(words)).append(shell.prompt);
        }
        return out.toString();
    }

    private void serveTelnet(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            out.write(shell.prompt.getBytes(StandardCharsets.UTF_8));
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int last = -1;
            for (int b = in.read(); b >= 0; last = b, b = in.read()) {
                if (b == 0xFF) {
                    skipOption(in);
                } else if (b == '\n' && last == '\r' || b == 0) {
                    // the LF or NUL after a CR ends nothing more
                } else if (b == '\r' || b == '\n') {
                    out.write(answer(line.toString("UTF-8")).getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    line.reset();
                    rebootIfAsked();
                } else {
                    line.write(b);
                }
            }
        } catch (IOException e) {
            // the link was dropped
        } finally {
            links.remove(socket);
        }
    }

    /** Telnet option negotiation from the client: read and ignored. */
    private static void skipOption(InputStream in) throws IOException {
        int command = in.read();
        if (command >= 0xFB && command <= 0xFE) {
            in.read();
        } else if (command == 0xFA) {
            for (int b = in.read(), last = 0; b >= 0 && !(last == 0xFF && b == 0xF0); last = b, b = in.read()) {
                // sub-negotiation runs to IAC SE
            }
        }
    }

    private void rebootIfAsked() {
        if (!shell.rebooting) {
            return;
        }
        shell.rebooting = false;
        loggedIn = false;
        int port = server == null ? -1 : server.getLocalPort();
        try {
            if (server != null) {
                server.close();
            }
            for (Closeable link : links) {
                link.close();
            }
            Thread.sleep(rebootMillis);
            synchronized (this) {
                shell.boot();
            }
            if (port >= 0 && !closed) {
                listen(port);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("ONU stand-in could not come back", e);
        }
    }

    /**
     * Serves the Bluetooth box frames (device.power.box.protocol.BoxCommand) read from in and
     * answered on out, until in ends. The ONU's telnet inside the box answers only after the
     * login frame and while the box powers the ONU.
     */
    public void serveFrames(InputStream in, OutputStream out) {
        Thread thread = new Thread(() -> {
            try {
                for (byte[] frame = readFrame(in); frame != null; frame = readFrame(in)) {
                    byte[] reply = frameReply(frame[7] & 0xFF, java.util.Arrays.copyOfRange(frame, 8, frame.length - 4));
                    if (reply != null) {
                        out.write(frame(frame[7], reply));
                        out.flush();
                    }
                    rebootIfAsked();
                }
            } catch (IOException e) {
                // the link was dropped
            }
        }, "onu-box");
        thread.setDaemon(true);
        thread.start();
    }

    private synchronized byte[] frameReply(int command, byte[] body) {
        switch (command) {
            case 0xA2:
            case 0xEA:
                poweredOn = body.length > 0 && body[0] == 1;
                loggedIn &= poweredOn;
                return new byte[]{body.length > 0 ? body[0] : 0, (byte) (poweredOn ? 0x10 : 0x20)};
            case 0xAD:
                return new byte[]{1, 0};
            case 0xA9:
                return ("{\"regionNo\":\"1\",\"ver\":\"1.0\",\"mac\":\"00:0E:C6:00:00:01\","
                        + "\"apSsid\":\"ST116\",\"apPassword\":\"12345678\","
                        + "\"apSecurityPolicy\":\"WPA2\",\"firmwareSystemVersion\":\"1.0.0\",\"firmwareMarker\":\"ONU\"}")
                        .getBytes(StandardCharsets.UTF_8);
            case 0xB9:
                boolean login = body.length > 0 && body[0] == 1;
                loggedIn = login && poweredOn;
                return new byte[]{(byte) (login ? (loggedIn ? 0x10 : 0) : 0x20)};
            case 0xC9:
                if (!loggedIn) {
                    return null;
                }
                return answer(new String(body, StandardCharsets.UTF_8).trim()).getBytes(StandardCharsets.UTF_8);
            case 0xCC:
                return new byte[]{body.length > 0 ? body[0] : 0, (byte) (body.length > 0 && body[0] == 1 ? 0x10 : 0x20)};
            case 0xBA:
                return new byte[]{0x10};
            default:
                return null;
        }
    }

    private static byte[] readFrame(InputStream in) throws IOException {
        try {
            // a pipe's reader otherwise sleeps up to a second before it sees an unflushed write
            while (in.available() == 0) {
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            return null;
        }
        int b;
        do {
            b = in.read();
        } while (b >= 0 && b != 0xDD);
        byte[] head = new byte[7];
        if (b < 0 || in.readNBytes(head, 0, 7) < 7) {
            return null;
        }
        int length = ((head[4] & 0xFF) << 8) | (head[5] & 0xFF);
        byte[] frame = new byte[length];
        frame[0] = (byte) 0xDD;
        System.arraycopy(head, 0, frame, 1, 7);
        return in.readNBytes(frame, 8, length - 8) < length - 8 ? null : frame;
    }

    /** Head DD 02 01 03 00, length (2 bytes), command, body, checksum (2 bytes), EE FF. */
    static byte[] frame(byte command, byte[] body) {
        int length = 12 + body.length;
        byte[] frame = new byte[length];
        byte[] head = {(byte) 0xDD, 2, 1, 3, 0, (byte) (length >> 8), (byte) length, command};
        System.arraycopy(head, 0, frame, 0, 8);
        System.arraycopy(body, 0, frame, 8, body.length);
        int sum = 0;
        for (int i = 0; i < length - 4; i++) {
            sum += frame[i] & 0xFF;
        }
        int checksum = -(sum % 65535);
        frame[length - 4] = (byte) (checksum >> 8);
        frame[length - 3] = (byte) checksum;
        frame[length - 2] = (byte) 0xEE;
        frame[length - 1] = (byte) 0xFF;
        return frame;
    }

    /** Splits a command line into words: blanks separate, '...' and "..." quote. */
    static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        char quote = 0;
        boolean escaped = false;
        for (char c : line.toCharArray()) {
            if (escaped) {
                word.append(c);
                escaped = false;
            } else if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    word.append(c);
                }
            } else if (c == '\'' || c == '"' || c == '\\') {
                quote = c == '\\' ? 0 : c;
                escaped = c == '\\';
                word = word == null ? new StringBuilder() : word;
            } else if (Character.isWhitespace(c)) {
                if (word != null) {
                    words.add(word.toString());
                    word = null;
                }
            } else {
                word = word == null ? new StringBuilder() : word;
                word.append(c);
            }
        }
        if (word != null) {
            words.add(word.toString());
        }
        return words;
    }

    @Override
    public void close() throws IOException {
        closed = true;
        if (server != null) {
            server.close();
        }
        for (Closeable link : links) {
            link.close();
        }
    }

    public static void main(String[] args) throws Exception {
        String family = args.length > 0 ? args[0] : "TypeC";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 2323;
        OnuPeer peer = new OnuPeer(shellOf(family), args.length > 2 ? Long.parseLong(args[2]) : 3000);
        System.out.println("ONU stand-in " + family + " on 127.0.0.1:" + peer.listen(port));
        Thread.currentThread().join();
    }
}
