package standin;

import app.transport.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the functions of the Bluetooth test box (the test module the handheld reaches over
 * Bluetooth RFCOMM): bar-code scanner, look-for tone, red light, flash light, cable matcher, the
 * fibre "He" and "Qing" checks, the PON power meter, the function register and the heartbeat. It
 * answers the module's "DD" command frames (DD 02 01 03 00 len cmd payload checksum EE FF) from
 * its own state: what is powered, the code under the scanner, the ONUs on the fibre, the light
 * level at the meter. Its function register is 0: it reports no module functions, so the module
 * licence check keeps refusing.
 *
 * Bluetooth is reached only under Robolectric: a test pairs a device and serves the shadow RFCOMM
 * socket's streams with {@link #serve}.
 */
public class TestBoxPeer {

    /** the code under the scanner */
    public volatile String barCode = "6901234567892";
    public volatile boolean barCodePower;
    public volatile boolean lookFor;
    public volatile boolean redLight;
    public volatile boolean flashLight;
    public volatile boolean cable;
    public volatile boolean heCheckPower;
    public volatile boolean qingCheckPower;
    /** the licensed module functions, one bit each */
    public volatile long functionRegister;
    public volatile int heartbeats;
    /** the result code of a Qing check */
    public volatile int qingResult = 1;
    /** the light level at the PON meter, dBm */
    public volatile double ponDbm = -18.52;
    /** the wavelength code being measured, or -1 while the meter is off */
    public volatile int ponWaveLength = -1;
    /** wavelength codes the meter measures (850/1300 multimode ones are not fitted) */
    public final List<Integer> ponWaveLengths = Arrays.asList(2, 3, 4, 5, 6, 7);
    /** the ONUs the He check finds on the fibre */
    public final List<Onu> onus = new ArrayList<>();
    /** what the handheld acknowledged: "He" or "Qing" */
    public final List<String> acknowledged = new ArrayList<>();

    private OutputStream out;

    /** One ONU on the fibre: GPON or EPON, serial number (4 letters, 8 hex digits), passwords, LOID and its optical power. */
    public static class Onu {
        public boolean gpon = true;
        public String sn = "ZTEG1A2B3C4D";
        public String password = "0123456789";
        public String loid = "loid-000000000000000001";
        public String loidPassword = "pwd000000001";
        public double dbm = -21.35;
    }

    public TestBoxPeer() {
        onus.add(new Onu());
    }

    /** Answers each frame from the handheld until the stream ends. */
    public void serve(InputStream in, OutputStream out) throws IOException {
        this.out = out;
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        for (int b, last = 0; (b = in.read()) >= 0; last = b) {
            if (frame.size() == 0 && b != 0xDD) {
                continue;
            }
            frame.write(b);
            if (last == 0xEE && b == 0xFF) {
                byte[] f = frame.toByteArray();
                frame.reset();
                if (f.length >= 12 && ByteUtils.isValidFrame(f)) {
                    handle(f[7] & 0xFF, Arrays.copyOfRange(f, 8, f.length - 4));
                }
            }
        }
    }

    /** A code read while the scanner is powered: the box sends it unasked. */
    public void scan(String code) throws IOException {
        barCode = code;
        if (barCodePower) {
            send(0xEC, ByteUtils.concat(new byte[]{1}, code.getBytes(StandardCharsets.UTF_8)));
        }
    }

    private void handle(int cmd, byte[] payload) throws IOException {
        boolean on = payload.length > 1 && payload[1] == 1;
        switch (cmd) {
            case 0xEB:
                barCodePower = on;
                send(cmd, 1, on ? 0x10 : 0x20);
                break;
            case 0xEC:
                if (barCodePower) {
                    send(cmd, ByteUtils.concat(new byte[]{1}, barCode.getBytes(StandardCharsets.UTF_8)));
                } else {
                    send(cmd, 0);
                }
                break;
            case 0xEF:
                lookFor = on;
                send(cmd, 1, on ? 0x10 : 0x20);
                break;
            case 0x3A:
                redLight = on;
                send(cmd, 1, on ? 0x10 : 0x20);
                break;
            case 0x3B:
                cable = on;
                send(cmd, 1, on ? 0x10 : 0x20);
                break;
            case 0x3C:
                flashLight = on;
                send(cmd, 1, on ? 0x10 : 0x20);
                break;
            case 0xED:
                byte[] register = new byte[9];
                for (int i = 0; i < 8; i++) {
                    register[1 + i] = (byte) (functionRegister >> (56 - 8 * i));
                }
                send(cmd, register);
                break;
            case 0xAD:
                heartbeats++;
                send(cmd, 1, 0);
                break;
            case 0xB5: // He check power
                heCheckPower = on;
                send(cmd, 1, on ? 0x10 : 0x20);
                break;
            case 0xB6: // He check: started, then the ONU records
                send(cmd, 1, heCheckPower ? 0x10 : 0x11);
                if (heCheckPower) {
                    sendOnus();
                }
                break;
            case 0xB7:
                acknowledged.add("He");
                break;
            case 0xB4: // Qing check power
                qingCheckPower = on;
                send(cmd, 1, on ? 0x10 : 0x20);
                break;
            case 0xB2: // Qing check: started, then its result
                send(cmd, 1, qingCheckPower ? 0x10 : 0x11);
                if (qingCheckPower) {
                    send(0xB8, 1, qingResult);
                }
                break;
            case 0xB8:
                acknowledged.add("Qing");
                break;
            case 0x07: // PON meter on a wavelength: 1 measures it, 0 cannot
                boolean fitted = payload.length > 1 && ponWaveLengths.contains((int) payload[1]);
                ponWaveLength = fitted ? payload[1] : -1;
                send(cmd, 1, fitted ? 1 : 0);
                break;
            case 0x08:
                sendPonReading();
                break;
            case 0x09:
                ponWaveLength = -1;
                send(cmd, 0, 1);
                break;
            default:
                break;
        }
    }

    /**
     * One reading: wavelength code, sign (1 negative, 2 below the range), |dBm| x 100, power x 100
     * (4 bytes) and its unit (1 nW, 2 uW, 3 mW).
     */
    private void sendPonReading() throws IOException {
        if (ponWaveLength < 0) {
            return; // the meter is off: nothing to read
        }
        double dbm = ponDbm;
        int sign = dbm < -50 ? 2 : dbm < 0 ? 1 : 0;
        int centiDbm = (int) Math.round(Math.abs(dbm) * 100);
        double microwatts = Math.pow(10, dbm / 10) * 1000;
        int unit = microwatts < 1 ? 1 : microwatts < 1000 ? 2 : 3;
        long centiPower = Math.round(microwatts * (unit == 1 ? 1000 : unit == 2 ? 1 : 0.001) * 100);
        send(0x08, 1, ponWaveLength, sign, centiDbm >> 8, centiDbm, (int) (centiPower >> 24), (int) (centiPower >> 16),
                (int) (centiPower >> 8), (int) centiPower, unit);
    }

    /** The He check's records: count, PON type, then 56 bytes per ONU. */
    private void sendOnus() throws IOException {
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        records.write(onus.size());
        records.write(!onus.isEmpty() && onus.get(0).gpon ? 1 : 0);
        for (Onu onu : onus) {
            records.write(onu.sn.substring(0, 4).getBytes(StandardCharsets.ISO_8859_1));
            for (int i = 4; i < 12; i += 2) {
                records.write(Integer.parseInt(onu.sn.substring(i, i + 2), 16));
            }
            records.write(field(onu.password, 10));
            records.write(field(onu.loid, 24));
            records.write(field(onu.loidPassword, 12));
            int centi = (int) Math.round(Math.abs(onu.dbm) * 100);
            records.write((centi >> 8) | (onu.dbm < 0 ? 0x80 : 0));
            records.write(centi);
        }
        send(0xB7, records.toByteArray());
    }

    private static byte[] field(String text, int length) {
        return Arrays.copyOf(text.getBytes(StandardCharsets.ISO_8859_1), length);
    }

    private void send(int cmd, int... payload) throws IOException {
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) {
            bytes[i] = (byte) payload[i];
        }
        send(cmd, bytes);
    }

    private synchronized void send(int cmd, byte[] payload) throws IOException {
        byte[] head = ByteUtils.concat(new byte[]{(byte) 0xDD, 2, 1, 3, 0, 0, 0, (byte) cmd}, payload);
        int length = head.length + 4;
        head[5] = (byte) (length >> 8);
        head[6] = (byte) length;
        out.write(ByteUtils.concat(head, ByteUtils.checksum(head), new byte[]{(byte) 0xEE, (byte) 0xFF}));
        out.flush();
    }
}
