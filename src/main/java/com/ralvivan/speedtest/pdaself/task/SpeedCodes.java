/*
 * Holds shared integer constants for the speed test: phase types, end codes that
 * SpeedTestTask.callPrompt turns into messages, and mode and count values.
 */
package com.ralvivan.speedtest.pdaself.task;

public class SpeedCodes {
    public static final int TYPE_NONE = 0;
    /**
     * These type values differ from SpeedTestTask's private ones, which number download from 0.
     */
    public static final int TYPE_DOWNLOAD = 1;
    public static final int TYPE_UPLOAD = 2;
    public static final int TYPE_FINISHED = 3;

    public static final int CODE_TEN = 0xa;

    public static final int CODE_STOPPED = 0xa8; // 停止测试
    public static final int CODE_161 = 0xa1;
    public static final int CODE_INVALID_URL = 0xe5; // 不合法的URL
    public static final int CODE_UNREACHABLE = 0xe4; // 测速服务器不可达
    public static final int CODE_SERVER_STATUS = 0xe6; // 服务器状态字异常

    /**
     * Mutable and static, so one value is shared by every user of this class in the process.
     */
    public static int currentCode = 0;

    public static final int CODE_225 = 0xe1;
    public static final int CODE_226 = 0xe2;
    public static final int CODE_INTERRUPTED = 0xe3;
    public static final int CODE_ZERO = 0;

    public static final int MODE_TWO = 

        2;
    public static final int PORT_34 = 

        34;

    public static final int MODE_ONE = 

        1;
    public static final int COUNT_FOUR =             0x4;
    public static final int COUNT_FIVE =             0x5;
}
