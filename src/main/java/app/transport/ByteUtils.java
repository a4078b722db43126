/*
 * Byte helpers for the transport: string encoding, array joining, and the two-byte checksum that
 * isValidFrame checks against the bytes stored just before a frame's last two.
 */
package app.transport;

import java.nio.charset.Charset;
import java.util.Arrays;

public class ByteUtils {

    public static int toUnsigned(byte b) {
        return b & 0xFF;
    }

    public static byte[] toBytes(String input) {
        return encode(input, "UTF-8");
    }

    public static byte[] encode(String input, String fileEncode) {
        if (input == null) return null;

        Charset charset = Charset.forName(fileEncode);
        return input.getBytes(charset);
    }
    /**
     * A null first array counts as empty; each later array is copied after it in argument order.
     */
    public static byte[] concat(byte[] a, byte[]... bs) {
        if (a == null) {
            a = new byte[0];
        }
        int len = a.length;
        for (byte[] b : bs) {
            len += b.length;
        }
        byte[] result = Arrays.copyOf(a, len);
        int index = a.length;
        for (byte[] b : bs) {
            System.arraycopy(b, 0, result, index, b.length);
            index += b.length;
        }
        return result;
    }

    public static byte[] checksum(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            sum += toUnsigned(b);
        }
        // The sum is reduced mod 65535, then negated in two's complement. For bytes 01 02 the sum
        // is 3 and checksum is -3, which gives the bytes FF FD.
        int checksum = (~(sum % 65535)) + 1;
        return new byte[]{(byte) (checksum >> 8), (byte) checksum};
    }

    public static boolean isValidFrame(byte[] frame) {
        if (frame == null) {
            return false;
        }
        int len = frame.length;
        // The checksum covers everything except the last four bytes, and the next two bytes hold
        // it, high byte first.
        byte[] checks = checksum(Arrays.copyOf(frame, len - 4));
        return checks[0] == frame[len - 4]
                && checks[1] == frame[len - 3];
    }
}
