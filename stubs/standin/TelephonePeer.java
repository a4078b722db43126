package standin;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the handheld's telephone (POTS) module on its serial port (see SerialPeer), with
 * the line it keeps. Requests are AA c1 c2 00 BB: phone mode DA CA / off DF CF, off hook DB CB, on
 * hook DC CC, a DTMF digit EF '0'..'9', '*', '#', ring acknowledged DE AE. Each but the last is
 * acknowledged with 55 c1 AE 00 0D (a digit with 55 EF digit 00 0D). A call rings with 55 DD AD 00
 * 0D and stops with 55 DE AD 00 0D.
 */
public class TelephonePeer extends SerialPeer {

    public volatile boolean phoneMode;
    public volatile boolean offHook;
    public final StringBuffer dialled = new StringBuffer();
    public volatile int ringsAcknowledged;

    @Override
    protected void serve(InputStream in) throws IOException {
        byte[] f;
        while ((f = readFrame(in, 0xAA, 4)) != null) {
            int c1 = f[1] & 0xFF;
            int c2 = f[2] & 0xFF;
            if (c1 == 0xEF) {
                dialled.append((char) c2);
                reply(c1, c2);
                continue;
            }
            switch (c1 << 8 | c2) {
                case 0xDACA:
                    phoneMode = true;
                    reply(c1, 0xAE);
                    break;
                case 0xDFCF:
                    phoneMode = false;
                    reply(c1, 0xAE);
                    break;
                case 0xDBCB:
                    offHook = true;
                    reply(c1, 0xAE);
                    break;
                case 0xDCCC:
                    offHook = false;
                    reply(c1, 0xAE);
                    break;
                case 0xDEAE:
                    ringsAcknowledged++;
                    break;
                default:
                    break;
            }
        }
    }

    /** An incoming call rings (true) or stops ringing (false). */
    public void ring(boolean ringing) throws IOException {
        reply(ringing ? 0xDD : 0xDE, 0xAD);
    }

    private void reply(int r1, int r2) throws IOException {
        out.write(new byte[]{0x55, (byte) r1, (byte) r2, 0, 0x0D});
        out.flush();
    }
}
