/*
 * Builds outgoing command frames. Each frame is an 8-byte header, the content bytes, a 2-byte
 * checksum and the trailer 0xEE 0xFF. The header holds 0xDD, the protocol class and version from
 * ProtocolConstants, two zero bytes, the big-endian total length and the command byte. Each public
 * builder only chooses the command byte and passes its content, using an empty string when there
 * is none.
 */
package app.speedtest.protocol.ver1;

import app.transport.ByteUtils;
import app.net.ProtocolConstants;

public class CommandPacketBuilder {

    public static byte[] buildPing() {
        return CommandPacketBuilder.buildPacket((byte) 0x1E, "");
    }

    /**
     * @param content json格式的内容，没有内容时用空白字符串填充，不要用null来填充
     */
    private static byte[] buildPacket(byte command, String content) {
        // Turns the escaped slash "\/" back into "/" before the length is measured, so the header
        // length counts the unescaped text.
        content = content.replace("\\/", "/");
        int packetLength = content.getBytes().length + 4 + 4;

        byte[] singleCommandBuf = new byte[packetLength];
        singleCommandBuf[0] = (byte) 0xDD;
        singleCommandBuf[1] = ProtocolConstants.protocolClass;
        singleCommandBuf[2] = ProtocolConstants.class3Version;
        singleCommandBuf[3] = 0;
        singleCommandBuf[4] = 0;
        // 总长度包含2字节CRC和2字节帧尾
        int realLength = packetLength + 4;

        singleCommandBuf[5] = (byte) ((realLength >> 8) & 0xff);
        singleCommandBuf[6] = (byte) (realLength & 0xff);
        singleCommandBuf[7] = (byte) command;
        if (!"".equals(content)) {
            byte[] encode = content.trim().getBytes();
            System.arraycopy(encode, 0, singleCommandBuf, 8, encode.length);
        }

        // The checksum covers header and content only, because it runs before the checksum bytes
        // and trailer are placed in packet.
        byte[] result = ByteUtils.checksum(singleCommandBuf);

        byte[] packet = new byte[realLength];
        System.arraycopy(singleCommandBuf, 0, packet, 0, packetLength);
        packet[singleCommandBuf.length] = result[0];
        packet[singleCommandBuf.length + 1] = result[1];

        packet[singleCommandBuf.length + 2] = (byte) 0xEE;
        packet[singleCommandBuf.length + 3] = (byte) 0xFF;

        return packet;
    }

    public static byte[] buildStart(String params) {
        return CommandPacketBuilder.buildPacket((byte) 0xC1, params);
    }

    public static byte[] buildStop() {
        return CommandPacketBuilder.buildPacket((byte) 0xA8, "");
    }

    public static byte[] buildConfig(String params) {
        return CommandPacketBuilder.buildPacket((byte) 0x0E, params);
    }

    public static byte[] buildStatus(String params) {
        return CommandPacketBuilder.buildPacket((byte) 0xA6, params);
    }

    public static byte[] buildResultReport(String params) {
        return CommandPacketBuilder.buildPacket((byte) 0x0C, params);
    }

    public static byte[] buildReply(String params) {
        return CommandPacketBuilder.buildPacket((byte) 0xA5, params);
    }

    public static byte[] buildQuery(String params) {
        return CommandPacketBuilder.buildPacket((byte) 0x2E, params);
    }
}
