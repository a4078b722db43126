package standin;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

/**
 * Stand-in for the speed module's board (a Banana Pi at 192.168.2.201): its SSH and FTP servers, served by
 * Apache MINA SSHD and Apache FtpServer on this machine, on a folder that stands for the board's file system.
 * SSH (root, the code's password) opens a shell as a terminal shows it: each line sent is echoed and run by
 * this machine's sh in the folder, with its unquoted absolute paths put under the folder, then a prompt
 * follows; "shutdown" halts the board (halted). FTP (ftpuser) is jailed in /bpi-data/senter, as on the
 * board. layOut() writes a board as shipped: the speed program, its autorun script and an fstab that mounts
 * the data partition.
 *
 *   mvn -q compile exec:java -Dexec.mainClass=standin.ModuleBoardPeer -Dexec.args="DIR 2222 2121"
 *
 * (folder, SSH port, FTP port) and point the app at it as the README's address table says.
 */
public class ModuleBoardPeer {

    public static final String SSH_PASSWORD = "<ssh-password>";
    public static final String FTP_PASSWORD = "<ftp-password>";
    private static final String PROMPT = "root@bpi-m2:~# ";

    public final File root;
    public int sshPort;
    public int ftpPort;
    public volatile boolean halted;
    private SshServer ssh;
    private FtpServer ftp;

    public ModuleBoardPeer(File root) {
        this.root = root;
    }

    public static void main(String[] args) throws Exception {
        ModuleBoardPeer board = new ModuleBoardPeer(new File(args[0]));
        if (!new File(board.root, "bpi-data").exists()) {
            board.layOut();
        }
        board.start(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
        System.out.println("module board on " + board.root + ": SSH " + board.sshPort + ", FTP " + board.ftpPort);
        Thread.currentThread().join();
    }

    public void layOut() throws IOException {
        write("bpi-data/senter/senterspeed/senterspeed.sh", "#!/bin/sh\ncd /bpi-data/senter/senterspeed\n./senterspeed\n");
        write("bpi-data/senter/senterspeed/senterspeed", "speed program 1.0\n");
        write("etc/fstab", "/dev/mmcblk0p2 / ext4 defaults,noatime 0 1\n/dev/mmcblk0p7 /bpi-data ext4 defaults 0 2\n");
        write("var/lib/bananapi/bpi-autorun.d/S82-senterspeed.sh", "#!/bin/sh\n#\n# S82-senterspeed: starts the speed program at boot\n#\n"
                + "PATH=/sbin:/bin:/usr/sbin:/usr/bin\nexport PATH\nsh /bpi-data/senter/senterspeed/senterspeed.sh &\n");
    }

    private void write(String name, String text) throws IOException {
        Path file = new File(root, name).toPath();
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    public void start(int sshPort, int ftpPort) throws IOException, FtpException {
        ssh = SshServer.setUpDefaultServer();
        ssh.setHost("127.0.0.1");
        ssh.setPort(sshPort);
        ssh.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        ssh.setPasswordAuthenticator((user, password, session) -> "root".equals(user) && SSH_PASSWORD.equals(password));
        ssh.setShellFactory(channel -> new Shell());
        ssh.start();
        this.sshPort = ssh.getPort();

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(ftpPort);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("ftpuser");
        user.setPassword(FTP_PASSWORD);
        user.setHomeDirectory(new File(root, "bpi-data/senter").getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        ftp = factory.createServer();
        ftp.start();
        this.ftpPort = factory.getListener("default").getPort();
    }

    public void stop() throws IOException {
        if (ftp != null) {
            ftp.stop();
        }
        if (ssh != null) {
            ssh.stop(true);
        }
    }

    /** A board path put under the folder; single-quoted text stays as it is. */
    String onBoard(String line) {
        StringBuilder out = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (c == '/' && !quoted && (i == 0 || Character.isWhitespace(line.charAt(i - 1)))) {
                out.append(root.getAbsolutePath());
            }
            out.append(c);
        }
        return out.toString();
    }

    /** The root shell of an SSH session. */
    private class Shell implements Command, Runnable {
        private InputStream in;
        private OutputStream out;
        private ExitCallback exit;
        private Thread thread;

        @Override
        public void setInputStream(InputStream in) {
            this.in = in;
        }

        @Override
        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        @Override
        public void setErrorStream(OutputStream err) {
        }

        @Override
        public void setExitCallback(ExitCallback callback) {
            this.exit = callback;
        }

        @Override
        public void start(ChannelSession channel, Environment env) {
            thread = new Thread(this, "board shell");
            thread.setDaemon(true);
            thread.start();
        }

        @Override
        public void destroy(ChannelSession channel) {
            thread.interrupt();
        }

        @Override
        public void run() {
            int status = 0;
            try {
                BufferedReader lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = lines.readLine()) != null) {
                    line = line.trim();
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    reply.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
                    if (line.startsWith("shutdown")) {
                        halted = true;
                        out.write(reply.toByteArray());
                        out.flush();
                        break;
                    }
                    if (!line.isEmpty()) {
                        Process process = new ProcessBuilder("sh", "-c", onBoard(line))
                                .directory(root).redirectErrorStream(true).start();
                        process.getInputStream().transferTo(reply);
                        process.waitFor();
                    }
                    reply.write(PROMPT.getBytes(StandardCharsets.UTF_8));
                    out.write(reply.toByteArray());
                    out.flush();
                }
            } catch (IOException | InterruptedException e) {
                status = 1;
            }
            exit.onExit(status);
        }
    }
}
