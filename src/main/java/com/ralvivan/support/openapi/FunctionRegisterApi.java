package com.ralvivan.support.openapi;

/**
 * Module function register types (app.device.FunctionRegisterManager).
 */
public class FunctionRegisterApi {

    /**
     * The clip's supply voltage and firmware version, as the module reports them.
     */
    public static class ClipPropertyBean {
        public short clipPower;
        public byte version;
    }

    /**
     * Asked when the module does not say which function runs. No front-desk service answers on
     * this handheld, so the answer is 31, the same "unknown" that getModuleStatus gives.
     */
    public static int askFrontDeskFuction() {
        return 31;
    }
}
