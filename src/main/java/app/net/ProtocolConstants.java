/*
 * Protocol values shared by the networking code: command codes, marker bytes, numeric codes,
 * speeds and timeouts. The device-type and version bytes are mutable statics that start from those
 * codes and can be reassigned by any class.
 */
package app.net;

/**
 * 常量类
 */

public class ProtocolConstants {
    public static final int CMD_A = 0xA8;// 168
    public static final int CMD_C = 0x00;// 00
    public static final int CMD_B = 0xA9;// 169
    /**
     * These are cast to byte, so as signed Java values they hold -35, -18 and -1. Compare them
     * with other bytes, or mask with 0xFF before comparing them with ints.
     */
    public static final byte BYTE_B = (byte) 0xDD;// 221
    public static final byte BYTE_C = (byte) 0xEE;// 238
    public static final byte BYTE_D = (byte) 0xFF;// 255
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_6 = 6;

    public static final int CODE_5 = 5;
    public static final boolean FLAG_ENABLED = true;
    public static final int SPEED_510000 = 510 * 1000;
    public static final int SPEED_320000 = 320 * 1000;
    public static final int SPEED_310000 = 310 * 1000;
    public static byte defaultDeviceType = (byte) CODE_3;
    public static byte secondDeviceType = (byte) CODE_4;
    public static byte thirdDeviceType = (byte) CODE_6;
    public static byte protocolClass = (byte) CODE_3;

    public static byte deviceType = (byte) CODE_3;
    public static byte class3Version = (byte) 0x00;
    public static byte class4Version = (byte) 0x00;

    public static byte class5Version = (byte) 0x00;
    public static byte class5SecondVersion = (byte) 0x00;
    public static byte class6Version = (byte) 0x00;
    public static byte class2Version = (byte) 0x01;
    public static final int TIMEOUT_11 = 11;
    public static final int TIMEOUT_12 = 12;
}
