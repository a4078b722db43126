package standin;

import android.net.LocalSocketAddress;

import app.device.system.DeviceFiles;
import app.gather.GatherStub;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the native side of Android's local sockets (android.net.LocalSocket, LocalServerSocket), which
 * Robolectric does not have: each socket is a Unix-domain socket of this machine, and a socket name (an abstract name
 * on a handheld) is a socket file named after it. The app's own servers listen in a directory of this sandbox (one
 * handheld: other test runs on the machine and a later device root do not see them); a name the app does not serve
 * here is looked up in /dev/socket under the handheld stand-in's device root (-Ddevice.root). The usage statistics
 * service (the app's GatherStub) is up as on a handheld. Registered for all tests in robolectric.properties.
 */
@Implements(className = "android.net.LocalSocketImpl", isInAndroidSdk = false)
public class ShadowLocalSocketImpl {
    private SocketChannel channel;
    private ServerSocketChannel server;
    private Path path;

    private static final String STATISTICS = "com.ralvivan.lc.services.FunctionStatistic";
    private static Path sockets;

    /** Where this sandbox's servers listen. */
    private static synchronized Path served(LocalSocketAddress address) throws IOException {
        if (sockets == null) {
            sockets = Files.createTempDirectory("localsockets");
            sockets.toFile().deleteOnExit();
        }
        return sockets.resolve(address.getName());
    }

    private static Path path(LocalSocketAddress address) throws IOException {
        Path served = served(address);
        if (Files.exists(served) || DeviceFiles.root().isEmpty()) {
            return served;
        }
        return Paths.get(DeviceFiles.path("/dev/socket/" + address.getName())); // the handheld stand-in's
    }

    @Implementation
    protected void create(int sockType) {
    }

    @Implementation
    protected void connect(LocalSocketAddress address, int timeout) throws IOException {
        if (address.getName().equals(STATISTICS) && !Files.exists(path(address))) {
            // the usage statistics service runs on every handheld: without it GatherProxy retries each minute, a
            // minute that takes no time on Robolectric's clock, so it would spin and push the clock on for all
            GatherStub.getInstance(null);
        }
        channel = SocketChannel.open(UnixDomainSocketAddress.of(path(address)));
    }

    @Implementation
    protected void bind(LocalSocketAddress address) throws IOException {
        path = served(address);
        if (Files.exists(path) && isLive(path)) {
            throw new IOException("Address already in use: " + address.getName()); // the name is held
        }
        Files.deleteIfExists(path); // left by an earlier run
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(path));
        path.toFile().deleteOnExit(); // before its directory
    }

    private static boolean isLive(Path path) {
        boolean interrupted = Thread.interrupted(); // a bind is not interruptible: the probe must not see it
        try (SocketChannel probe = SocketChannel.open(UnixDomainSocketAddress.of(path))) {
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Implementation
    protected void listen(int backlog) {
    }

    @Implementation
    protected void accept(@ClassName("android.net.LocalSocketImpl") Object accepted) throws IOException {
        ShadowLocalSocketImpl shadow = Shadow.extract(accepted);
        shadow.channel = server.accept();
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        final SocketChannel ch = open();
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return len == 0 ? 0 : ch.read(ByteBuffer.wrap(b, off, len));
            }
        };
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        final SocketChannel ch = open();
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
                while (buffer.hasRemaining()) {
                    ch.write(buffer);
                }
            }
        };
    }

    private SocketChannel open() throws IOException {
        if (channel == null) {
            throw new IOException("socket not connected");
        }
        return channel;
    }

    @Implementation
    protected void setOption(int optID, Object value) { // timeouts and buffer sizes are not applied
    }

    @Implementation
    protected int available() {
        return 0;
    }

    @Implementation
    protected void shutdownInput() throws IOException {
        open().shutdownInput();
    }

    @Implementation
    protected void shutdownOutput() throws IOException {
        open().shutdownOutput();
    }

    @Implementation
    protected void close() throws IOException {
        if (channel != null) {
            channel.close();
        }
        if (server != null) {
            server.close();
            Files.deleteIfExists(path);
        }
    }
}
