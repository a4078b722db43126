package com.ralvivan.support.openapi;

/**
 * Bar-code scanning on the Bluetooth test box (app.device.BarCodeManager).
 */
public class BarCodeScanApi {

    public interface BarCodeVarlueCallback {
        /**
         * The scanner's power state: the function (0x01 the scanner) and whether the box confirmed it.
         */
        void onRevBarCodePowerState(int function, boolean state);

        /**
         * The text of one scanned code.
         */
        void onRevBarCodeValue(String value);
    }
}
