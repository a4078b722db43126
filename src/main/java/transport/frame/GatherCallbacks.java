package transport.frame;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Byte links over local sockets (abstract namespace) that LcProtocol frames: a client, and a server that numbers each
 * connection it accepts. One thread per connection hands its bytes on as they arrive.
 */
public final class GatherCallbacks {
    private GatherCallbacks() {
    }

    /**
     * Reads one connection until its stream ends (onEnd(null)) or fails.
     */
    private abstract static class ReadThread extends Thread {
        private final InputStream in;

        ReadThread(String name, InputStream in) {
            super(name);
            this.in = in;
            setDaemon(true);
        }

        abstract void onData(byte[] data);

        abstract void onEnd(IOException failure);

        @Override
        public void run() {
            byte[] buffer = new byte[4096];
            try {
                int n;
                while ((n = in.read(buffer)) >= 0) {
                    if (n > 0) {
                        onData(Arrays.copyOf(buffer, n));
                    }
                }
                onEnd(null);
            } catch (IOException e) {
                onEnd(e);
            }
        }
    }

    private static void closeQuietly(LocalSocket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    public static final class ClientCallbacks {
        public interface ClientListener {
            void onError(Exception e);

            void onData(byte[] data);
        }

        private final String address;
        private final ClientListener listener;
        private LocalSocket socket;
        private volatile boolean busy;
        private volatile boolean closed;

        public ClientCallbacks(String address, ClientListener listener) {
            this.address = address;
            this.listener = listener;
        }

        public synchronized boolean isOpen() {
            return socket != null;
        }

        public synchronized void open() throws IOException {
            if (closed) {
                throw new IOException("closed");
            }
            if (socket != null) {
                return;
            }
            final LocalSocket s = new LocalSocket();
            try {
                s.connect(new LocalSocketAddress(address));
            } catch (IOException e) {
                closeQuietly(s);
                throw e;
            }
            socket = s;
            new ReadThread("lc-client " + address, s.getInputStream()) {
                @Override
                void onData(byte[] data) {
                    listener.onData(data);
                }

                @Override
                void onEnd(IOException failure) {
                    synchronized (ClientCallbacks.this) {
                        if (socket == s) {
                            closeQuietly(s);
                            socket = null;
                        }
                    }
                    if (!closed) {
                        listener.onError(failure != null ? failure : new IOException("end of stream"));
                    }
                }
            }.start();
        }

        public void send(byte[] data) throws IOException {
            LocalSocket s;
            synchronized (this) {
                s = socket;
            }
            if (s == null) {
                throw new IOException("not open");
            }
            busy = true;
            try {
                OutputStream out = s.getOutputStream();
                out.write(data);
                out.flush();
            } finally {
                busy = false;
            }
        }

        public boolean isBusy() {
            return busy;
        }

        public boolean isClosed() {
            return closed;
        }

        public synchronized void close() {
            closed = true;
            if (socket != null) {
                closeQuietly(socket);
                socket = null;
            }
        }
    }

    public static final class ServerCallbacks {
        public interface ServerListener {
            void onOpened(int handler);

            void onError(Exception e);

            void onData(int handler, byte[] data);

            void onClosed(int handler);
        }

        /**
         * The output of each open connection, by its number; null for a number that is not open.
         */
        public final class Outputs {
            public OutputStream getOutput(int handler) throws IOException {
                LocalSocket s;
                synchronized (ServerCallbacks.this) {
                    s = connections.get(handler);
                }
                return s == null ? null : s.getOutputStream();
            }
        }

        public final Outputs outputs = new Outputs();
        private final String address;
        private final int maxClients;
        private final ServerListener listener;
        private final Map<Integer, LocalSocket> connections = new HashMap<>();
        private LocalServerSocket server;
        private Thread acceptThread;
        private int lastHandler;

        public ServerCallbacks(String address, int maxClients, ServerListener listener) {
            this.address = address;
            this.maxClients = maxClients;
            this.listener = listener;
        }

        public synchronized int[] getChannels() {
            int[] channels = new int[connections.size()];
            int i = 0;
            for (int handler : connections.keySet()) {
                channels[i++] = handler;
            }
            return channels;
        }

        /**
         * Returns the new connection's number, or -1 when maxClients are open.
         */
        private synchronized int add(LocalSocket client) {
            if (connections.size() >= maxClients) {
                return -1;
            }
            connections.put(++lastHandler, client);
            return lastHandler;
        }

        private synchronized boolean remove(int handler) {
            return connections.remove(handler) != null;
        }

        public synchronized void start() throws IOException {
            if (server != null) {
                return;
            }
            final LocalServerSocket s = new LocalServerSocket(address);
            server = s;
            acceptThread = new Thread("lc-server " + address) {
                @Override
                public void run() {
                    while (true) {
                        final LocalSocket client;
                        try {
                            client = s.accept();
                        } catch (IOException e) {
                            if (isOpen()) {
                                listener.onError(e);
                            }
                            return;
                        }
                        final int handler = add(client);
                        if (handler < 0) {
                            closeQuietly(client);
                            continue;
                        }
                        listener.onOpened(handler);
                        try {
                            new ReadThread("lc-server " + address + " #" + handler, client.getInputStream()) {
                                @Override
                                void onData(byte[] data) {
                                    listener.onData(handler, data);
                                }

                                @Override
                                void onEnd(IOException failure) {
                                    if (remove(handler)) {
                                        closeQuietly(client);
                                        if (failure != null) {
                                            listener.onError(failure);
                                        }
                                        listener.onClosed(handler);
                                    }
                                }
                            }.start();
                        } catch (IOException e) {
                            remove(handler);
                            closeQuietly(client);
                            listener.onError(e);
                            listener.onClosed(handler);
                        }
                    }
                }
            };
            acceptThread.setDaemon(true);
            acceptThread.start();
        }

        public synchronized boolean isOpen() {
            return server != null;
        }

        public synchronized boolean isListening() {
            return acceptThread != null && acceptThread.isAlive();
        }

        public synchronized boolean isActive() {
            return !connections.isEmpty();
        }

        public synchronized void stop() {
            if (server != null) {
                try {
                    server.close();
                } catch (IOException ignored) {
                }
                server = null;
            }
            for (LocalSocket client : connections.values()) {
                closeQuietly(client);
            }
            connections.clear();
        }
    }
}
