package com.ralvivan.support.openapi;

/**
 * The fibre "Qing" check on the Bluetooth test box (app.device.QingCheckManager).
 */
public class QingCheckApi {

    public interface QingCheckResultCallback {
        /**
         * A state of the check: 161..164 power on/off succeeded or failed, 165/166 test
         * succeeded or failed, 225 timeout.
         */
        void onRevState(int state, String message);

        /**
         * A check result code reported by the box.
         */
        void onRevQingChececkState(int state);
    }
}
