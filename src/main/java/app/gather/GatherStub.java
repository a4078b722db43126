/*
 * Receives the reports that GatherProxy sends. It runs an LcServer on the same FunctionStatistic
 * channel, parses each incoming byte array into a Report and hands valid ones to the current
 * ReportListener. getInstance starts the server once and keeps the instance only when the start
 * succeeds; later calls just replace the listener.
 */
package app.gather;

import transport.frame.GatherCallbacks;
import transport.frame.LcProtocol;

import com.ralvivan.support.util.SenterLog;

import java.io.IOException;

public class GatherStub {
    private static final String TAG = "GatherStubInApp";
    final static String STAT_FUNCTION = "FunctionStatistic";
    private static GatherStub instance;
    LcProtocol.LcServer server;
    ReportListener listener;


    public static abstract class ReportListener {
        public abstract void onReport(GatherProxy.Report report);
    }

    /**
     * Returns null when the server fails to start, and the next call then tries again with a new
     * stub.
     */
    public final static synchronized GatherStub getInstance(ReportListener _listener) {
        if (instance == null) {
            GatherStub gatherStub = new GatherStub();
            gatherStub.setListener(_listener);
            if (gatherStub.startServer()) {
                instance = gatherStub;
            }
        } else {
            instance.setListener(_listener);
        }
        return instance;
    }

    private GatherStub() {
    }

    private void setListener(ReportListener listener) {
        this.listener = listener;
    }

    private boolean startServer() {
        // Each stub starts its server at most once. A second start on the same object throws.
        if (server != null) {
            throw new IllegalStateException();
        }
        if (SenterLog.isEnabled())
            SenterLog.debug(TAG, "serverThread in");
        server = LcProtocol.LcServer.create(STAT_FUNCTION, new GatherCallbacks.ServerCallbacks.ServerListener() {
            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onData(int i, byte[] bytes) {
                // Copied to a local so the null check and the call use the same listener, even if
                // getInstance replaces it meanwhile.
                ReportListener reportListener = listener;
                if (reportListener != null) {
                    // Bytes that parse rejects are dropped without any notice to the listener.
                    final GatherProxy.Report report = GatherProxy.Report.parse(bytes);
                    if (report != null) {
                        reportListener.onReport(report);
                    }
                }
            }

            @Override
            public void onOpened(int i) {
            }

            @Override
            public void onClosed(int i) {
            }
        });
        try {
            server.start();
            if (SenterLog.isEnabled())
                SenterLog.debug(TAG, "start ok");
        } catch (IOException e) {
            e.printStackTrace();
            if (SenterLog.isEnabled())
                SenterLog.debug(TAG, "start faile");
            return false;
        }
        return true;
    }

    /**
     * The next getInstance starts a new server.
     */
    public void stop() {
        // The instance check leaves alone a newer stub that has already replaced this one.
        server.stop();
        synchronized (GatherStub.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
