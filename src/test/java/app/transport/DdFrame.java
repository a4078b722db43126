package app.transport;

/**
 * The peers' side of the module links: a "DD" frame (DD 02 01 03 00, length, command, body, checksum, EE FF).
 */
public final class DdFrame {
    private DdFrame() {
    }

    public static byte[] of(int command, int... body) {
        byte[] bytes = new byte[body.length];
        for (int i = 0; i < body.length; i++) {
            bytes[i] = (byte) body[i];
        }
        return of(command, bytes);
    }

    public static byte[] of(int command, byte[] body) {
        byte[] head = ByteUtils.concat(new byte[]{(byte) 0xDD, 2, 1, 3, 0, 0, 0, (byte) command}, body);
        int length = head.length + 4;
        head[5] = (byte) (length >> 8);
        head[6] = (byte) length;
        return ByteUtils.concat(head, ByteUtils.checksum(head), new byte[]{(byte) 0xEE, (byte) 0xFF});
    }

    /** The same frame with its checksum broken. */
    public static byte[] corrupt(byte[] frame) {
        byte[] bad = frame.clone();
        bad[bad.length - 3]++;
        return bad;
    }
}
