/*
 * Chooses and builds the power controller for the running platform and keeps the last one returned
 * in a static field. Box Wi-Fi and Bluetooth platforms get a new Bluetooth controller bound to the
 * given connection on every call. The PDA platform reuses the cached controller when it is a
 * PdaPowerController, and any other platform throws IllegalStateException.
 */
package app.onu.config;

import com.ralvivan.support.openapi.onu.ONUHelper;

import device.power.box.impl.BluetoothBoxPowerController;
import device.power.box.impl.PdaPowerController;
import app.transport.Connection;

public final class PowerControllerFactory {


    private static PowerController cachedPda;

    public static PowerController create(ONUHelper.Platform platform, Connection connectorChannel) {
        PowerController result = null;
        switch (platform) {
            case BoxWifi:
            case BoxBt:
                result = new BluetoothBoxPowerController(connectorChannel);
                break;
            case Pda:
                // The type check is needed because the cache also receives box controllers, so a
                // PDA request that follows a box call gets a new instance.
                if (cachedPda == null || !(cachedPda instanceof PdaPowerController)) {
                    result = new PdaPowerController();
                } else {
                    result = cachedPda;
                }
                break;
            default:
                throw new IllegalStateException("can't run on this platform!!!");
        }
        cachedPda = result;

        return result;

    }

    /**
     * Nothing is sent to the device.
     */
    public static void clearCache() {
        cachedPda = null;
    }

    public interface PowerController {

        boolean powerOff();

        boolean powerOn();

        boolean isPowerOn();


        /**
         * 模拟下电
         */
        boolean powerOffSimulate();

        /**
         * 发送一个心跳包
         */
        boolean keepLive();

        boolean powerOnSimulate();


    }
}
