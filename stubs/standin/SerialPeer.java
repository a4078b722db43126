package standin;

import app.device.system.DeviceFiles;

import com.sun.jna.Memory;
import com.sun.jna.Native;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * A device on one of the handheld's serial ports (multimeter, cable tester, telephone module): a
 * pseudo-terminal in raw mode whose slave side is linked at the port's path under the device root
 * (-Ddevice.root), so that the app's SerialPort opens it. The device answers on a thread of its own.
 *
 *   mvn -q compile exec:java -Dexec.mainClass=standin.SerialPeer -Dexec.args="dmm /dev/ttyHSL1" -Ddevice.root=DIR
 *   (dmm: MultimeterPeer, cable: CableTesterPeer, phone: TelephonePeer)
 */
public abstract class SerialPeer {

    protected OutputStream out;

    public static void main(String[] args) throws Exception {
        SerialPeer peer = args[0].equals("dmm") ? new MultimeterPeer()
                : args[0].equals("cable") ? new CableTesterPeer() : new TelephonePeer();
        System.out.println(args[1] + " -> " + peer.attach(args[1]));
        Thread.currentThread().join();
    }

    /** Serves one link: reads the handheld's requests and answers them until the stream ends. */
    protected abstract void serve(InputStream in) throws IOException;

    /**
     * Opens a pseudo-terminal, links it at the handheld's serial port path under the device root and
     * serves it; returns the pseudo-terminal's path.
     */
    public String attach(String devicePath) throws IOException {
        if (DeviceFiles.root().isEmpty()) {
            throw new IllegalStateException("no device root (-Ddevice.root)");
        }
        final SpeedModulePeer.LibC c = Native.load("c", SpeedModulePeer.LibC.class);
        final int master = c.posix_openpt(2 | 0400); // O_RDWR | O_NOCTTY
        if (master < 0 || c.grantpt(master) != 0 || c.unlockpt(master) != 0) {
            throw new IOException("no pseudo-terminal");
        }
        String pty = c.ptsname(master);
        int slave = c.open(pty, 2 | 0400);
        Memory termios = new Memory(256);
        c.tcgetattr(slave, termios);
        c.cfmakeraw(termios);
        c.tcsetattr(slave, 0, termios);
        Path link = Paths.get(DeviceFiles.path(devicePath));
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, Paths.get(pty));
        final InputStream in = new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] b = new byte[1];
                return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                Memory m = new Memory(len);
                long n = c.read(master, m, len);
                if (n <= 0) {
                    return -1;
                }
                m.read(0, b, off, (int) n);
                return (int) n;
            }
        };
        out = new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public synchronized void write(byte[] b, int off, int len) {
                Memory m = new Memory(len);
                m.write(0, b, off, len);
                c.write(master, m, len);
            }
        };
        Thread reader = new Thread(() -> {
            try {
                serve(in);
            } catch (IOException e) {
                // link closed
            }
        });
        reader.setDaemon(true);
        reader.start();
        return pty;
    }

    /** Reads up to and including the first byte equal to start, then count more bytes; null at the end of the stream. */
    protected static byte[] readFrame(InputStream in, int start, int count) throws IOException {
        int b;
        while ((b = in.read()) != start) {
            if (b < 0) {
                return null;
            }
        }
        byte[] frame = new byte[count + 1];
        frame[0] = (byte) start;
        for (int i = 1; i <= count; i++) {
            if ((b = in.read()) < 0) {
                return null;
            }
            frame[i] = (byte) b;
        }
        return frame;
    }
}
