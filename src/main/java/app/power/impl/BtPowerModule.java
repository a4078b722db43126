/*
 * Powers the module on or off over the Bluetooth channel, but only for the Banan113BTProgress
 * process. For that process it sends a command, waits for the reply and checks the reply's byte at
 * index 9. For any other process both calls skip the channel, set powered to true and return true.
 */
package app.power.impl;

import app.bluetooth.BluetoothChannel;
import app.power.PowerModule;

import com.ralvivan.support.openapi.SuperModuleConst;

import java.io.IOException;

import net.renvatec.command.CommandOrder;

public class BtPowerModule implements PowerModule {
    /**
     * Set to true on a confirmed power-on reply and cleared on a confirmed power-off reply; calls
     * report only their own reply.
     */
    public boolean powered = false;
    SuperModuleConst.ProcessEnum process = null;

    public BtPowerModule(SuperModuleConst.ProcessEnum process) {
        this.process = process;
    }

    @Override
    public boolean powerOff() throws InterruptedException {
        if (process == SuperModuleConst.ProcessEnum.Banan113BTProgress) {
            byte[] respBytes = null;
            try {
                // The power-off wait limit is 5000L, five times the limit used by power-on.
                respBytes = BluetoothChannel.sendAndWaitReply(CommandOrder.SuperModulPowerOff.build(), 5000L);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            // Success means the reply's byte at index 9 equals 0x20. A reply shorter than ten
            // bytes makes this index throw.
            if (respBytes[9] == (byte) 0x20) {
                powered = false;
                return true;
            }
            return false;
        } else {
            powered = true;
            return powered;
        }
    }

    @Override
    public boolean powerOn() throws InterruptedException {
        if (process == SuperModuleConst.ProcessEnum.Banan113BTProgress) {

            byte[] respBytes = null;
            try {
                // Power-on waits with a 1000L limit.
                respBytes = BluetoothChannel.sendAndWaitReply(CommandOrder.SuperModulPowerOn.build(), 1000L);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            // The expected byte at index 9 is 0x10, which differs from the 0x20 that power-off
            // expects.
            if (respBytes[9] == (byte) 0x10) {
                powered = true;
                return true;
            }
            return false;
        } else {
            powered = true;
            return powered;
        }
    }
}
