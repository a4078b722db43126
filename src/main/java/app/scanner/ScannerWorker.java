/*
 * Declares the contract for a scanner module's worker: setup and release, starting, stopping and
 * retrying a scan, reading the scanned bytes, and reporting status, model, counters and a
 * lifecycle state, together with small nested types for the counters, the state and the payload.
 */
package app.scanner;

import com.ralvivan.support.openapi.StBarcodeScanner;

public interface ScannerWorker {

    void release();

    boolean init() throws InterruptedException;

    void retryScan();

    int getRetryCount();

    void startScan();

    ScannerPayload readPayload() throws InterruptedException;

    int getStatusCode();

    StBarcodeScanner.BarcodeScannerModel getModel();

    ScannerCounters getCounters();

    WorkerState getState();

    void stopScan();

    enum WorkerState {
        Initing,
        Inited,
        Uniniting,
        Uninited,
    }

    interface ScannerCounters {
        int getReadCount();

        void setReadCount(int readCount);

        int getErrorCount();

        void setErrorCount(int errorCount);

        int getRetryCount();

        void setRetryCount(int retryCount);
    }

    interface ScannerPayload {
        byte[] getBytes();

        abstract class PayloadFactory {
            /**
             * The private constructor leaves of() as the only way to use this helper.
             */
            private PayloadFactory() {
            }

            /**
             * Wraps the given array without copying it, so later changes to bytes are visible
             * through getBytes().
             */
            static ScannerPayload of(final byte[] bytes) {
                return new ScannerPayload() {
                    @Override
                    public byte[] getBytes() {
                        return bytes;
                    }
                };
            }
        }
    }

}
