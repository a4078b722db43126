/*
 * Builds outbound M2p frames: each public method fixes a command byte and passes optional text
 * content to buildPacket. buildPacket lays out an 8-byte header, the content bytes, two checksum
 * bytes from ByteUtils.checksum and the 0xEE 0xFF tail. The header reads
 * ProtocolConstants.protocolClass and deviceType, which SeedTestProtocol sets on detection, so
 * frames built before detection use whatever those fields already held.
 */
package app.protocol.m2pbox;

import app.transport.ByteUtils;
import app.net.ProtocolConstants;

public class M2pPacketBuilder {
    public static byte[] buildHeartbeat() {
        return buildPacket((byte) 0x1E, "");
    }

    public static byte[] buildQuery() {
        return buildPacket((byte) 0x0B, "");
    }

    /**
     * Produces the same bytes as buildHeartbeat.
     */
    public static byte[] buildInfo() {
        return buildPacket((byte) 0x1E, "");
    }

    public static byte[] buildCancel() {
        return buildPacket((byte) -88, "");
    }

    public static byte[] buildCommand14(String content) {
        return buildPacket((byte) 14, content);
    }

    public static byte[] buildCommand43(String content) {
        return buildPacket((byte) 43, content);
    }

    public static byte[] buildCommand90(String content) {
        return buildPacket((byte) -90, content);
    }

    public static byte[] buildCommand63(String content) {
        return buildPacket((byte) -63, content);
    }

    public static byte[] buildCommand46(String content) {
        return buildPacket((byte) 46, content);
    }

    public static byte[] buildCommand12(String content) {
        return buildPacket((byte) 12, content);
    }

    private static byte[] buildPacket(byte command, String content) {
        // Removes every backslash before the packet is sized.
        String clean = content.replaceAll("\\\\", "");
        int dataLen = clean.getBytes().length + 8;  // packet length without CRC and footer
        byte[] raw = new byte[dataLen];

        // --- HEADER ---
        raw[0] = (byte) 0xDD;
        raw[1] = ProtocolConstants.protocolClass;
        raw[2] = ProtocolConstants.class5Version;

        // Byte 3 carries the detected device type: 4 for secondDeviceType, 6 for thirdDeviceType,
        // otherwise 3.
        if (ProtocolConstants.deviceType == ProtocolConstants.secondDeviceType)
            raw[3] = 0x04;
        else if (ProtocolConstants.deviceType == ProtocolConstants.thirdDeviceType)
            raw[3] = 0x06;
        else
            raw[3] = 0x03;

        raw[4] = 0x00;

        // The length field covers the whole frame: for "{}" dataLen is 10 and totalLen 14, written
        // big-endian as 0x00 0x0E in bytes 5 and 6.
        int totalLen = dataLen + 4;
        raw[5] = (byte) (0xFF & (totalLen >> 8));
        raw[6] = (byte) (0xFF & totalLen);

        raw[7] = command;

        // --- PAYLOAD ---
        if (!"".equals(clean)) {
            // The length was counted before trim, so any trimmed whitespace leaves zero bytes at
            // the end of the payload.
            byte[] payload = clean.trim().getBytes();
            System.arraycopy(payload, 0, raw, 8, payload.length);
        }

        // --- CRC ---
        byte[] crc = ByteUtils.checksum(raw);
        // The checksum covers only header and payload, since raw excludes the four trailing bytes.
        byte[] full = new byte[totalLen];
        System.arraycopy(raw, 0, full, 0, dataLen);
        full[dataLen] = crc[0];
        full[dataLen + 1] = crc[1];

        // --- TAIL FLAG ---
        full[dataLen + 2] = (byte) 0xEE;
        full[dataLen + 3] = (byte) 0xFF;

        return full;
    }
}
