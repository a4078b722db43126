/*
 * Defines every command frame the app sends, each enum constant holding a command id and a default
 * payload. buildWithPayload and build choose a payload, either the default or the caller's, and
 * buildFrame wraps it as an 8-byte header, the payload and a 4-byte tail. The header is DD 02 01
 * 03 00, a two-byte big-endian total length, then the command id; the tail is two checksum bytes,
 * then EE FF. For example, OpenAp gives 14 bytes: DD 02 01 03 00 00 0E CC 01 01 c0 c1 EE FF.
 */
package net.renvatec.command;

import app.transport.ByteUtils;

import java.security.InvalidParameterException;
import java.util.Arrays;

public enum CommandOrder {

    /**
     * The first argument becomes frame byte 7 and the remaining bytes are the default payload.
     * Power on and off of one device share an id and differ only in the payload, for example 01 01
     * versus 01 02.
     */
    BarCodePowerOn((byte) 0xEB, (byte) 0x01, (byte) 0x01),
    BarCodePowerOff((byte) 0xEB, (byte) 0x01, (byte) 0x02),
    BarCodeTrigger((byte) 0xEC),

    SuperModulPowerOn((byte) 0xA1, (byte) 0x01, (byte) 0x01),
    SuperModulPowerOff((byte) 0xA1, (byte) 0x01, (byte) 0x02),
    SuperModulUpdateOrder((byte) 0x2E),

    GetVersionAndRegion((byte) 0xA9),
    GetCurrentTimeOrder((byte) 0xC1),
    StopSpeedTestOrder((byte) 0xA8),
    SetNetworkParamOrder((byte) 0xA6),
    StartSpeedTest((byte) 0x0C),

    DeletFilesOrder((byte) 0xF3, (byte) 0x01, (byte) 0x01),
    BrowseFilesOrder((byte) 0xF2),

    //device 存储和校验相关
    GetFunctionRegisterNo((byte) 0xED),

    //open Ap
    OpenAp((byte) 0xCC, (byte) 0x01, (byte) 0x01),
    CloseAp((byte) 0xCC, (byte) 0x01, (byte) 0x02),

    //LK 模块电源
    LookforPowerOn((byte) 0xEF, (byte) 0x01, (byte) 0x01),
    LookforPowerOff((byte) 0xEF, (byte) 0x01, (byte) 0x02),

    //ping
    PingOrde((byte) 0xD1),

    Ifconfig((byte) 0xD3),

    Route((byte) 0xD4),

    //traceroute
    Tracert((byte) 0xD5),
    StopTracert((byte) 0xD6),
    StopPing((byte) 0xD2),

    //listen on port
    StartTcpDump((byte) 0xF1),
    StopTcpDump((byte) 0xF4),

    //光纤盒
    CablePowerOn((byte) 0x3B, (byte) 0x01, (byte) 0x01),
    CablePowerOff((byte) 0x3B, (byte) 0x01, (byte) 0x02),

    FlashLightPowerOn((byte) 0x3C, (byte) 0x01, (byte) 0x01),
    FlashLightPowerOff((byte) 0x3C, (byte) 0x01, (byte) 0x02),

    RedLightPowerOn((byte) 0x3A, (byte) 0x01, (byte) 0x01),
    RedLightPowerOff((byte) 0x3A, (byte) 0x01, (byte) 0x02),

    //开启和光吐模测试
    RevPonValueOrder((byte) 0x08, (byte) 0x01, (byte) 0x01),
    PonStopOrder((byte) 0x09, new byte[]{0x00}),
    PonCeilOrder((byte) 0x0B, (byte) 0x03),
    StartPonTest((byte) 0x07),

    //获取远程AP列表
    ScanRemoteAp((byte) 0xB1, (byte)0x01),

    //获取远程AP连接状态
    GetRemoteApConnectState((byte) 0xB3, (byte)0x01, (byte)0x00),

    //获取远程AP连接详情
    GetRemoteApConnectDetail((byte)0x5B, (byte)0x01, (byte)0x00),

    //升级固件
    UpdateFirmware((byte)0xAB),

    //关闭5G
    Close5G((byte)0xAC),

    //心跳包
    HeardBeat((byte)0xAD, (byte)0x01, (byte)0x00),

    //功能询问
    FunctionAsk((byte)0xAE, (byte)0x01, (byte)0x00),

    //瓶盖模组上电
    QingCheckPowerOn((byte)0xB4, (byte)0x01, (byte)0x01),
    //瓶盖模组下电
    QingCheckPowerOff((byte)0xB4, (byte)0x01, (byte)0x02),
    //开启瓶盖校验
    StartQingCheck((byte)0xB2, (byte)0x01, (byte)0x00),
    //回复校验成功
    ReplyQingCheckSuc((byte)0xB8, (byte)0x01, (byte)0x10),
    //回复校验失败
    ReplyQingCheckFaul((byte)0xB8, (byte)0x01, (byte)0x11),

    //扭单模组上电
    HeCheckPowerOn((byte)0xB5, (byte)0x01, (byte)0x01),
    //扭单模组下电
    HeCheckPowerOff((byte)0xB5, (byte)0x01, (byte)0x02),
    //开启扭单校验
    StartHeCheck((byte)0xB6, (byte)0x01, (byte)0x00),
    //回复校验成功
    ReplyHeCheckSuc((byte)0xB7, (byte)0x01, (byte)0x10),
    //回复校验失败
    ReplyHeCheckFaul((byte)0xB7, (byte)0x01, (byte)0x11),
    //获取扭单模组启动过程信息反馈
    HeCheckProcessStatus((byte)0xBB, (byte)0x01, (byte)0x00),

    //重新获取s120版本信息
    S120Version((byte)0xBA, (byte)0x01, (byte)0x00),
    // s120升级开始
    S120UpdateBegin((byte)0x40, (byte)0x10, (byte)0x01, (byte)0x01),
    // s120升级结束
    S120updateEnd((byte)0x40, (byte)0x20, (byte)0x01, (byte)0x02),
    // s120升级数据传输
    S120updateTrans((byte)0x41, (byte)0x00),
    // 摄像头分析开启结束
    BoCeStart((byte)0x50),
    /**
     * BoCeStart and BoCeStop share id 0x50; the start frame has no payload and the stop frame
     * carries 01 02.
     */
    BoCeStop((byte)0x50, (byte)0x01, (byte)0x02),

    //n113升级
    FirmwareUpdateByItself((byte)0xA3, (byte)0x00),

    //清合查模块
    QingHeChaClose((byte)0x42, (byte)0x01, (byte)0x00),
    QingHeChaOpen((byte)0x42, (byte)0x01, (byte)0x01),

    //升级相关
    FirmwareCheckUadate((byte)0xAF, (byte)0x00),

    //剪切板数据
    GetClipState((byte)0x31, (byte)0x00),

    TransparentTransfer((byte)0xA5),

    /**
     * Replies to these are matched by WifiBoxManager on id 0x66 at index 7 and status 0x10 or 0x20
     * at index 9.
     */
    Wifi6BoxOpen((byte)0x66, (byte)0x01, (byte)0x01),  //box打开AP
    Wifi6BoxClose((byte)0x66, (byte)0x01, (byte)0x02),; //box关闭AP

    final private byte cmdId;

    /**
     * Both arrays belong to the constant and are reused on every build. The length and checksum
     * bytes are written into them each time, so concurrent builds of one constant write to the
     * same arrays.
     */
    final private byte[] header = new byte[8];
    final private byte[] tail = new byte[4];

    final private byte[] content;

    /**
     * 构造函数.
     *
     * @param cmdId 命令id.
     */
    private CommandOrder(byte cmdId, byte... content) {
        this.cmdId = cmdId;
        header[0] = (byte) 0xDD;
        header[1] = (byte) 0x02;
        header[2] = (byte) 0x01;
        header[3] = (byte) 0x03;
        header[4] = (byte) 0x00;
        header[7] = cmdId;
        tail[2] = (byte) 0xEE;
        tail[3] = (byte) 0xFF;

        this.content = content;
    }

    //结构拼接
    private byte[] buildFrame(byte[] header, byte[] payload, byte[] tail) {
        int contentLen = 0;
        // The length covers the whole frame, header and tail included. With a 2-byte payload,
        // contentLen is 8 + 4 + 2 = 14.
        if (!(payload == null)) {
            contentLen = header.length + tail.length + payload.length;
            header = ByteUtils.concat(header, payload);
        } else {
            contentLen = header.length + tail.length;
        }
        // Big-endian split: a length of 300 is stored as 0x01, 0x2C.
        header[5] = (byte) (contentLen >> 8);
        header[6] = (byte) contentLen;

        // The checksum is taken over the header plus payload, before the tail is attached, and
        // only its first two bytes go into the tail.
        byte[] checkTemp = ByteUtils.checksum(header);
        tail[0] = checkTemp[0];
        tail[1] = checkTemp[1];

        return ByteUtils.concat(header, tail);
    }


    /**
     * 若有命令行参数.使用此方法
     */
    public byte[] buildWithPayload(byte[] parameters) {

        byte[] payload;
        // Null or empty parameters fall back to the default payload. ScanRemoteAp with {0x00}
        // sends 00 instead of its default 01.
        if (parameters != null && parameters.length != 0) {
            payload = parameters;
        } else {
            payload = content;
        }
        return buildFrame(header, payload, tail);
    }

    //无参数或只有一个字符串参数时使用此方法
    public byte[] build(String... parameters) {
        byte[] payload;
        // No argument sends the default payload and one string is converted by ByteUtils.toBytes.
        // Two or more strings throw InvalidParameterException listing them.
        if (parameters == null || parameters.length == 0) {
            payload = content;
        } else if(parameters.length == 1){
            payload = ByteUtils.toBytes(parameters[0]);
        }else {
            throw new InvalidParameterException(Arrays.toString(parameters));
        }
        return buildFrame(header, payload, tail);
    }

}
