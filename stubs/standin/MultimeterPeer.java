package standin;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the handheld's multimeter board on its serial port (see SerialPeer). It measures
 * the line it keeps: DC and AC voltage, loop resistance, capacitance and insulation resistance.
 * Requests are 8-byte frames FF cmd 00 00 00 00 00 ~cmd; each reply is FF reply-cmd status and the
 * value in 3 bytes, least significant first (V and nF x 1000, ohm x 100, Mohm x 1000), then 2
 * bytes. Status: 00 normal, 06 AC on the line, 07/08 negative/positive DC, 09 over the range,
 * 02 safe to leave; FB an unknown command, FC a broken frame.
 */
public class MultimeterPeer extends SerialPeer {

    /** the line under test */
    public volatile double dcVolts = 0;
    public volatile double acVolts = 0;
    public volatile double loopOhms = 532.6;
    public volatile double capacitanceNf = 52.3;
    public volatile double insulationMohm = 20.5;
    /** whether the line is discharged, so that the meter may be left */
    public volatile boolean safe = true;

    @Override
    protected void serve(InputStream in) throws IOException {
        byte[] f;
        while ((f = readFrame(in, 0xFF, 7)) != null) {
            int cmd = f[1] & 0xFF;
            if ((f[7] & 0xFF) != (cmd ^ 0xFF)) {
                answer(0xFC, 0, 0);
                continue;
            }
            int lineStatus = acVolts != 0 ? 0x06 : dcVolts != 0 ? 0x08 : 0x00;
            switch (cmd) {
                case 0xFD: // activate
                case 0x21: // end of AC mode
                case 0x22: // end of loop-resistance mode
                    answer(cmd, 0, 0);
                    break;
                case 0x01:
                    answer(0x11, acVolts != 0 ? 0x06 : dcVolts < 0 ? 0x07 : 0x08, Math.abs(dcVolts) * 1000);
                    break;
                case 0x31:
                    answer(0x41, acVolts != 0 ? 0x06 : 0x08, acVolts * 1000);
                    break;
                case 0x02:
                    answer(0x12, lineStatus, loopOhms * 100);
                    break;
                case 0x03:
                    answer(0x13, lineStatus, capacitanceNf * 1000);
                    break;
                case 0x04:
                    answer(0x14, lineStatus, insulationMohm * 1000);
                    break;
                case 0x05:
                case 0xAA:
                    answer(cmd == 0x05 ? 0x15 : 0xBB, safe ? 0x02 : 0x00, 0);
                    break;
                default:
                    // loop resistance against the fixed ranges 100, 600, 1000, 2000, 5600, 10000, 20000 ohm
                    int range = cmd - 0xA1;
                    if (range < 0 || range > 6) {
                        answer(0xFB, 0, 0);
                        break;
                    }
                    int limit = new int[]{100, 600, 1000, 2000, 5600, 10000, 20000}[range];
                    answer(cmd + 0x10, lineStatus == 0 && loopOhms > limit ? 0x09 : lineStatus, loopOhms * 100);
                    break;
            }
        }
    }

    private void answer(int cmd, int status, double scaled) throws IOException {
        long value = Math.round(scaled);
        out.write(new byte[]{(byte) 0xFF, (byte) cmd, (byte) status, (byte) value, (byte) (value >> 8),
                (byte) (value >> 16), 0, 0});
        out.flush();
    }
}
