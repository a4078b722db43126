package app.scanner;

import android.os.SystemClock;

import app.device.system.SystemOper;

import com.ralvivan.support.openapi.StBarcodeScanner;
import com.ralvivan.support.util.CommandDispatcher.Transceiver;
import com.ralvivan.support.util.SenterLog;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The worker of a serial bar-code scanner module: it powers the module through the platform's scanner
 * handle, reads its serial port and drives its trigger pin. startScan() pulls the trigger, stopScan() lets it go.
 * A profile gives the module's power-up time, the longest time the trigger is held, and the quiet time on
 * the line that ends a bar code.
 */
abstract class BaseDialogFactory implements ScannerWorker {
    private static final String TAG = "ScannerWorker";

    private final int powerUpMs;
    private final int triggerMs;
    private final int quietMs;

    private final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();
    private final Counters counters = new Counters();
    private volatile WorkerState state = WorkerState.Uninited;
    private SystemOper.ScannerDevice device;
    private Transceiver port;
    private long triggeredAt;

    BaseDialogFactory(int powerUpMs, int triggerMs, int quietMs) {
        this.powerUpMs = powerUpMs;
        this.triggerMs = triggerMs;
        this.quietMs = quietMs;
    }

    @Override
    public synchronized boolean init() throws InterruptedException {
        state = WorkerState.Initing;
        try {
            device = SystemOper.getInstance().getBarcodeScannerHandle();
            device.obtainFunctions();
            device.powerOn();
            Thread.sleep(powerUpMs);
            received.clear();
            port = Transceiver.createForPort(device.getSerialPortPath(), device.getBaudRate());
            port.setDataListener(new Transceiver.DataListener() {
                @Override
                public void onData(byte[] newData) {
                    received.add(newData);
                }
            });
            port.startReading();
            state = WorkerState.Inited;
            return true;
        } catch (InterruptedException e) {
            release();
            throw e;
        } catch (Exception e) {
            SenterLog.error(TAG, "init: " + e);
            counters.errorCount++;
            release();
            return false;
        }
    }

    @Override
    public synchronized void release() {
        state = WorkerState.Uniniting;
        if (port != null) {
            port.stopReading();
            port = null;
        }
        if (device != null) {
            device.stopScan();
            device.powerOff();
            device.release();
            device = null;
        }
        state = WorkerState.Uninited;
    }

    @Override
    public synchronized void retryScan() {
        counters.retryCount++;
        startScan();
    }

    @Override
    public synchronized void startScan() {
        if (device != null) {
            device.startScan();
            triggeredAt = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public synchronized void stopScan() {
        if (device != null) {
            device.stopScan();
        }
    }

    /**
     * Blocks until a bar code has come in: the bytes up to a quiet time on the line. A trigger held
     * longer than the profile allows is let go meanwhile.
     */
    @Override
    public ScannerPayload readPayload() throws InterruptedException {
        byte[] first;
        while ((first = received.poll(100, TimeUnit.MILLISECONDS)) == null) {
            synchronized (this) {
                if (triggeredAt != 0 && SystemClock.elapsedRealtime() - triggeredAt > triggerMs) {
                    triggeredAt = 0;
                    stopScan();
                }
            }
        }
        ByteArrayOutputStream barcode = new ByteArrayOutputStream();
        for (byte[] more = first; more != null; more = received.poll(quietMs, TimeUnit.MILLISECONDS)) {
            barcode.write(more, 0, more.length);
        }
        counters.readCount++;
        return ScannerPayload.PayloadFactory.of(barcode.toByteArray());
    }

    @Override
    public int getRetryCount() {
        return counters.retryCount;
    }

    @Override
    public int getStatusCode() {
        return state.ordinal();
    }

    @Override
    public StBarcodeScanner.BarcodeScannerModel getModel() {
        return StBarcodeScanner.BarcodeScannerModel.ScannerModelDefault;
    }

    @Override
    public ScannerCounters getCounters() {
        return counters;
    }

    @Override
    public WorkerState getState() {
        return state;
    }

    private static final class Counters implements ScannerCounters {
        int readCount;
        int errorCount;
        int retryCount;

        @Override
        public int getReadCount() {
            return readCount;
        }

        @Override
        public void setReadCount(int readCount) {
            this.readCount = readCount;
        }

        @Override
        public int getErrorCount() {
            return errorCount;
        }

        @Override
        public void setErrorCount(int errorCount) {
            this.errorCount = errorCount;
        }

        @Override
        public int getRetryCount() {
            return retryCount;
        }

        @Override
        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }
    }
}
