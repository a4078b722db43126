/*
 * Powers the module for the Banana116 and BananaCherry processes over the Bluetooth channel.
 * powerOn and powerOff delegate to the check methods, which send a command, wait for the reply and
 * test its byte at index 9. The static send methods only write the command and do not wait for any
 * reply.
 */
package app.power.impl;

import app.bluetooth.BluetoothChannel;
import app.power.PowerModule;

import com.ralvivan.support.openapi.SuperModuleConst;

import java.io.IOException;

import net.renvatec.command.CommandOrder;
import onu.device.OnuState;

public class PowerModule114 implements PowerModule {
    private static String tag = "PowerImpl114";
    SuperModuleConst.ProcessEnum process = null;
    private OnuState moduleManager;

    public PowerModule114(SuperModuleConst.ProcessEnum process) {
        this.process = process;
        moduleManager = OnuState.getInstance();
    }

    /**
     * Writes the power-off command and returns true whether or not the write throws.
     */
    public static boolean sendPowerOff() {
        byte[] powerOffCommand = CommandOrder.SuperModulPowerOff.build();
        try {
            BluetoothChannel.write(powerOffCommand);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Writes the power-on command and returns true whether or not the write throws.
     */
    public static boolean sendPowerOn() {
        byte[] powerOnCommand = CommandOrder.SuperModulPowerOn.build();
        try {
            BluetoothChannel.write(powerOnCommand);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean checkPowerOff() throws InterruptedException {
        byte[] powerOffCommand = CommandOrder.SuperModulPowerOff.build();
        byte[] result = null;
        try {
            // Waits for the reply with a 5000L limit.
            result = BluetoothChannel.sendAndWaitReply(powerOffCommand, 5000L);
        } catch (IOException e) {
            e.printStackTrace();
            // On a channel error this check returns true.
            return true;
        }
        // Passes only when the byte at index 9 is 0x20. A reply with fewer than ten bytes throws.
        return result[9] == (byte) 0x20;
    }

    public boolean checkPowerOn() throws InterruptedException {
        byte[] powerOnCommand = CommandOrder.SuperModulPowerOn.build();
        byte[] result = null;
        try {
            // Power-on waits with a 1000L limit.
            result = BluetoothChannel.sendAndWaitReply(powerOnCommand, 1000L);
        } catch (IOException e) {
            e.printStackTrace();
            // A channel error reports failure here, which differs from checkPowerOff.
            return false;
        }
        // Passes only when the byte at index 9 is 0x10.
        return result[9] == (byte) 0x10;
    }

    // power on
    @Override
    public boolean powerOn() throws InterruptedException {
        return checkPowerOn();
    }

    // power off
    @Override
    public boolean powerOff() throws InterruptedException {
        return checkPowerOff();
    }
}
