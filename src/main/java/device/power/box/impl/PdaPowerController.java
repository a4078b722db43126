/*
 * Powers the ONU on a PDA by asking the SystemOper singleton to switch pin modes, fetching that
 * singleton again before each operation and recording results in the shared OnuState box-ready
 * flag. powerOn picks two-pin mode when a Q module is present; otherwise it starts a busybox TFTP
 * server and picks three-pin mode. The chosen mode is kept in pinType, which powerOff later passes
 * back. Simulated power and keep-alive are not supported and throw.
 */
package device.power.box.impl;

import app.device.system.SystemOper;
import app.onu.config.PowerControllerFactory;
import onu.device.OnuState;

import com.ralvivan.support.openapi.StModuleManager;
import com.ralvivan.support.util.CommandRunner;

public class PdaPowerController implements PowerControllerFactory.PowerController {

    private SystemOper moduleManager = null;
    private SystemOper.OnuPinMode pinType = SystemOper.OnuPinMode.ONU2Pin;
    private OnuState moduleState;


    public PdaPowerController() {
        this.moduleState = OnuState.getInstance();
    }

    /**
     * Runs on a new thread so powerOn continues without waiting: it kills running busybox
     * processes, then starts a TFTP server on UDP port 69 that serves the given folder.
     */
    private void startTftpServer(String tftpFolder) {
        new Thread() {
            @Override
            public void run() {
                CommandRunner.run("busybox killall busybox");
                CommandRunner.run("busybox udpsvd -vE 0 69 busybox tftpd -c " + tftpFolder + "&");
                for (String result : CommandRunner.run("ps | grep busybox")) {

                    if (!result.contains("busybox")) {

                        continue;
                    }
                    break;
                }
            }
        }.start();
    }

    private boolean refreshModule() {
        moduleManager = SystemOper.getInstance();
        return moduleManager != null;
    }

    @Override
    public boolean powerOff() {

        // Returns true even when no SystemOper instance is available, in which case nothing is
        // changed.
        if (refreshModule()) {
            moduleManager.setPinMode(pinType);
            moduleState.setBoxReady(false);
        }

        return true;
    }

    @Override
    public boolean powerOn() {
        if (!refreshModule()) {
            moduleState.setBoxReady(false);
            return false;
        }
        boolean haveQ = StModuleManager.getInstance().isHaveModule(StModuleManager.IStModuleManager.STModuleType.Q);

        SystemOper.ProductModel productModel = SystemOper.getInstance().getProductModel();

        // The ST317 model is treated as having no Q module, so it always takes the three-pin path,
        // with its TFTP root under /data/widevine/ instead of /data2/onu_sys/.
        if (productModel == SystemOper.ProductModel.ST317) {
            haveQ = false;
        }
        SystemOper.OnuPinMode pinMode;
        if (haveQ) {

            pinMode = SystemOper.OnuPinMode.ONU2Pin;
        } else {
            String tftpServerRoot = "/data2/onu_sys/";


            switch (productModel) {
                case ST317:
                    tftpServerRoot = "/data/widevine/";
                    break;
                default:
                    break;
            }
            startTftpServer(tftpServerRoot);

            pinMode = SystemOper.OnuPinMode.ONU3Pin;

        }
        pinType = pinMode;

        try {
            moduleManager.onuPowerOnWith(pinType);
            this.moduleState.setBoxReady(true);
        } catch (IllegalStateException e) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isPowerOn() {

        return refreshModule() && moduleState.isBoxReady() && moduleManager.isEnabled();
    }

    @Override
    public boolean powerOffSimulate() {
        throw new UnsupportedOperationException("PDA不支持");
    }

    @Override
    public boolean keepLive() {
        throw new UnsupportedOperationException("PDA不支持");
    }

    @Override
    public boolean powerOnSimulate() {
        throw new UnsupportedOperationException("PDA不支持");
    }



}
