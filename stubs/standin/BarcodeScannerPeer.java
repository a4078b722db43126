package standin;

import app.device.system.DeviceFiles;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the handheld's bar-code scanner module on its serial port (see SerialPeer). While its
 * power pin is on, each pull of its trigger pin (a change to on) sends the next of the bar codes it is
 * given, ended by CR LF, as a decoding scanner does.
 *
 *   mvn -q compile exec:java -Dexec.mainClass=standin.BarcodeScannerPeer -Ddevice.root=DIR
 *       -Dexec.args="/dev/ttyHSL1 /sys/devices/soc.0/scan_se955.69/start_scan /sys/devices/soc.0/scan_se955.69/power_status 6901234567892"
 */
public class BarcodeScannerPeer extends SerialPeer {
    private final Path trigger;
    private final Path power;
    private final String[] barcodes;
    private int next;

    public BarcodeScannerPeer(String triggerPin, String powerPin, String... barcodes) {
        this.trigger = Paths.get(DeviceFiles.path(triggerPin));
        this.power = Paths.get(DeviceFiles.path(powerPin));
        this.barcodes = barcodes;
    }

    public static void main(String[] args) throws Exception {
        String[] barcodes = new String[args.length - 3];
        System.arraycopy(args, 3, barcodes, 0, barcodes.length);
        System.out.println(args[0] + " -> " + new BarcodeScannerPeer(args[1], args[2], barcodes).attach(args[0]));
        Thread.currentThread().join();
    }

    @Override
    protected void serve(InputStream in) throws IOException {
        Thread pins = new Thread(this::watch, "BarcodeScannerPeer pins");
        pins.setDaemon(true);
        pins.start();
        while (in.read() >= 0) {
            // the module takes no commands here
        }
        pins.interrupt();
    }

    private void watch() {
        boolean pulled = false;
        try {
            while (true) {
                Thread.sleep(10);
                boolean on = on(trigger) && on(power);
                if (on && !pulled) {
                    byte[] code = (barcodes[next++ % barcodes.length] + "\r\n").getBytes(StandardCharsets.US_ASCII);
                    out.write(code, 0, code.length);
                }
                pulled = on;
            }
        } catch (InterruptedException | IOException e) {
            // stopped
        }
    }

    private static boolean on(Path pin) throws IOException {
        if (!Files.exists(pin)) {
            return false;
        }
        String value = new String(Files.readAllBytes(pin), StandardCharsets.US_ASCII).trim();
        return value.equals("on") || value.equals("1");
    }
}
