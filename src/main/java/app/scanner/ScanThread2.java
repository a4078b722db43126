package app.scanner;

import com.ralvivan.support.openapi.StBarcodeScanner.ScannerModelDefault.BsmUnknownBarcode;
import com.ralvivan.support.openapi.StBarcodeScanner.ScannerModelDefault.BsmUnknownOnNewBarcodeScannedListener;

/**
 * Reads bar codes from the model's worker until interrupted and hands each one to the model's listener.
 */
final class ScanThread2 extends Thread {
    private final ScannerBase.DefaultScannerModel model;

    ScanThread2(ScannerBase.DefaultScannerModel model) {
        super("ScanThread2");
        this.model = model;
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                final ScannerWorker.ScannerPayload payload = model.driver.getWorker().readPayload();
                BsmUnknownOnNewBarcodeScannedListener listener = model.unknownBarcodeListener;
                if (listener != null) {
                    listener.onNewBarcodeScanned(new BsmUnknownBarcode() {
                        @Override
                        public byte[] getBarcodeBytes() {
                            return payload.getBytes();
                        }
                    });
                }
            }
        } catch (InterruptedException e) {
            // uninit
        }
    }
}
