/*
 * Wraps a client TCP socket so text can be written and read through character streams built once
 * in the constructor over the socket's own byte streams. Each send method writes through a
 * PrintWriter and flushes at once. Reads fill a caller-sized CharBuffer in one reader call and
 * turn only the filled part into a String. closeStreams tears down the reader, writer, raw streams
 * and socket together.
 */
package app.modem.dsl;

import com.ralvivan.support.util.SenterLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.CharBuffer;

class CommandSocket extends Socket {

    private static final String TAG = "MySocket";
    private BufferedReader reader;
    private OutputStream output;
    private InputStream input;
    private PrintWriter writer;


    public CommandSocket(String host, int port) throws IOException {
        super(host, port);
        output = this.getOutputStream();
        input = this.getInputStream();
        // Autoflush covers only println, so the print-based writes below still flush by hand;
        // without that, a single character would wait in the BufferedWriter.
        writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(output)),true);
        reader = new BufferedReader(new InputStreamReader(input));
    }

    public CommandSocket(String host, int port, InetAddress address, int localhostPort) throws IOException {

        super(host, port, address, localhostPort);

        output = this.getOutputStream();
        input = this.getInputStream();
        writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(output)),true);
        reader = new BufferedReader(new InputStreamReader(input));

    }


    /**
     * Allocates maxSize chars (ModemSocket passes 1048576) and returns at most that many
     * characters from one read.
     */
    public String readString(int maxSize) throws IOException {
        CharBuffer buffer = CharBuffer.allocate(maxSize);
        if (buffer == null) {
            return null;
        }
        buffer = readBuffer(buffer);
        if (buffer == null) {
            return null;
        }
        // only the characters actually read, not the unfilled rest of the buffer
        return new String(buffer.array(), 0, buffer.position());
    }

    public synchronized CharBuffer readBuffer(CharBuffer buff) throws IOException {

        // The count returned by read is not kept; the buffer's position alone records how many
        // characters arrived.
        reader.read(buff);
        return buff;

    }

    public void writeChar(char ch) {
        writer.print(ch);
        writer.flush();
    }

    public void sendLine(String message) {

        this.writer.println(message);
        this.writer.flush();
        SenterLog.info(TAG, message);
    }

    /**
     * The message is written as is, with no line separator added.
     */
    public void sendRaw(String message) {
        this.writer.print(message);
        this.writer.flush();
        SenterLog.info(TAG, message);
    }


    /**
     * An IOException at any step ends the sequence there and is only logged, so the closes after
     * it do not run.
     */
    public void closeStreams() {
        try {
            this.reader.close();
            this.writer.close();
            this.output.close();
            this.input.close();
            close();

        } catch (IOException e) {
            SenterLog.debug(TAG, "close socket failed");
        }
    }
}
