/*
 * Logs in to a modem over Telnet, identifies its vendor from the login banner, and then sends
 * commands and returns the text read up to the shell prompt. connect must run first: it opens the
 * streams, reads the login and password requests, and sets the prompt that sendCommand waits for.
 * Every read goes through readUntil, which gathers chunks until a pattern appears or the stream
 * fails.
 */
package app.modem.dsl;

import org.apache.commons.net.telnet.TelnetClient;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;

public class TelnetModemConnector {
    private static final String TAG = "CONNECTOR";
    private static final String ROOT_PROMPT = ">";
    private static final String USER_PROMPT = "$";
    private static final int TIMEOUT_MS = 5000;
    private static final int DEFAULT_PORT = 23;

    private String host;
    private String port;
    private String username;
    private String password;
    private String vendor = null;
    private InputStream input;
    private PrintStream output;
    private TelnetClient connection = new TelnetClient();
    /**
     * Static, so every connector shares it: the last banner recognized by any instance sets the
     * prompt that all instances wait for. It starts as null.
     */
    private static String prompt;

    // 缓冲区
    private final int bufferSize = 1024;
    /**
     * Each read takes at most 1024 bytes; longer replies arrive over several reads and are joined
     * in readUntil.
     */
    private byte[] buffer = new byte[bufferSize];

    // Constructor
    public TelnetModemConnector(String ip, String userName, String psd) {
        this.host = ip;
        this.port = String.valueOf(DEFAULT_PORT);
        this.username = userName;
        this.password = psd;
    }

    public TelnetModemConnector(String ip, String port, String userName, String psd) {
        this.host = ip;
        this.port = port;
        this.username = userName;
        this.password = psd;
    }

    /**
     * Order matters: "BCM963381" contains "BCM96338", so checking the shorter name first would
     * report "Broadcom" for that banner. If nothing matches, vendor and prompt keep their earlier
     * values.
     */
    private String detectVendor(String loginMessage) {
        if (loginMessage.contains("BCM963268") || loginMessage.contains("BCM963381")) {
            vendor = "Broadcom_VD";
            prompt = ROOT_PROMPT;
        } else if (loginMessage.contains("BCM963136")) {
            vendor = "Broadcom_VD_35B";
            prompt = ROOT_PROMPT;
        } else if (loginMessage.contains("BCM963138")) {
            vendor = "Broadcom_VD_Gfast";
            prompt = ROOT_PROMPT;
        } else if (loginMessage.contains("Conexant")) {
            vendor = "Conexant";
            prompt = USER_PROMPT;
        } else if (loginMessage.contains("BCM96338")) {
            vendor = "Broadcom";
            prompt = ROOT_PROMPT;
        }
        return vendor;
    }

    /**
     * Matches against all the text gathered so far, so a pattern split across two reads is still
     * found. Returns null when the stream ends, when a read returns nothing, or on any exception.
     */
    private String readUntil(String pattern) {
        try {
            StringBuffer sb = new StringBuffer();
            int i = -1;
            do {
                i = input.read(buffer);

                if (i > 0) {
                    String currentMessage = new String(Arrays.copyOf(buffer, i));
                    sb.append(currentMessage);
                    if (sb.toString().contains(pattern)) {
                        return sb.toString();
                    }
                } else {
                    return null;
                }
            } while (i >= 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void write(String value) {
        try {
            output.println(value);
            output.flush();
            XdslLog.logInfo(TAG, "Write:" + value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Send the commands to the Modem and reqd the outputs from the Modem
    public String sendCommand(String value) {
        try {
            write(value);
              String msg =  readUntil(prompt);
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 链接
    public boolean connect() {
        // Both timeouts are set before connect; the default timeout is applied to the socket when
        // it opens.
        connection.setDefaultTimeout(TIMEOUT_MS);
        connection.setConnectTimeout(TIMEOUT_MS);
        try {
            // A non-numeric port makes Integer.parseInt throw, so connect returns false.
            connection.connect(host, Integer.parseInt(port));
            input = connection.getInputStream();
            output = new PrintStream(connection.getOutputStream());
            String msgFromModem = readUntil("ogin:");
            // If no login text arrives, readUntil returns null, detectVendor throws, and connect
            // returns false. The reply to the password is not checked, so true means only that the
            // login lines were sent.
            detectVendor(msgFromModem);
            write(username);
            msgFromModem = readUntil("assword:");
            write(password);
            msgFromModem = readUntil(prompt);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void disconnect() {
        try {
            connection.disconnect();
            XdslLog.logInfo(TAG, "Disconnect---finish");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getVendor() {
        return vendor;
    }

    public boolean isConnected() {
        return connection.isConnected();
    }

    public boolean isReady() {
        return connection.isAvailable();
    }
}
