package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the handheld's bar-code scanner module: a peer on a pseudo-terminal linked at the scanner's
 * serial device path. While its power pin reads "on", each pull of its trigger pin (a change to "on")
 * sends the next of the bar codes it is given, ended by CR LF, as a decoding scanner does.
 *
 *   mvn -q compile exec:java -Dexec.mainClass=standin.BarcodeScannerPeer
 *       -Dexec.args="DIR/dev/ttyHSL1 DIR/sys/.../start_scan DIR/sys/.../power_status 6901234567892"
 */
public class BarcodeScannerPeer {
    private final SerialLink link;
    private final String trigger;
    private final String power;
    private final String[] barcodes;
    private int next;

    public BarcodeScannerPeer(String devicePath, String triggerFile, String powerFile, String... barcodes)
            throws IOException {
        link = new SerialLink(devicePath);
        this.trigger = triggerFile;
        this.power = powerFile;
        this.barcodes = barcodes;
        SerialLink.daemon("BarcodeScannerPeer", this::watch);
    }

    public static void main(String[] args) throws Exception {
        String[] barcodes = new String[args.length - 3];
        System.arraycopy(args, 3, barcodes, 0, barcodes.length);
        new BarcodeScannerPeer(args[0], args[1], args[2], barcodes);
        System.out.println("bar-code scanner on " + args[0]);
        Thread.currentThread().join();
    }

    private void watch() {
        boolean pulled = false;
        try {
            while (true) {
                Thread.sleep(10);
                boolean on = pin(trigger) && pin(power);
                if (on && !pulled) {
                    byte[] code = (barcodes[next++ % barcodes.length] + "\r\n").getBytes(StandardCharsets.US_ASCII);
                    link.out.write(code, 0, code.length);
                }
                pulled = on;
            }
        } catch (InterruptedException | IOException e) {
            // stopped
        }
    }

    private static boolean pin(String file) throws IOException {
        return Files.exists(Paths.get(file)) && new String(Files.readAllBytes(Paths.get(file))).trim().equals("on");
    }
}
