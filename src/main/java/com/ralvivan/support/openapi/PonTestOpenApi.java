package com.ralvivan.support.openapi;

/**
 * PON power meter of the Bluetooth test box (app.device.PonManager), and its settings shared with
 * the function register.
 */
public class PonTestOpenApi {

    /**
     * The wavelength group the module reports with its running function (reply byte 4).
     */
    public static byte waveLengthGroupType;

    public enum OpticalParamWaveLength {
        waveLength_850, waveLength_1270, waveLength_1300, waveLength_1310, waveLength_1490, waveLength_1550,
        waveLength_1577, waveLength_1625
    }

    public interface OpticalPowerResultCallback {
        /**
         * A state of the meter: 75 running, 76 stopped, 77/78 calibration succeeded or failed,
         * 225 timeout, 226 wavelength not supported.
         */
        void onRevState(int state, String message);

        void onRevOpticalPowerValue(PonValueBean value);
    }

    /**
     * One reading: wavelength (nm), power in dBm ("LOW" below the range), power and its unit.
     */
    public static class PonValueBean {
        public String wavelength;
        public String dbmValue;
        public String fwValue;
        public String fwUnit;
    }
}
