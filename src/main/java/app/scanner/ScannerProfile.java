/*
 * Picks a scanner-module profile from the trigger mode reported by the device's scan control and
 * supplies that profile's ScannerWorker. Each constant wraps a BaseDialogFactory built with its
 * own three numbers, some overriding getModel or stopScan. forModel chooses the constant, and
 * getWorker then creates the worker once from a Callable and caches it in that constant, so every
 * caller of one profile shares the same worker.
 */
package app.scanner;

import android.os.SystemClock;

import app.device.system.SystemOper;

import com.ralvivan.support.openapi.StBarcodeScanner;

import java.util.concurrent.Callable;

public enum ScannerProfile {
    /**
     * Each BaseDialogFactory passed here is used as the profile's ScannerWorker; the empty braces
     * make an anonymous subclass with no overrides.
     */
    CompatibleTrigPin(new BaseDialogFactory(400, 3000, 75) {
    }),
    Test(new BaseDialogFactory(100, 3000, 75) {
        @Override
        public StBarcodeScanner.BarcodeScannerModel getModel() {
            return null;
        }
    }),
    MotorolaSE655(new BaseDialogFactory(0, 3000, 85) {
    }),
    MotorolaSE955(new BaseDialogFactory(7, 3000, 2) {
    }),
    ZebraEm1350(new BaseDialogFactory(110, 3000, 2) {
    }),
    HoneywellN4313(new BaseDialogFactory(285, 3000, 3) {
    }),
    HoneywellN3680(new BaseDialogFactory(3, 3000, 5) {
    }),
    /**
     * Adds a 5 ms pause after the base stopScan before returning.
     */
    NewLandEm3096(new BaseDialogFactory(3, 3000, 3) {
        @Override
        public void stopScan()
        {
            super.stopScan();
            SystemClock.sleep(5);
        }
    }),
    NewLandEm3070(new BaseDialogFactory(400, 3000, 75) {
        // Applies the same 5 ms pause after the base stopScan as NewLandEm3096.
        @Override
        public void stopScan()
        {
            super.stopScan();
            SystemClock.sleep(5);
        }
    }),
    MindeoUe966(new BaseDialogFactory(400, 3000, 75) {
    }),;


    /**
     * Stays null until the first getWorker call fills it.
     */
    private ScannerWorker scannerWorker;

    private final Callable<ScannerWorker> barcodeScannerModuleWorkerGetter;

    /**
     * Wraps an already built worker in a Callable so that both constructors store the same kind of
     * getter.
     */
    ScannerProfile(final ScannerWorker worker) {
        this(new Callable<ScannerWorker>() {
            @Override
            public ScannerWorker call() {
                return worker;
            }
        });
    }

    ScannerProfile(final Callable<ScannerWorker> barcodeScannerModuleWorkerGetter) {
        this.barcodeScannerModuleWorkerGetter = barcodeScannerModuleWorkerGetter;
    }

    /**
     * The profile of the scanner module that the handheld's trigger mode names; the pin-triggered modules
     * and those without a profile of their own take CompatibleTrigPin.
     */
    static ScannerProfile forModel(StBarcodeScanner.BarcodeScannerModel model) {
        switch (SystemOper.getInstance().getBarcodeScannerHandle().getScanControl().getTriggerMode()) {
            case MotorolaSE655:
                return MotorolaSE655;
            case MotorolaSE955:
                return MotorolaSE955;
            case HoneywellN3680:
                return HoneywellN3680;
            case HoneywellN4313:
                return HoneywellN4313;
            case NewLandEm3070:
                return NewLandEm3070;
            case NewLandEm3096:
                return NewLandEm3096;
            case MindeouE966:
                return MindeoUe966;
            case ZebraEm1350:
                return ZebraEm1350;
            default:
                return CompatibleTrigPin;
        }
    }

    // Creates the worker lazily on first use
    ScannerWorker getWorker() {
        if (scannerWorker == null) {
            try {
                scannerWorker = barcodeScannerModuleWorkerGetter.call();
            } catch (final Exception e) {
                e.printStackTrace();
                // The cache stays null on failure, so the next getWorker call tries the getter
                // again.
                throw new IllegalStateException();
            }
        }
        return scannerWorker;
    }
}
