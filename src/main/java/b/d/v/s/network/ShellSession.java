/*
 * Base for sessions that talk to a device shell through an Apache Commons Net TelnetClient, with
 * idle reporting. reconnect creates the client once, connects, binds the streams, starts the
 * keep-alive thread and calls super.connect; reset reverses this. Writes append a line separator,
 * and reads collect receiveQueue bytes as text until a pattern appears. lastActivityTime is shared
 * with the keep-alive thread, which calls notifySessionIdle once a full idle timeout passes with
 * no reads or writes.
 */
package b.d.v.s.network;

import app.transport.BaseConnection;
import app.transport.ExtendedConnection;

import com.ralvivan.support.util.Endpoints;
import com.ralvivan.support.util.SenterLog;

import org.apache.commons.net.telnet.EchoOptionHandler;
import org.apache.commons.net.telnet.InvalidTelnetOptionException;
import org.apache.commons.net.telnet.SuppressGAOptionHandler;
import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.TerminalTypeOptionHandler;
import org.apache.commons.net.telnet.WindowSizeOptionHandler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * 自带保活的数据通道
 */
abstract class ShellSession extends BaseConnection implements ExtendedConnection {

    private static String TAG = "b.d.v.s.g.a";

    /**
     * Created lazily by reconnect and kept across later reconnects.
     */
    private TelnetClient sshClient;

    /**
     * Gates starting the thread in reconnect, stopping it in reset, and the thread's own loop; set
     * through setEnabled.
     */
    private boolean keepAliveEnabled = true; // 用于增加保活
    /**
     * Default 20 s; setTimeout can only replace it with values of at least 20 s.
     */
    private long idleTimeoutMillis = 20 * 1000;
    /**
     * Written by reads, writes and reconnect, and by the keep-alive thread after each idle report.
     */
    private long lastActivityTime = 0;

    private KeepAliveThread keepAliveThread;

    // 收到数据时继续读取，只在没有数据时检查超时
    private void readUntil(StringBuilder buffer, long deadline, String... patterns) throws InterruptedException {
        // deadline is a duration from start, checked only after a 500 ms poll comes back empty, so
        // steady data without a pattern keeps the read going past it. Patterns are matched against
        // all text so far, so one split across chunks is still found; with no patterns, it returns
        // only after a quiet poll past the deadline.
        long start = System.currentTimeMillis();
        while (true) {
            final byte[] bytes = receiveQueue.poll(500, TimeUnit.MILLISECONDS);
            if (bytes != null) {
                buffer.append(new String(bytes));
                final String text = buffer.toString();
                for (String patten : patterns) {
                    if (text.contains(patten)) {
                        return;
                    }
                }
                continue;
            }
            if (System.currentTimeMillis() - start >= deadline) {
                break;
            }
        }
    }

    private TelnetClient createShell() {
        // Connect timeout 5 s, VT100 terminal type, 256x1024 window, 128 KiB receive and 64 KiB
        // send buffers. Any option error is reported and gives null.
        TelnetClient shell = new TelnetClient();
        shell.setConnectTimeout(5000);
        TerminalTypeOptionHandler terminalType = new TerminalTypeOptionHandler("VT100",
                false, false, true, false);
        WindowSizeOptionHandler terminalMode = new WindowSizeOptionHandler(256, 1024, false,
                false, true, false);
        EchoOptionHandler x11Forwarding = new EchoOptionHandler(
                true, true, true, false);
        SuppressGAOptionHandler agentForwarding = new SuppressGAOptionHandler(
                true, true, true, true);
        try {
            shell.setReceiveBufferSize(128 * 1024);
            shell.setSendBufferSize(64 * 1024);
            shell.addOptionHandler(terminalType);
            shell.addOptionHandler(terminalMode);
            shell.addOptionHandler(x11Forwarding);
            shell.addOptionHandler(agentForwarding);
        } catch (InvalidTelnetOptionException e) {
            SenterLog.info(TAG, "建立链接失败", e);
            notifyError(e);
            return null;
        } catch (IOException e) {
            SenterLog.info(TAG, "建立链接失败", e);
            notifyError(e);
            return null;
        }
        return shell;
    }

    @Override
    public final String readUntilMarker(long timeout, String... terminatePatterns)
            throws IOException, InterruptedException {
        if (isDisconnected) {
            throw new IOException();
        }
        StringBuilder builder = new StringBuilder();
        readUntil(builder, timeout, terminatePatterns);
        // Counts as activity even when the read ended by timeout with nothing.
        lastActivityTime = System.currentTimeMillis();
        String response = builder.toString();
        SenterLog.info(TAG, "收到命令-->" + response);
        return response;
    }

    @Override
    public final void writeString(String string) throws IOException {
        SenterLog.info(TAG, "发送命令-->" + string);

        // Old queued output is dropped, so the next read sees only the reply to this command.
        clearQueue();
        // isConnected is the subclass's link check, so a write is refused once that link is down.
        if (isConnected()) {
            string = string + System.getProperty("line.separator");
            outputStream.write(string.getBytes());
            outputStream.flush();
            lastActivityTime = System.currentTimeMillis();

            notifyMessageSent(string);
        } else {
            throw new IOException("no connection");
        }
    }

    @Override
    public void setTimeout(TimeUnit unit, long timeout) {
        long time = unit.toMillis(timeout);
        // For example, 10 s is ignored and the old value kept, while 30 s sets 30000 ms.
        if (time < 20 * 1000) { // 至少20秒。
            return;
        }
        this.idleTimeoutMillis = time;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.keepAliveEnabled = enabled;
    }

    @Override
    public final boolean isOpen() {
        // Reports the telnet client state, not the subclass link check.
        return sshClient != null && sshClient.isConnected() && sshClient.isAvailable();
    }

    @Override
    public final synchronized void reset() {
        // The flag ends the loop and the interrupt breaks its sleep, so the thread stops at once.
        if (keepAliveEnabled && keepAliveThread != null) {
            keepAliveThread.shutdown();
            keepAliveThread.interrupt();
            keepAliveThread = null;
        }

        // The base connection is closed before the telnet client.
        super.disconnect();

        if (sshClient != null && sshClient.isConnected()) {
            try {
                sshClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void reconnect() throws IOException {
        // Created once, so notifySessionCreated fires only on the first reconnect.
        if (sshClient == null) {
            sshClient = createShell();
            notifySessionCreated();
        }

        // Host and port come from Endpoints, with 23, the standard telnet port, as the default.
        sshClient.connect(Endpoints.host("192.168.2.1"), Endpoints.port("192.168.2.1", 23));
        // Zero turns off the socket read timeout, so blocking reads wait indefinitely.
        sshClient.setSoTimeout(0 * 1000);

        inputStream = sshClient.getInputStream();
        outputStream = sshClient.getOutputStream();

        // Restarts the idle clock, so no idle report follows right away.
        lastActivityTime = System.currentTimeMillis();
        if (keepAliveEnabled && keepAliveThread == null) {
            keepAliveThread = new KeepAliveThread();
            keepAliveThread.start();
        }

        super.connect();
        // Reported only after the streams are bound and the base connect has run.
        notifySessionOpened();
    }

    @Override
    public void openStream() throws IOException {

    }

    /**
     * Checks every 2 s. With a 20 s timeout and last activity at 0, a check at 20 s does not fire
     * but one at 22 s does, and the reset clock delays the next report to about 44 s.
     */
    private class KeepAliveThread extends Thread {

        boolean running = true;

        public void shutdown() {
            this.running = false;
        }

        @Override
        public void interrupt() {
            super.interrupt();
        }

        @Override
        public void run() {
            SenterLog.warn(TAG, "开始检查空闲状态");
            while (keepAliveEnabled && !isInterrupted() && this.running) {
                long time = System.currentTimeMillis();
                if (time - lastActivityTime > idleTimeoutMillis) {
                    notifySessionIdle();
                    lastActivityTime = time;
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    break;
                }
            }
            SenterLog.warn(TAG, "结束检查空闲状态");
        }
    }
}
