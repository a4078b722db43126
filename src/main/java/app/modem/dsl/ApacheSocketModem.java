/*
 * Runs modem shell commands over a Telnet session from Apache Commons Net. connect opens the
 * client and types the login lines, execute writes one command and gathers the reply into a shared
 * byte buffer, and disconnect closes and clears the streams and client. execute resets length and
 * drainInput appends after it, so both share one buffer and count under the instance lock. Until
 * connect has set the streams, execute returns an empty list.
 */
package app.modem.dsl;

import android.os.SystemClock;

import com.ralvivan.support.util.Endpoints;

import org.apache.commons.net.telnet.TelnetClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

class ApacheSocketModem extends ModemDriver {
    private static final String TAG = "ModemSocketWithApache";

    TelnetClient connection = new TelnetClient();

    PrintStream writer;
    InputStream reader;
    /**
     * Reply store of 1 MiB taken from the inherited bufferSize; every read stops one byte short of
     * its end.
     */
    byte[] buffer = new byte[bufferSize];
    int length = 0;

    private static ApacheSocketModem instance = null;

    public static ApacheSocketModem getInstance() {
        if (instance == null) {
            instance = new ApacheSocketModem();
        }
        return instance;
    }

    @Override
    public synchronized List<String> execute(String cmd, int wait) throws IOException, InterruptedException {
        if (connection == null || reader == null || writer == null) {
            XdslLog.logWarn(TAG, "ModemSocketWithApache::interactive " + "client=null");
            return new ArrayList<>();
        }
        XdslLog.logVerbose(TAG, "ModemSocketWithApache::interactive");
        writer.println(cmd);
        XdslLog.logInfo(TAG, cmd);
        writer.flush();
        // Sleeps at least 50 ms before reading; e.g. a wait of 0 or 20 becomes 50.
        wait = Math.max(50, wait);
        for (int i = 0; i < buffer.length; i++)
            buffer[i] = 0;
        SystemClock.sleep(wait);
        length = 0;
        // Blocks until the modem sends data. End of stream raises IOException, and a reply
        // totalling under 2 bytes yields an empty list.
        int bytesRead = reader.read(buffer, 0, buffer.length - 1);
        if (bytesRead > 0) length += bytesRead;
        else if (bytesRead < 0) throw new IOException();
        try {
            drainInput();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        List<String> lines = new ArrayList<>();
        if (length > 1) {

             // length + 1 stays in bounds because length never passes buffer.length - 1; that
             // extra byte is a zero left by the clearing loop.
             String details = new String(buffer, 0, length + 1);

            // wait for the prompt or a password request, at most 120 rounds
            int index = 0;
            // Polls in 50 ms steps until a '>' prompt or a password request appears, or until 120
            // rounds pass, which is at least 6 seconds of sleep.
            while((details.lastIndexOf(">") < 0) && (index < 120) && !(details.contains("assword:"))) {
                index++;
                Thread.sleep(50L);
                try {
                    drainInput();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                XdslLog.logInfo("打", "本次收到的最后一个字符为>的索引：" + index + "   " + details.lastIndexOf(">"));
                details = new String(buffer, 0, length + 1);
            }
            if ((details.contains("Could not run command due to lock failure"))) return lines;
            // Splits on runs of carriage returns and line feeds, so blank lines vanish; '|' is
            // also in the class and splits lines as well.
            String[] toks = details.split("[\r|\n]+");

            for (int i = 0; i < toks.length; i++) lines.add(toks[i]);
        }

        return lines;
    }

    @Override
    public synchronized boolean connect() throws InterruptedException {
        // A live session is closed, then the method pauses one second; after disconnect,
        // connection is null and this step is skipped.
        if (connection != null) {
            if (connection.isAvailable() && connection.isConnected()) {
                try {
                    connection.disconnect();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            SystemClock.sleep(1000);
        }
        try {
            connection = new TelnetClient();
            connection.setReceiveBufferSize(bufferSize);
            connection.setConnectTimeout(20*1000);

            connection.connect(Endpoints.host(DEFAULT_HOST), Endpoints.port(DEFAULT_HOST, DEFAULT_PORT));
        } catch (SocketException s) {
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        writer = new PrintStream(connection.getOutputStream());
        reader = connection.getInputStream();
        // User and password are sent with fixed 2-second pauses and no prompt is read, so true
        // only means the socket opened.
        writer.println(DEFAULT_USER);
        writer.flush();
        Thread.sleep(2000);
        writer.println(DEFAULT_PASSWORD);
        writer.flush();
        Thread.sleep(2000);

        return true;
    }


    @Override
    public synchronized void disconnect() {
        if (writer != null) {
            try {
                writer.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            writer = null;
        }

        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            reader = null;
        }

        // Every resource ends up null, so execute returns an empty list until connect runs again.
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            connection = null;
        }
    }


    public synchronized void drainInput() throws IOException, InterruptedException {
        // Appends bytes already pending after length. Stops when none are available or when only
        // the reserved last byte is left.
        while (length < buffer.length - 1 && reader.available() > 0) {
            length += reader.read(buffer, length, buffer.length - length - 1);
            Thread.sleep(10L);
        }
    }
}
