package com.ralvivan.support.openapi;

import java.util.List;

/**
 * The fibre "He" check on the Bluetooth test box (app.device.HeCheckManager).
 */
public class HeCheckApi {

    public interface HeCheckResultCallback {
        /**
         * A state of the check: 0xA1..0xA4 power on/off succeeded or failed, 225 timeout.
         */
        void onRevState(int state, String message);

        /**
         * The ONU records the box read.
         */
        void onRevHeChececkState(List<HeCheckInfoBean> infos);
    }

    /**
     * One ONU record: PON type (EPON/GPON), serial number, passwords, LOID and optical power.
     */
    public static class HeCheckInfoBean {
        public String pon;
        public String sn;
        public String pwd1;
        public String loid;
        public String pwd2;
        public String opm1;
    }
}
