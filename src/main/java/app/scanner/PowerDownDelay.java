/*
 * Carries a small request/response protocol over a local IPC channel named by SERVICE_NAME, so
 * that processes can share the power state of a scanner module and ask for its power-down to be
 * delayed or cancelled. On the serving side, DelayPowerDownServer maps each incoming method id to
 * a PowerDownMethod constant and forwards it to a ServerDelegate, sending booleans back as one
 * byte and integers as four big-endian bytes. On the calling side, DelayPowerDownClient sends the
 * same ids with a 1000 ms timeout and decodes replies the same way. DelayPowerDownClientFacade is
 * a process-wide instance whose daemon thread keeps a client attached, and whose methods catch
 * every checked exception so callers only see null, false or a result.
 */
package app.scanner;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;
import android.os.SystemClock;

import app.ipc.local.LocalChannel.Client;
import app.ipc.local.LocalChannel.Client.ClientListener;
import app.ipc.local.LocalChannel.Server;
import app.ipc.local.LocalChannel.Server.ServerListener;

import com.ralvivan.support.util.CommandDispatcher.ByteUtils;
import com.ralvivan.support.util.SenterLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class PowerDownDelay {
    /**
     * Both Server.create and Client.create take this name, so the two sides find each other only
     * while they use the same string.
     */
    private static final String SERVICE_NAME = "com.ralvivan.support.barcode.framework.power";

    /**
     * The ids below are the wire identifiers: the client sends getId() and the server resolves it
     * with fromId, so changing a number breaks peers built with the old one. Each id must stay
     * unique, because id2Item keeps only the last constant put under a given key.
     */
    private enum PowerDownMethod {
        /**
         * int 版本号
         */
        version(0),
        /**
         * boolean 模块是否上电
         */
        isPowerOn(1),
        /**
         * void 通知程序，模块已经上电
         */
        notifyPoweredOn(2),
        /**
         * void 通知程序，模块已经断电
         */
        notifyPoweredDown(3),
        /**
         * void 通知远程服务器，模块将延迟断电
         */
        notifyPowerDownDelay(4),
        /**
         * void 通知远程服务器，取消断电
         */
        notifyPowerDownDelayCancel(5),
        /**
         * boolean 通知远程服务器，取消断电,返回是否上电
         */
        notifyPowerDownDelayCancel_isPowerOn_notifyPoweredOn(6),
        /**
         * int 设置模块断电延迟时间（通知远程服务器）
         */
        setPowerDownDelayTimeByMs(7),;

        private final int methodId;
        /**
         * Filled once by the static block below; an enum's static initializer runs after all
         * constants are built, so values() is already complete there.
         */
        private static final HashMap<Integer, PowerDownMethod> id2Item = new HashMap<>();

        static {
            for (final PowerDownMethod method : PowerDownMethod.values()) {
                id2Item.put(method.methodId, method);
            }
        }

        PowerDownMethod(final int methodId) {
            this.methodId = methodId;
        }

        /**
         * Returns null for an id no constant has, which onRequest turns into an empty (null)
         * reply.
         */
        private static final PowerDownMethod fromId(final int id) {
            return id2Item.get(id);
        }

        public int getId() {
            return methodId;
        }
    }

    /**
     * The Server is built in the field initializer, before the constructor's null check runs, but
     * its listener only reads delegate when a request arrives, which can happen only after start()
     * has opened it.
     */
    private static class DelayPowerDownServer extends PowerDownServer {
        private static final String TAG = "BarcodeDelayPowerDownServerConcreate";

        private final ServerDelegate delegate;
        Server server = Server.create(SERVICE_NAME, new ServerListener() {
            @Override
            public void onClientLeaving(final int uniqueId) {
                if (SenterLog.isEnabled())
                    SenterLog.error(TAG, "onClientLeaving:" + uniqueId);
            }

            // Dispatches a client request to the delegate; results are encoded as bytes
            @Override
            public byte[] onRequest(final int uniqueId, final int methodId, final byte[] parameter) {
                final PowerDownMethod powerDownMethod = PowerDownMethod.fromId(methodId);

                // An unknown id gets the same null reply as a void method, so the client cannot
                // tell the two apart.
                if (powerDownMethod == null) {
                    return null;
                }
                switch (powerDownMethod) {
                    case notifyPoweredOn:
                        delegate.notifyPoweredOn3();
                        return null;
                    case notifyPoweredDown:
                        delegate.notifyPoweredDown3();
                        return null;
                    case isPowerOn:
                        final Boolean isPowerOn = delegate.isPowerOn3();
                        if (isPowerOn == null) return null;
                        // true becomes {1} and false becomes {0}, since a new byte[1] is
                        // zero-filled; the client reads only the first byte and treats any nonzero
                        // value as true. A null from the delegate becomes a null reply, which the
                        // client passes on as null.
                        return isPowerOn ? new byte[]{1} : new byte[1];
                    case notifyPowerDownDelay:
                        delegate.notifyPowerDownDelay3();
                        return null;
                    case notifyPowerDownDelayCancel:
                        delegate.notifyPowerDownDelayCancel2();
                        return null;
                    case notifyPowerDownDelayCancel_isPowerOn_notifyPoweredOn:
                        final Boolean isPowerOn2 = delegate.cancelDelayAndIsPowerOn();
                        if (isPowerOn2 == null) return null;
                        return isPowerOn2 ? new byte[]{1} : new byte[1];
                    case version: {
                        // The client always sends its argument as four bytes, so a null parameter
                        // only comes from another sender; the delegate then sees null. Its Integer
                        // answer is written with longToBigEndian at width 4, the same call the
                        // client uses for its parameter, and read back there with
                        // bytesToUnsignedInt.
                        final Integer version = delegate.queryVersion(parameter == null ? null : ByteUtils.bytesToUnsignedInt(parameter));
                        if (version == null) return null;
                        final byte[] ret = ByteUtils.longToBigEndian(version, 4);
                        return ret;
                    }
                    case setPowerDownDelayTimeByMs: {
                        // Uses the same four-byte encoding as the version case; the local named
                        // version holds the delegate's setDelay answer.
                        final Integer version = delegate.setDelay(parameter == null ? null : ByteUtils.bytesToUnsignedInt(parameter));
                        if (version == null) return null;
                        final byte[] ret = ByteUtils.longToBigEndian(version, 4);
                        return ret;
                    }
                    default:
                        return null;
                }
            }

            @Override
            public void onNewClientAccepted(final int uniqueId) {
                if (SenterLog.isEnabled())
                    SenterLog.error(TAG, "onNewClientAccepted:" + uniqueId);
            }
        });

        /**
         * A delegate is required, since every request is forwarded to it; null fails at once with
         * IllegalArgumentException.
         */
        DelayPowerDownServer(final ServerDelegate delegate) {
            if (delegate == null) throw new IllegalArgumentException();
            this.delegate = delegate;
        }

        @Override
        public void start() throws IOException {
            // start() may be called only while the server is not running and is available;
            // otherwise it throws IllegalStateException, and open() itself may throw IOException.
            if (server.isRunning()) throw new IllegalStateException();
            if (!server.isAvailable()) throw new IllegalStateException();
            server.open();
        }

        @Override
        public void stop() {
            // Safe to call more than once: it closes only when running.
            if (server.isRunning()) server.close();
        }
    }

    /**
     * Public entry for the serving side: create(delegate) builds the server, start() opens the
     * channel and stop() closes it.
     */
    public static abstract class PowerDownServer {
        public static PowerDownServer create(final ServerDelegate delegate) {
            return new DelayPowerDownServer(delegate);
        }

        public abstract void start() throws IOException;

        public abstract void stop();

        /**
         * Implemented by the process that owns the module's power. A null Boolean or Integer
         * answer means no reply bytes, which the client receives as null; queryVersion and
         * setDelay get null only when a request carries no parameter.
         */
        public static abstract class ServerDelegate {
            public abstract Boolean isPowerOn3();

            public abstract void notifyPoweredOn3();

            public abstract void notifyPoweredDown3();

            public abstract void notifyPowerDownDelay3();

            public abstract void notifyPowerDownDelayCancel2();

            public abstract Boolean cancelDelayAndIsPowerOn();

            public abstract Integer queryVersion(Integer version);

            public abstract Integer setDelay(Integer timeMs);
        }
    }

    /**
     * Every method is synchronized, so requests from one client go out one at a time, each waiting
     * at most TIMEOUT_MS for its reply.
     */
    private static final class DelayPowerDownClient extends PowerDownClient {
        private static final String TAG = "BarcodeDelayPowerDownClientConcreate";
        private static final int TIMEOUT_MS = 1000;

        Client client = Client.create(SERVICE_NAME, new ClientListener() {
            @Override
            public void onDisconnected() {
                if (SenterLog.isEnabled())
                    SenterLog.wtf(TAG, "lpcSenterLcClient:onDisconnected");
            }

            @Override
            public byte[] onRequest(final int methodId, final byte[] parameter) {
                return null;
            }
        });

        private DelayPowerDownClient() {
        }

        @Override
        public synchronized boolean attach() {
            // Returns false when the channel cannot be reached yet; an open or non-idle client
            // throws IllegalStateException instead of opening a second time.
            if (!client.isAvailable()) return false;
            if (client.isOpen()) throw new IllegalStateException();
            if (!client.isIdle()) throw new IllegalStateException();
            return client.open();
        }

        @Override
        public synchronized boolean isAttached() {
            return client.isOpen();
        }

        @Override
        public synchronized void disconnect() {
            if (client.isOpen()) client.close();
        }

        @Override
        public synchronized Boolean isPowerOn2() throws RemoteException, IOException, InterruptedException, TimeoutException {
            final byte[] temp = client.request(PowerDownMethod.isPowerOn.getId(), null, TIMEOUT_MS);
            if (temp == null) return null;
            // Decodes the server's one-byte boolean: any nonzero first byte is true, and a missing
            // reply stays null.
            return temp[0] != 0;
        }

        @Override
        public synchronized void notifyPowerDownDelay2() throws RemoteException, IOException, InterruptedException, TimeoutException {
            // Void calls ignore the reply; only the exceptions tell of a failure or timeout.
            client.request(PowerDownMethod.notifyPowerDownDelay.getId(), null, TIMEOUT_MS);
        }

        @Override
        public synchronized void cancelPowerDownDelay() throws RemoteException, IOException, InterruptedException, TimeoutException {
            client.request(PowerDownMethod.notifyPowerDownDelayCancel.getId(), null, TIMEOUT_MS);
        }

        @Override
        public synchronized Boolean cancelDelayAndIsPowerOn() throws RemoteException, IOException, InterruptedException, TimeoutException {
            final byte[] temp = client.request(PowerDownMethod.notifyPowerDownDelayCancel_isPowerOn_notifyPoweredOn.getId(), null, TIMEOUT_MS);
            if (temp == null) return null;
            return temp[0] != 0;
        }

        @Override
        public synchronized void notifyPoweredDown2() throws RemoteException, IOException, InterruptedException, TimeoutException {
            client.request(PowerDownMethod.notifyPoweredDown.getId(), null, TIMEOUT_MS);
        }

        @Override
        public synchronized void notifyPoweredOn2() throws RemoteException, IOException, InterruptedException, TimeoutException {
            client.request(PowerDownMethod.notifyPoweredOn.getId(), null, TIMEOUT_MS);
        }

        @Override
        public synchronized Integer queryVersion(final int version) throws RemoteException, IOException, InterruptedException, TimeoutException {
            // The version argument goes out as four big-endian bytes and the reply is decoded with
            // the same helper the server used to read it.
            final byte[] ret = client.request(PowerDownMethod.version.getId(), ByteUtils.longToBigEndian(version, 4), TIMEOUT_MS);
            if (ret == null) return null;
            return ByteUtils.bytesToUnsignedInt(ret);
        }

        @Override
        public synchronized Integer setDelay(final int timeMs) throws RemoteException, IOException, InterruptedException, TimeoutException {
            // timeMs is sent the same way; the returned Integer is whatever the server's delegate
            // answered for setDelay.
            final byte[] ret = client.request(PowerDownMethod.setPowerDownDelayTimeByMs.getId(), ByteUtils.longToBigEndian(timeMs, 4), TIMEOUT_MS);
            if (ret == null) return null;
            return ByteUtils.bytesToUnsignedInt(ret);
        }
    }

    /**
     * create() returns a new, unattached client each time; the facade's attach thread makes one
     * per round.
     */
    private static abstract class PowerDownClient {
        public static PowerDownClient create() {
            return new DelayPowerDownClient();
        }

        public abstract boolean attach();

        public abstract boolean isAttached();

        public abstract void disconnect();

        public abstract Boolean isPowerOn2() throws RemoteException, IOException, InterruptedException, TimeoutException;

        public abstract void notifyPowerDownDelay2() throws RemoteException, IOException, InterruptedException, TimeoutException;

        public abstract void cancelPowerDownDelay() throws RemoteException, IOException, InterruptedException, TimeoutException;

        public abstract Boolean cancelDelayAndIsPowerOn() throws RemoteException, IOException, InterruptedException, TimeoutException;

        public abstract void notifyPoweredDown2() throws RemoteException, IOException, InterruptedException, TimeoutException;

        public abstract void notifyPoweredOn2() throws RemoteException, IOException, InterruptedException, TimeoutException;

        public abstract Integer queryVersion(int version) throws RemoteException, IOException, InterruptedException, TimeoutException;

        public abstract Integer setDelay(int timeMs) throws RemoteException, IOException, InterruptedException, TimeoutException;
    }

    /**
     * The client field is shared: the attach thread writes it and the public methods read it. Each
     * method copies it into a local first, so a reset to null by that thread in mid-call cannot
     * cause a NullPointerException.
     */
    public static final class DelayPowerDownClientFacade {
        private static final String TAG = "ScannerDelayPowerDownClientFacade";
        private static final String ACTION_LAUNCHER = "Intent_Action_Senter_Broadcast_SysEmbeded_BarcodeCooperator_BarcodeServices_Launcher";
        private static final String ACTION_SERVICE = "Intent_Action_Senter_Service_SysEmbeded_BarcodeCooperator_BarcodeService";
        private static DelayPowerDownClientFacade instance;
        private Thread attachThread;
        private PowerDownClient client;

        private DelayPowerDownClientFacade() {
        }

        /**
         * Returns null unless exactly one installed service handles ACTION_SERVICE, so callers
         * must check for null before binding or starting it.
         */
        public static Intent serviceIntent(final Context context) {
            return resolveIntent(context, new Intent(ACTION_SERVICE));
        }

        // Turns the implicit intent into an explicit one if exactly one service matches
        private static Intent resolveIntent(final Context context, final Intent implicitIntent) {
            final List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentServices(implicitIntent, 0);
            // With zero matches or, for example, two matching services, the result is null instead
            // of an arbitrary pick.
            if (resolveInfo.size() != 1) return null;
            final ResolveInfo serviceInfo = resolveInfo.get(0);
            final String packageName = serviceInfo.serviceInfo.packageName;
            if (SenterLog.isEnabled()) SenterLog.error(TAG, "packageName:" + packageName);
            final String className = serviceInfo.serviceInfo.name;
            if (SenterLog.isEnabled()) SenterLog.error(TAG, "name:" + className);
            ComponentName component = new ComponentName(packageName, className);
            // Copying the implicit intent keeps its action while adding the component, so the
            // explicit intent still carries ACTION_SERVICE or ACTION_LAUNCHER.
            Intent explicitIntent = new Intent(implicitIntent);
            explicitIntent.setComponent(component);
            return explicitIntent;
        }

        public static Intent launcherIntent(final Context context) {
            return resolveIntent(context, new Intent(ACTION_LAUNCHER));
        }

        /**
         * The first call creates the instance and starts its attach thread, which can block that
         * caller for up to about 100 ms while the first attach is tried.
         */
        public static DelayPowerDownClientFacade getInstance() {
            if (instance == null) {
                instance = new DelayPowerDownClientFacade();
                instance.startThread();
            }
            return instance;
        }

        private synchronized void startThread() {
            // Guards against a second attach thread for the same instance.
            if (attachThread != null) throw new IllegalStateException();
            final AtomicBoolean attachedSignal = new AtomicBoolean();
            // Keeps (re)attaching a client in the background for as long as the process lives
            final Thread newAttachThread = new Thread() {
                @Override
                public void run() {
                    // Each round makes a new client. If the first attach succeeds, the waiting
                    // caller is signalled; if not, attach is retried once a second without a
                    // signal. The loop then polls isAttached every second, and when the link drops
                    // (for example after a facade method disconnected it on IOException), the
                    // finally block clears the client and a new round begins. An exception ends
                    // the round the same way, and the next round starts at once.
                    while (true) {
                        final PowerDownClient newClient = PowerDownClient.create();
                        try {
                            if (newClient.attach()) {
                                if (SenterLog.isEnabled())
                                    SenterLog.error(TAG, "tryAttach: connected");
                                // client is assigned before the signal so that the caller woken in
                                // startThread sees it set.
                                client = newClient;
                                synchronized (attachedSignal) {
                                    attachedSignal.set(true);
                                    attachedSignal.notifyAll();
                                }
                            } else {
                                while (!newClient.attach()) {
                                    if (SenterLog.isEnabled())
                                        SenterLog.error(TAG, "tryAttach: failed");
                                    SystemClock.sleep(1000);
                                }
                                client = newClient;
                            }

                            if (SenterLog.isEnabled()) SenterLog.error(TAG, "tryAttach: ok");

                            while (newClient.isAttached()) {
                                SystemClock.sleep(1000);
                            }
                            if (SenterLog.isEnabled()) SenterLog.error(TAG, "disattached");
                        } catch (final Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Cleared before disconnect so facade methods stop picking up a client
                            // that is being closed.
                            client = null;
                            newClient.disconnect();
                        }
                    }
                }
            };

            // Daemon, so this endless loop does not keep the process's JVM from exiting.
            newAttachThread.setDaemon(true);
            newAttachThread.start();
            if (SenterLog.isEnabled()) SenterLog.error(TAG, "start");
            attachThread = newAttachThread;

            // Give the first attach attempt a short moment to succeed
            synchronized (attachedSignal) {
                // The flag is checked under the same lock the thread uses to notify, so a signal
                // sent before this block is not missed; the wait is a single bounded wait of 100
                // ms, after which startThread returns whether or not a client is attached.
                if (!attachedSignal.get()) {
                    try {
                        attachedSignal.wait(100);
                    } catch (final InterruptedException ex) {
                        if (SenterLog.isEnabled()) ex.printStackTrace();
                        // Restores the interrupt flag that wait() cleared, so the caller can still
                        // see it.
                        Thread.currentThread().interrupt();
                    }
                }
            }

            if (SenterLog.isEnabled())
                SenterLog.error(TAG, "start:tried" + attachedSignal.get() + "  isAttached:" + (client != null));

        }

        /**
         * Returns null when no client is attached or when the request fails or times out. On
         * IOException the client is disconnected, so the attach thread's once-a-second poll sees
         * it detached and starts a new connection.
         */
        public synchronized Boolean isPowerOn4() {
            final PowerDownClient client = this.client;
            if (client == null || !client.isAttached()) {
                if (SenterLog.isEnabled())
                    SenterLog.error(TAG, "isPowerOn:barcodeDelayPowerDownClient==null");
                return null;
            }
            Boolean bQ = null;
            try {
                bQ = client.isPowerOn2();
            } catch (final RemoteException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
                client.disconnect();
            } catch (final InterruptedException ex) {
                if (SenterLog.isEnabled()) ex.printStackTrace();
                Thread.currentThread().interrupt();
            } catch (final TimeoutException e) {
                e.printStackTrace();
            }
            return bQ;
        }

        /**
         * Follows the same pattern as isPowerOn4, returning the server's answer as an Integer or
         * null.
         */
        public synchronized Integer setDelay(final int timeMs) {
            final PowerDownClient client = this.client;
            if (client == null || !client.isAttached()) {
                if (SenterLog.isEnabled())
                    SenterLog.error(TAG, "setPowerDownDelayTimeByMs:barcodeDelayPowerDownClient==null");
                return null;
            }
            Integer result = null;
            try {
                result = client.setDelay(timeMs);
            } catch (final RemoteException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
                client.disconnect();
            } catch (final InterruptedException ex) {
                if (SenterLog.isEnabled()) ex.printStackTrace();
                Thread.currentThread().interrupt();
            } catch (final TimeoutException e) {
                e.printStackTrace();
            }
            if (SenterLog.isEnabled())
                SenterLog.error(TAG, "setPowerDownDelayTimeByMs: para:" + timeMs + " result:" + result);
            return result;
        }

        /**
         * true only means a client was attached and the request was tried; a request that threw or
         * timed out still returns true.
         */
        public synchronized boolean notifyPowerDownDelay4() {
            final PowerDownClient client = this.client;
            if (client == null || !client.isAttached()) {
                if (SenterLog.isEnabled())
                    SenterLog.error(TAG, "notifyPowerDownDelay:barcodeDelayPowerDownClient==null");
                return false;
            }
            try {
                client.notifyPowerDownDelay2();
            } catch (final RemoteException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
                client.disconnect();
            } catch (final InterruptedException ex) {
                if (SenterLog.isEnabled()) ex.printStackTrace();
                Thread.currentThread().interrupt();
            } catch (final TimeoutException e) {
                e.printStackTrace();
            }
            if (SenterLog.isEnabled()) SenterLog.error(TAG, "notifyPowerDownDelay: ok");
            return true;
        }

        /**
         * Same contract as notifyPowerDownDelay4: false only when no client is attached.
         */
        public synchronized boolean cancelPowerDownDelay() {
            final PowerDownClient client = this.client;
            if (client == null || !client.isAttached()) {
                if (SenterLog.isEnabled())
                    SenterLog.error(TAG, "notifyPowerDownDelayCancel:barcodeDelayPowerDownClient==null");
                return false;
            }
            try {
                client.cancelPowerDownDelay();
            } catch (final RemoteException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
                client.disconnect();
            } catch (final InterruptedException ex) {
                if (SenterLog.isEnabled()) ex.printStackTrace();
                Thread.currentThread().interrupt();
            } catch (final TimeoutException e) {
                e.printStackTrace();
            }
            if (SenterLog.isEnabled()) SenterLog.error(TAG, "notifyPowerDownDelayCancel: ok");
            return true;
        }

        /**
         * Returns the power state the server reports after cancelling the delay, or null when not
         * attached or when the request fails.
         */
        public synchronized Boolean cancelDelayAndIsPowerOn() {
            final PowerDownClient client = this.client;
            if (client == null || !client.isAttached()) {
                if (SenterLog.isEnabled())
                    SenterLog.error(TAG, "notifyPowerDownDelayCancelIsPowerOnNotifyPoweredOn:barcodeDelayPowerDownClient==null");
                return null;
            }
            Boolean isPowerOn = null;
            try {
                isPowerOn = client.cancelDelayAndIsPowerOn();
            } catch (final RemoteException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
                client.disconnect();
            } catch (final InterruptedException ex) {
                if (SenterLog.isEnabled()) ex.printStackTrace();
                Thread.currentThread().interrupt();
            } catch (final TimeoutException e) {
                e.printStackTrace();
            }
            if (SenterLog.isEnabled())
                SenterLog.error(TAG, "notifyPowerDownDelayCancelIsPowerOnNotifyPoweredOn:" + isPowerOn);
            return isPowerOn;
        }

        /**
         * Returns false only when no client is attached; failures of the request itself are logged
         * and still return true.
         */
        public synchronized boolean notifyPoweredDown4() {
            final PowerDownClient client = this.client;
            if (client == null || !client.isAttached()) {
                if (SenterLog.isEnabled())
                    SenterLog.error(TAG, "notifyPoweredDown:barcodeDelayPowerDownClient==null");
                return false;
            }
            try {
                client.notifyPoweredDown2();
            } catch (final RemoteException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
                client.disconnect();
            } catch (final InterruptedException ex) {
                if (SenterLog.isEnabled()) ex.printStackTrace();
                Thread.currentThread().interrupt();
            } catch (final TimeoutException e) {
                e.printStackTrace();
            }
            if (SenterLog.isEnabled()) SenterLog.error(TAG, "notifyPoweredDown: ok");
            return true;
        }

        /**
         * Same contract as notifyPoweredDown4.
         */
        public synchronized boolean notifyPoweredOn4() {
            final PowerDownClient client = this.client;
            if (client == null || !client.isAttached()) {
                if (SenterLog.isEnabled())
                    SenterLog.error(TAG, "notifyPoweredOn:barcodeDelayPowerDownClient==null");
                return false;
            }
            try {
                client.notifyPoweredOn2();

            } catch (final RemoteException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
                client.disconnect();
            } catch (final InterruptedException ex) {
                if (SenterLog.isEnabled()) ex.printStackTrace();
                Thread.currentThread().interrupt();
            } catch (final TimeoutException e) {
                e.printStackTrace();
            }
            if (SenterLog.isEnabled()) SenterLog.error(TAG, "notifyPoweredOn: ok");
            return true;
        }

        public synchronized Integer queryVersion() {
            final PowerDownClient client = this.client;
            if (client == null || !client.isAttached()) {
                if (SenterLog.isEnabled())
                    SenterLog.error(TAG, "version:barcodeDelayPowerDownClient==null");
                return null;
            }
            Integer version = null;
            try {
                // Always sends 1 as the argument; the server hands it to its delegate's
                // queryVersion.
                version = client.queryVersion(1);
            } catch (final RemoteException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
                client.disconnect();
            } catch (final InterruptedException ex) {
                if (SenterLog.isEnabled()) ex.printStackTrace();
                Thread.currentThread().interrupt();
            } catch (final TimeoutException e) {
                e.printStackTrace();
            }
            if (SenterLog.isEnabled()) SenterLog.error(TAG, "version:" + version);
            return version;
        }
    }
}
