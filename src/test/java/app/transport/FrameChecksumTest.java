package app.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvivan.support.util.CommandDispatcher;

import net.renvatec.command.CommandOrder;

import org.junit.Test;

public class FrameChecksumTest {

    private static final byte[] HEAD = {(byte) 0xDD};
    private static final byte[] TAIL = {(byte) 0xEE, (byte) 0xFF};

    @Test
    public void checksumIsTheNegatedSumOfUnsignedBytes() {
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFD}, ByteUtils.checksum(new byte[]{0x01, 0x02}));
        // 65535 is taken off before negating: 0xFF * 258 = 65790 -> 255 -> 0xFF01
        byte[] many = new byte[258];
        java.util.Arrays.fill(many, (byte) 0xFF);
        assertArrayEquals(new byte[]{(byte) 0xFF, 0x01}, ByteUtils.checksum(many));
    }

    @Test
    public void builtFrameIsCutFromAStreamAndChecked() {
        byte[] frame = CommandOrder.OpenAp.build();
        assertEquals(14, frame.length);
        assertEquals(14, (frame[5] << 8) | frame[6]);

        // as the transports cut it: from the first head to the tail after it
        byte[] stream = ByteUtils.concat(new byte[]{0x11, (byte) 0xEE}, frame, new byte[]{(byte) 0xDD, 0x02});
        int start = CommandDispatcher.ByteUtils.indexOf(stream, HEAD);
        int end = CommandDispatcher.ByteUtils.indexOf(CommandDispatcher.ByteUtils.copyRange(stream, start, stream.length), TAIL);
        byte[] cut = CommandDispatcher.ByteUtils.copyRange(stream, start, start + end + TAIL.length);
        assertArrayEquals(frame, cut);
        assertTrue(ByteUtils.isValidFrame(cut));
        assertEquals("DD 02 01 03 00 00 0E CC 01 01", CommandDispatcher.ByteUtils.bytesToHex(
                CommandDispatcher.ByteUtils.copyRange(cut, 0, 10)));

        cut[9] = 0x02;
        assertFalse(ByteUtils.isValidFrame(cut));
        assertFalse(ByteUtils.isValidFrame(null));
    }
}
