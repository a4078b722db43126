/*
 * Powers the box on and off over a Connection: it writes a BoxCommand frame, waits for one reply
 * with a blocking read limited to 3000, and checks that reply against the same command. Results
 * are mirrored into the shared OnuState singleton's box-ready flag, which isPowerOn reads back
 * without querying the device. The command methods are synchronized, so a write and its reply
 * finish before another exchange on the same controller starts.
 */
package device.power.box.impl;

import com.ralvivan.support.util.CommandDispatcher.Preconditions;
import com.ralvivan.support.util.SenterLog;

import app.onu.config.PowerControllerFactory;
import device.power.box.protocol.BoxCommand;
import onu.device.OnuState;
import app.transport.Connection;

import java.io.IOException;

public class BluetoothBoxPowerController implements PowerControllerFactory.PowerController {
    private static final String LOG_TAG = "PowerBluetoothBoxImpl";
    private Connection connector;
    private OnuState moduleState;


    public BluetoothBoxPowerController(Connection connection) {
        this.moduleState = OnuState.getInstance();
        this.connector = Preconditions.checkNotNull(connection);
    }


    /**
     * The ready flag follows the acknowledgement. An acknowledged power-on sets it true and an
     * unacknowledged one sets it false, while for power-off the value is inverted, so a rejected
     * off leaves the box marked ready. An IOException marks the box not ready, and an interrupted
     * read leaves the flag unchanged; both return false.
     */
    private synchronized boolean sendPowerCommand(boolean powerOn) {
        BoxCommand powerCommand = powerOn ? BoxCommand.powerOn : BoxCommand.powerOff;

        try {
            connector.write(powerCommand.buildRequest());
            final byte[] response = connector.readBytesBlocking(3000);
            boolean result = powerCommand.checkResponse(response);
            if (powerOn)
                moduleState.setBoxReady(result);
            else
                moduleState.setBoxReady(!result);
            return result;
        } catch (IOException e) {
            SenterLog.debug(LOG_TAG, e);
            moduleState.setBoxReady(false);
        } catch (InterruptedException e) {
            SenterLog.debug(LOG_TAG, "读取终止");
        }
        return false;
    }

    /**
     * Same exchange and flag handling as sendPowerCommand, but with the simulate command frames.
     */
    private synchronized boolean sendSimulateCommand(boolean powerOn) {
        BoxCommand powerCommand = powerOn ? BoxCommand.powerOnSimulate : BoxCommand.powerOffSimulate;

        try {
            connector.write(powerCommand.buildRequest());
            final byte[] response = connector.readBytesBlocking(3000);
            boolean result = powerCommand.checkResponse(response);
            if (powerOn)
                moduleState.setBoxReady(result);
            else
                moduleState.setBoxReady(!result);
            return result;
        } catch (IOException e) {
            SenterLog.debug(LOG_TAG, e);
            moduleState.setBoxReady(false);
        } catch (InterruptedException e) {
            SenterLog.info(LOG_TAG, "终止", e);
        }
        return false;
    }

    @Override
    public boolean powerOff() {
        return sendPowerCommand(false);
    }


    @Override
    public boolean powerOn() {
        return sendPowerCommand(true);
    }

    @Override
    public boolean isPowerOn() {
        return moduleState.isBoxReady();
    }

    @Override
    public boolean powerOffSimulate() {
        return sendSimulateCommand(false);
    }

    @Override
    public synchronized boolean keepLive() {
        // Unlike the power commands, a keep-alive reply never changes the ready flag; only an
        // IOException clears it.
        BoxCommand keepLiveCmd = BoxCommand.keepLive;
        try {
            connector.write(keepLiveCmd.buildRequest());
            final byte[] response = connector.readBytesBlocking(3000);
            return keepLiveCmd.checkResponse(response);
        } catch (IOException e) {
            SenterLog.debug(LOG_TAG, e);
            moduleState.setBoxReady(false);
        } catch (InterruptedException e) {
            SenterLog.info(LOG_TAG, "终止", e);
        }
        return false;
    }

    @Override
    public boolean powerOnSimulate() {
        return sendSimulateCommand(true);
    }



}
