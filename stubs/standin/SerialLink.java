package standin;

import com.sun.jna.Memory;
import com.sun.jna.Native;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The serial line of a device stand-in: a pseudo-terminal in raw mode whose slave side is linked at the
 * device path that the app opens (under -Ddevice.root), with the master side's streams for the peer.
 */
final class SerialLink {
    final InputStream in;
    final OutputStream out;

    SerialLink(String devicePath) throws IOException {
        final SpeedModulePeer.LibC c = Native.load("c", SpeedModulePeer.LibC.class);
        final int master = c.posix_openpt(2 | 0400); // O_RDWR | O_NOCTTY
        if (master < 0 || c.grantpt(master) != 0 || c.unlockpt(master) != 0) {
            throw new IOException("no pseudo-terminal");
        }
        String slavePath = c.ptsname(master);
        int slave = c.open(slavePath, 2 | 0400);
        Memory termios = new Memory(256);
        c.tcgetattr(slave, termios);
        c.cfmakeraw(termios);
        c.tcsetattr(slave, 0, termios);
        Path link = Paths.get(devicePath);
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, Paths.get(slavePath));
        in = new InputStream() {
            @Override
            public int read() {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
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
    }

    static void daemon(String name, Runnable loop) {
        Thread thread = new Thread(loop, name);
        thread.setDaemon(true);
        thread.start();
    }
}
