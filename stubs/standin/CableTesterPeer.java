package standin;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the handheld's cable tester on its serial port (see SerialPeer), with the far-end
 * unit on the cable it keeps. A probe (12 bytes AA DD DC AA ... BB) is answered with frames ended
 * by 0D: 55 00 type 0D names the cable (DC network, DE telephone, EE coax), then one DC near far 0D
 * per conductor that reaches the far end: conductor near (1..8) lights the far unit's light far.
 */
public class CableTesterPeer extends SerialPeer {

    public volatile int type = 0xDC;
    /** the far-end pin of each near-end pin 1..8 (index 0 unused), 0 for an open conductor */
    public final int[] wiring = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    public volatile int probes;

    @Override
    protected void serve(InputStream in) throws IOException {
        while (readFrame(in, 0xAA, 11) != null) {
            probes++;
            out.write(new byte[]{0x55, 0, (byte) type, 0x0D});
            for (int pin = 1; pin <= 8; pin++) {
                if (wiring[pin] != 0) {
                    out.write(new byte[]{(byte) 0xDC, (byte) pin, (byte) wiring[pin], 0x0D});
                }
            }
            out.flush();
        }
    }
}
