/*
 * Defines the frames exchanged with the box: each constant holds a command ID byte, the byte a
 * reply must carry for success, and a default body. buildRequest wraps a body in an 8-byte header
 * and a 4-byte tail that carry the total length and a checksum. checkResponse judges a reply by
 * its ID and by a flag whose position depends on the command. Two nested classes are Gson models
 * for device info and a timestamp message.
 */
package device.power.box.protocol;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import app.transport.ByteUtils;

import com.ralvivan.support.util.WifiConnector;

import java.security.InvalidParameterException;
import java.util.Arrays;

@SuppressWarnings({"unused", "MismatchedReadAndWriteOfArray"})
public enum BoxCommand {


    /**
     * 上电
     */
    powerOn((byte) 0xA2, (byte) 0x10, (byte) 0x01, (byte) 0x01),

    /**
     * 下电
     */
    powerOff((byte) 0xA2, (byte) 0x20, (byte) 0x01, (byte) 0x02),


    /**
     * 模拟上电
     */
    powerOnSimulate((byte) 0xEA, (byte) 0x10, (byte) 0x01, (byte) 0x01),

    /**
     * 模拟下电
     */
    powerOffSimulate((byte) 0xEA, (byte) 0x20, (byte) 0x01, (byte) 0x02),

    /**
     * Telnet连接
     */
    telnetConnect((byte) 0xB9, (byte) 0x10, (byte) 0x01),

    /**
     * Telnet关闭
     */
    telnetDisconnect((byte) 0xB9, (byte) 0x20, (byte) 0x02),

    /**
     * 远端执行命令
     */
    cmd((byte) 0xC9, (byte) 0x00, (byte) 0x00),

    /**
     * 打开AP热点
     */
    apOn((byte) 0xCC, (byte) 0x10, (byte) 0x01, (byte) 0x01),

    /**
     * 关闭AP热点
     */
    apOff((byte) 0xCC, (byte) 0x20, (byte) 0x01, (byte) 0x02),

    /**
     * 初始化设备
     */
    initDevice((byte) 0xC1, (byte) 0x00),

    /**
     * 获取设备信息
     */
    deviceInfo((byte) 0xA9, (byte) 0x00),

    /**
     * 保活包
     */
    keepLive((byte) 0xAD, (byte) 0x00, (byte) 0x01, (byte) 0x00),

    /**
     * 升级
     */
    update((byte) 0xBA, (byte) 0x10);


    /**
     * 指令
     */
    private final byte cmdID;

    /**
     * 成功时候的标志
     */
    private final byte ok;

    /**
     * 内容
     */
    private final byte[] content;

    private final byte[] head;
    // The tail buffer belongs to the constant, and its two checksum bytes are overwritten on each
    // buildRequest call.
    private final byte[] tail;

    /**
     * @param cmd     指令
     * @param ok      ok标志
     * @param content 内容
     */
    BoxCommand(byte cmd, byte ok, byte... content) {
        this.cmdID = cmd;
        // Header layout: bytes 0 to 4 are a fixed prefix, 5 and 6 hold the frame length set in
        // assemble, and 7 holds the command ID. The tail holds two checksum bytes followed by a
        // fixed two-byte end marker.
        this.head = new byte[8];
        this.tail = new byte[4];

        head[0] = (byte) 0xdd;
        head[1] = (byte) 0x02;
        head[2] = (byte) 0x01;
        head[3] = (byte) 0x03;
        head[4] = (byte) 0x00;
        head[7] = (byte) cmd;

        tail[2] = (byte) 0xee;
        tail[3] = (byte) 0xff;

        this.ok = ok;
        this.content = content;

    }

    // Total length counts the 8-byte header, the body and the 4-byte tail. Example: powerOn has a
    // 2-byte body, so length is 14, header bytes 5 and 6 become 0x00 and 0x0E, and the checksum is
    // taken over header and body before the tail is appended.
    private byte[] assemble(byte[] head, byte[] body, byte[] tail) {
        int length = 12;
        if (body != null) {
            length += body.length;
            head = ByteUtils.concat(head, body);
        }
        // Length is stored big-endian in two bytes, so only its low 16 bits are kept.
        head[5] = (byte) (length >> 8);
        head[6] = (byte) length;
        byte[] checkSum = ByteUtils.checksum(head);
        tail[0] = checkSum[0];
        tail[1] = checkSum[1];
        return ByteUtils.concat(head, tail);
    }

    // Only byte 7 is compared. Constants that share an ID are covered by one entry, so powerOff
    // and telnetDisconnect frames also match, while the initDevice ID does not.
    public static boolean isKnownCommand(byte[] frame) {
        if (frame == null || frame.length < 8) {
            return false;
        }
        return frame[7] == powerOn.cmdID ||
                frame[7] == telnetConnect.cmdID ||
                frame[7] == cmd.cmdID ||
                frame[7] == powerOnSimulate.cmdID ||
                frame[7] == deviceInfo.cmdID ||
                frame[7] == apOn.cmdID ||
                frame[7] == keepLive.cmdID ||
                frame[7] == update.cmdID;
    }

    public boolean checkResponse(byte[] frame) {
        // Once a frame has at least 13 bytes, the reads at indices 8 and 9 below are always in
        // range.
        if (frame == null || frame.length < 13) {
            return false;
        }
        if (frame[7] != cmdID) {
            return false;
        }
        // Where the success flag sits depends on the command. Any ID not listed here, including
        // the deviceInfo and initDevice IDs, yields false.
        switch (cmdID) {
            // Telnet and update replies carry the flag at byte 8, for example 0x10 for
            // telnetConnect and 0x20 for telnetDisconnect.
            case (byte) 0xB9:
            case (byte) 0xBA:
                return frame[8] == ok;
            // Power, simulated power and AP replies carry it at byte 9; a powerOff reply passes
            // only when byte 9 is 0x20.
            case (byte) 0xA2:
            case (byte) 0xEA:
            case (byte) 0xCC:
                return frame[9] == ok;
            // For remote commands the ok field is ignored, and any nonzero byte 8 counts as
            // success.
            case (byte) 0xC9:
                return frame[8] != 0x0;
            // Keep-alive success is fixed at byte 8 equal to 0x01 and byte 9 equal to 0x00.
            case (byte) 0xAD:
                return frame[8] == 0x01 && frame[9] == 0x00;
        }
        return false;
    }

    /**
     * 根据参数构建不同指令
     *
     * @return 无参时使用默认内容, 有一个参数时以该参数加回车换行作为内容
     */
    public byte[] buildRequest(String... params) {
        // A single parameter replaces the default content rather than adding to it, and two or
        // more throw InvalidParameterException naming them; a null array takes the default path.
        if (params == null || params.length == 0) {
            // 无参, 返回
            return assemble(head, content, tail);
        } else if (params.length == 1) {
            return assemble(head, ByteUtils.toBytes(params[0] + "\r\n"), tail);
        }

        throw new InvalidParameterException(Arrays.toString(params));
    }

    // Gson model of the box's device info; the JSON key ver maps to version.
    public static class BoxDeviceInfo {
        @SerializedName("regionNo")
        private String regionNo;
        @SerializedName("ver")
        private String version;
        @SerializedName("mac")
        private String mac;
        @SerializedName("apSsid")
        private String apSsid;
        @SerializedName("apPassword")
        private String apPassword;
        @SerializedName("apSecurityPolicy")
        private String apSecurityPolicy;
        @SerializedName("firmwareSystemVersion")
        private String firmwareSystemVersion;
        @SerializedName("firmwareMarker")
        private String firmwareMarker;

        public String getApPassword() {
            return apPassword;
        }

        public void setApPassword(String apPassword) {
            this.apPassword = apPassword;
        }

        public String getApSecurityPolicy() {
            return apSecurityPolicy;
        }

        public void setApSecurityPolicy(String apSecurityPolicy) {
            this.apSecurityPolicy = apSecurityPolicy;
        }

        public String getApSsid() {
            return apSsid;
        }

        public void setApSsid(String apSsid) {
            this.apSsid = apSsid;
        }

        public String getFirmwareMarker() {
            return firmwareMarker;
        }

        public void setFirmwareMarker(String firmwareMarker) {
            this.firmwareMarker = firmwareMarker;
        }

        public String getFirmwareSystemVersion() {
            return firmwareSystemVersion;
        }

        public void setFirmwareSystemVersion(String firmwareSystemVersion) {
            this.firmwareSystemVersion = firmwareSystemVersion;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getRegionNo() {
            return regionNo;
        }

        public void setRegionNo(String regionNo) {
            this.regionNo = regionNo;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public WifiConnector.WifiCipher getWifiCipher() {
            // Keys are tested in the order WPA, WEP, NONE, so a policy naming both WPA and WEP
            // resolves to WPA; a null, empty or unmatched policy gives WIFICIPHER_INVALID.
            if (!TextUtils.isEmpty(apSecurityPolicy)) {
                if (apSecurityPolicy.contains("WPA")) {
                    return WifiConnector.WifiCipher.WIFICIPHER_WPA;
                }
                if (apSecurityPolicy.contains("WEP")) {
                    return WifiConnector.WifiCipher.WIFICIPHER_WEP;
                }
                if (apSecurityPolicy.contains("NONE")) {
                    return WifiConnector.WifiCipher.WIFICIPHER_NOPASS;
                }

            }
            return WifiConnector.WifiCipher.WIFICIPHER_INVALID;
        }

        @Override
        public String toString() {
            return "BoxDeviceInfo{" +
                    "regionNo='" + regionNo + '\'' +
                    ", version='" + version + '\'' +
                    ", mac='" + mac + '\'' +
                    ", apSsid='" + apSsid + '\'' +
                    ", apPassword='" + apPassword + '\'' +
                    ", apSecurityPolicy='" + apSecurityPolicy + '\'' +
                    '}';
        }
    }

    public static class BoxTimestamp {
        @SerializedName("time")
        private String time;
        @SerializedName("sender")
        private final String sender;

        /**
         * The sender is fixed to onu for instances built with this constructor, and callers fill
         * in the time.
         */
        public BoxTimestamp() {
            sender = "onu";
        }

        public String getSender() {
            return sender;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getTime() {
            return time;
        }
    }
}
