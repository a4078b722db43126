package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the handheld's PON light meter, an optical power module on a serial port (see
 * SerialPeer). It answers the meter's frames (AA, command, nine payload bytes, BB; replies 55, type,
 * payload, 0D): function select (DD), wavelength (AA, acked with the range bit and the wavelength id,
 * refused for an id it does not measure), reading state (BA, which starts its readings: a little-endian
 * float in dBm and the wavelength id, several times a second) and stop (BC). The dual wavelength (id 10)
 * alternates 1490 and 1577 nm readings.
 *
 *   mvn -q compile exec:java -Dexec.mainClass=standin.PonMeterPeer -Dexec.args=/dev/ttyHSL0 -Ddevice.root=DIR
 */
public class PonMeterPeer extends SerialPeer {
    /** dBm of the light at each wavelength id: 850, 1300, 1310, 1490, 1550, 1577, 1625, 1270 nm */
    private static final float[] DBM = {-12.4f, -15.2f, -21.3f, -18.5f, -19.7f, -22.1f, -25.0f, -20.4f};

    private volatile int wavelength = 3;
    private volatile boolean reading;

    public static void main(String[] args) throws Exception {
        System.out.println(args[0] + " -> " + new PonMeterPeer().attach(args[0]));
        Thread.currentThread().join();
    }

    @Override
    protected void serve(InputStream in) throws IOException {
        Thread readings = new Thread(this::report, "PonMeterPeer readings");
        readings.setDaemon(true);
        readings.start();
        byte[] frame;
        while ((frame = readFrame(in, 0xAA, 11)) != null) {
            if ((frame[11] & 0xff) == 0xBB) {
                answer(frame[1] & 0xff, frame[2] & 0xff);
            }
        }
        readings.interrupt();
    }

    private void answer(int command, int argument) throws IOException {
        switch (command) {
            case 0xDD:
                send(0xDD, argument, 0xBB); // the function, 1270 nm emitter
                break;
            case 0xAA:
                if (argument < DBM.length || argument == 10) {
                    wavelength = argument;
                    send(0xAA, 0x80 | argument << 3, 0); // range down to -70 dBm
                } else {
                    send(0x55, 0, 0);
                }
                break;
            case 0xBA:
                send(0xBA, 0, 0);
                reading = true;
                break;
            case 0xBC:
                reading = false;
                send(0xBC, 0, 0);
                break;
            default:
                break;
        }
    }

    private void send(int type, int... payload) throws IOException {
        byte[] frame = new byte[payload.length + 3];
        frame[0] = 0x55;
        frame[1] = (byte) type;
        for (int i = 0; i < payload.length; i++) {
            frame[2 + i] = (byte) payload[i];
        }
        frame[frame.length - 1] = 0x0D;
        out.write(frame, 0, frame.length);
    }

    private void report() {
        boolean second = false;
        try {
            while (true) {
                Thread.sleep(200);
                if (reading) {
                    int id = wavelength == 10 ? (second ? 5 : 3) : wavelength;
                    second = !second;
                    byte[] dbm = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(DBM[id]).array();
                    send(0xBB, dbm[0], dbm[1], dbm[2], dbm[3], 0, id);
                }
            }
        } catch (InterruptedException | IOException e) {
            // stopped
        }
    }
}
