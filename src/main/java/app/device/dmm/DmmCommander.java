/*
 * Drives a multimeter over a serial link using fixed 8-byte frames. The private constructor,
 * reached through create, opens the port from SystemOper settings, registers one CommandRequest
 * per RequestKind and installs FrameParser to cut replies from the byte stream. Each read method
 * goes through execute and executeOnce, which send the poll frame, accept a matching reply and
 * turn the parsed Frame into a Response whose text is the measurement scaled for that kind.
 * reconnect powers the meter and starts the port, and close stops it and powers off; every call
 * shares the one port field.
 */
package app.device.dmm;

import android.os.SystemClock;

import app.device.system.SystemOper;

import com.ralvivan.support.util.CommandDispatcher;
import com.ralvivan.support.util.ProtocolCodec;
import com.ralvivan.support.util.SenterLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

public class DmmCommander {

    private final static String TAG = "DmmBaseCommander";

    /**
     * Dispatcher keyed by RequestKind; each key maps to the CommandRequest registered in the
     * constructor, and executeOnce casts what getExecutor returns back to CommandRequest.
     */
    private CommandDispatcher<RequestKind, ResponseKind, Frame> port;


    /**
     * Command byte placed second in every poll frame; PollRequest also derives the frame's last
     * byte from it.
     */
    private enum RequestKind {

        Dc((byte) 0x01),
        Lr((byte) 0x02),
        Cp((byte) 0x03),
        Is((byte) 0x04),
        IfCanExit((byte) 0x05),
        EndAc((byte) 0x21),
        EndLr((byte) 0x22),
        Ac((byte) 0x31),
        Active((byte) 0xFD),
        j100lr((byte) 0xA1),
        j600lr((byte) 0xA2),
        j1000lr((byte) 0xA3),
        j2000lr((byte) 0xA4),
        j5600lr((byte) 0xA5),
        j10000lr((byte) 0xA6),
        j20000lr((byte) 0xA7),
        jzIsCanExit((byte) 0xAA);

        private byte cmdId;

        RequestKind(byte cmdId) {
            this.cmdId = cmdId;
        }

        public byte toBytes() {
            return this.cmdId;
        }
    }

    /**
     * Command byte found second in a reply. Most replies are the request byte plus 0x10 (Dc 0x01
     * to 0x11, Ac 0x31 to 0x41, j100lr 0xA1 to 0xB1); EndAc, EndLr and Active echo the request
     * byte, and jzIsCanExit goes from 0xAA to 0xBB. NoFuc and ChkErr are the error replies every
     * registered command accepts.
     */
    private enum ResponseKind {
        Dc((byte) 0x11),
        Lr((byte) 0x12),
        Cp((byte) 0x13),
        Is((byte) 0x14),
        IfCanExit((byte) 0x15),
        EndAc((byte) 0x21),
        EndLr((byte) 0x22),
        Ac((byte) 0x41),
        Active((byte) 0xFD),
        NoFuc((byte) 0xFB),
        ChkErr((byte) 0xFC),
        j100lr((byte) 0xB1),
        j600lr((byte) 0xB2),
        j1000lr((byte) 0xB3),
        j2000lr((byte) 0xB4),
        j5600lr((byte) 0xB5),
        j10000lr((byte) 0xB6),
        j20000lr((byte) 0xB7),
        jzIsCanExit((byte) 0xBB);

        private byte cmdId;

        ResponseKind(byte cmdId) {
            this.cmdId = cmdId;
        }

        /**
         * Linear search over all kinds; an unlisted byte throws IllegalArgumentException, which
         * FrameParser catches so that frame is dropped rather than delivered.
         */
        public static ResponseKind fromCmdId(byte cmdId) {
            ResponseKind[] kinds = ResponseKind.values();
            for (ResponseKind kind : kinds) {
                if (cmdId == kind.getCmdId()) {
                    return kind;
                }
            }
            throw new IllegalArgumentException();
        }

        public byte getCmdId() {
            return this.cmdId;
        }
    }

    /**
     * Builds the fixed poll frame for one command; the null check at construction means getBytes
     * cannot hit a null mode later.
     */
    private static final class PollRequest extends CommandDispatcher.BytesResponse {

        private final RequestKind mode;

        public PollRequest(RequestKind mode) {
            if (mode == null) {
                throw new NullPointerException();
            }

            this.mode = mode;

        }

        @Override
        public byte[] getBytes() {
            // Layout is 0xFF, the command, five zero data bytes, then the command XOR 0xFF, 8
            // bytes in all like a reply. For Dc (0x01) the frame is FF 01 00 00 00 00 00 FE; for
            // j100lr (0xA1) the last byte is 0x5E.
            byte[] frame = new byte[]
                    {(byte) 0xFF
                            , mode.toBytes()
                            , 0, 0, 0, 0, 0                                            // 5 byte data
                            , (byte) (mode.toBytes() ^ 0xFF)    // end
                    };
            return frame;
        }
    }

    /**
     * Splits the raw receive buffer into 8-byte frames, consuming what it uses from the front of
     * the buffer.
     */
    private static final class FrameParser extends CommandDispatcher.ResponseParser<Frame> {

        @Override
        public void parse(List<Byte> buffer, List<Frame> result) {

            while (buffer.size() > 0) {

                // Fewer than 8 bytes cannot hold a frame, so the remainder stays in the buffer for
                // a later call to complete.
                if (buffer.size() < 8) {
                    break;
                }

                Frame subframe = new Frame();
                // Parsing is tried at the buffer start; on success exactly getLength, 8, bytes are
                // removed, and on failure one byte is dropped so the scan slides forward a byte at
                // a time until a frame lines up.
                if (subframe.parse(buffer.subList(0, buffer.size()))) {

                    try {
                        // getResponseType throws for an unknown command byte, which skips add, so
                        // only frames with a known kind reach result; the 8 bytes are still
                        // removed below.
                        ResponseKind kind = subframe.getResponseType();
                        result.add(subframe);
                        String mag = "整理出一个合法的帧：" + CommandDispatcher.ByteUtils.bytesToHex(subframe.toBytes());
                    } catch (Exception ex) {
                        String mag = "发现一个不合法的帧：" + CommandDispatcher.ByteUtils.bytesToHex(subframe.toBytes());
                    }

                    buffer.subList(0, subframe.getLength()).clear();
                } else {
                    buffer.subList(0, 1).clear();
                }

            }
        }
    }

    /**
     * One reply frame: 0xFF header, command byte, status byte, 3-byte measurement and 2-byte
     * trailer, chained in that order, and toBytes writes them back in the same order.
     */
    private final static class Frame extends ProtocolCodec.FrameParser<ResponseKind> {

        ProtocolCodec.FrameParser.FixedBytesFrame header = new ProtocolCodec.FrameParser.FixedBytesFrame((byte) 0xFF);
        ProtocolCodec.FrameParser.FixedLengthFrame commandByte = new ProtocolCodec.FrameParser.FixedLengthFrame(1);
        ByteValue statusByte = new ByteValue();
        Measurement measurement = new Measurement();
        ProtocolCodec.FrameParser.FixedLengthFrame trailer = new ProtocolCodec.FrameParser.FixedLengthFrame(2);

        public Frame() {

            this.chainFrames(header, commandByte, statusByte, measurement, trailer);
        }

        @Override
        public ResponseKind getResponseType() {
            // Reads the first byte of the command field, so it has meaning only after a successful
            // parse.
            return ResponseKind.fromCmdId(commandByte.getValue()[0]);
        }

        @Override
        public int getLength() {
            // Fixed size 1+1+1+3+2; FrameParser removes this many bytes per accepted frame.
            return 8;
        }

        /**
         * Rebuilds the frame bytes from the parsed parts, which FrameParser formats as hex text.
         */
        protected byte[] toBytes() {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            try {
                buffer.write(header.toBytes());
                buffer.write(commandByte.toBytes());
                buffer.write(statusByte.toBytes());
                buffer.write(measurement.toBytes());
                buffer.write(trailer.toBytes());
                return buffer.toByteArray();
            } catch (IOException ex) {
                ex.printStackTrace();
                return "UUUUUUUUUUUUUUU".getBytes();
            }
        }

        /**
         * Picks the scale by reply kind: Dc and Ac divide the raw measurement by 1000 as double,
         * Lr and every j*lr kind divide by 100, Cp and Is divide by 1000 as float, all rounded
         * half up to 3 places. Every other kind, such as EndAc, EndLr, IfCanExit, jzIsCanExit,
         * Active, NoFuc and ChkErr, leaves text null.
         */
        public Response getResponse() {
            String text = null;
            switch (getResponseType()) {
                case Dc:
                    text = measurement.getCurrent() + "";
                    break;
                case Ac:
                    text = measurement.getVoltage() + "";
                    break;
                case Lr:
                    text = measurement.getAcVoltage() + "";
                    break;
                case Cp:
                    text = measurement.getLoadCurrent() + "";
                    break;
                case Is:
                    text = measurement.getLoadPower() + "";
                    break;
                case j100lr:
                case j600lr:
                case j1000lr:
                case j2000lr:
                case j5600lr:
                case j10000lr:
                case j20000lr:
                    text = measurement.getAcVoltage() + "";
                    break;
                default:
                    break;
            }

            // The status byte is stored in the Response field named commandId and read back
            // through getStatusCode, while the reply kind goes into status.
            return new Response(
                    getResponseType(),
                    statusByte.getValue(),
                    text
            );
        }

        /**
         * Holds the single status byte; value stays null until readBody succeeds.
         */
        public static class ByteValue extends ProtocolCodec.FrameParser.ChainedFrame<Byte> {

            Byte value;

            @Override
            public byte[] toBytes() {
                return new byte[]{value};
            }

            @Override
            public int getLength() {
                return 1;
            }

            @Override
            public boolean readBody(List<Byte> buffer) {
                if (buffer.size() >= 1) {
                    this.value = buffer.get(0);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public Byte getValue() {
                return this.value;
            }
        }

        /**
         * Holds the 3 measurement bytes in arrival order under the names high, mid and low.
         */
        public static class Measurement extends ProtocolCodec.FrameParser.ChainedFrame<Integer> {

            byte high;
            byte mid;
            byte low;

            // big-endian: the first byte is the most significant of the 3
            private int bytesToInt(byte[] bytes) {
                // Called here only with 3 bytes, giving shifts of 16, 8 and 0, so results range
                // from 0 to 16777215; the & 0xFF stops sign extension of bytes above 0x7F.
                int addr = 0;
                for (int i = 0; i < bytes.length; i++) {
                    int offset = (2 - i) * 8;
                    addr += (bytes[i] & 0xFF) << offset;
                }
                return addr;
            }

            @Override
            public byte[] toBytes() {
                return new byte[]{high, mid, low};
            }

            @Override
            public int getLength() {
                return 3;
            }

            @Override
            public boolean readBody(List<Byte> buffer) {
                if (buffer.size() >= 3) {
                    this.high = buffer.get(0);
                    this.mid = buffer.get(1);
                    this.low = buffer.get(2);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public Integer getValue() {

                // The bytes are reversed before conversion, so the last byte received is the most
                // significant: arrival bytes 01 02 03 give 0x030201 = 197121, which getVoltage
                // turns into 197.121 and getAcVoltage into 1971.21.
                return bytesToInt(new byte[]{low, mid, high});
            }

            public double getVoltage() {
                // The quotient is wrapped in BigDecimal only to round it half up to 3 decimals
                // before turning it back into a double.
                return new BigDecimal(getValue() / 1000.0).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
            }

            public double getCurrent() {
                return new BigDecimal(getValue() / 1000.0).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
            }

            public float getAcVoltage() {

                // Divides by 100 rather than 1000, so a raw 12345 reads as 123.45 here but 12.345
                // in the other getters.
                return new BigDecimal(getValue() / 100.0f).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
            }

            public float getLoadCurrent() {
                return new BigDecimal(getValue() / 1000.0f).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
            }

            public float getLoadPower() {
                return new BigDecimal(getValue() / 1000.0f).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
            }
        }
    }

    /**
     * Request-reply executor for one command; the 6000 ms value passed to super is the poll
     * timeout, and predictions lists the reply kinds it accepts for this command.
     */
    private static final class CommandRequest extends ProtocolCodec.ClearingSyncExecutor<ResponseKind, Frame, CommandDispatcher.NullSentinel, Response> {

        PollRequest frameBuilder;

        public CommandRequest(RequestKind mode, ResponseKind... predictions) {
            // Timeout on poll from dmm
            super(6000L
                    , ProtocolCodec.AbortableExecutor.AbortPolicy.Unabort, ProtocolCodec.AbortableExecutor.AbortMode.Unabortable
                    , predictions);
            frameBuilder = new PollRequest(mode);
        }

        @Override
        protected byte[] encode(CommandDispatcher.NullSentinel request) {
            return frameBuilder.getBytes();
        }

        @Override
        protected Response handleResponse(Frame frame) {
            // A null frame becomes a null Response, which executeOnce passes up as a device error.
            if (frame == null)
                return null;
            return frame.getResponse();
        }
    }

    /**
     * Result of one command: the reply kind, the raw status byte and the scaled measurement text,
     * which is null for kinds getResponse does not scale.
     */
    public static class Response {

        public final ResponseKind status;
        public final byte commandId;
        public final String value;

        public Response(ResponseKind status, byte commandId, String text) {
            this.status = status;
            this.commandId = commandId;
            this.value = text;
        }

        ResponseKind getStatus() {
            return status;
        }

        public Response.StatusCode getStatusCode() {
            // Throws IllegalArgumentException for a status byte absent from StatusCode, for
            // example 0x03.
            return StatusCode.fromCmdId(commandId);
        }

        public byte getCommandId() {
            return commandId;
        }

        public String getText() {
            return value;
        }

        /**
         * Meaning of the status byte; lookup compares each constant's byte, so the order the
         * constants are listed in does not matter.
         */
        public enum StatusCode {

            Normal((byte) 0x00),  //正常
            AlternatingCurrent((byte) 0x06), //交流电
            Negtive((byte) 0x07), //电流极性反
            Positive((byte) 0x08), //电流极性正
            OutRange((byte) 0x09),//超量程
            HighPower((byte) (0x01)),     //功率过大
            Safety((byte) (0x02)),  //安测未完成
            Unknown((byte) (0x55)); //未知异常

            private byte mCmdId;

            StatusCode(byte mCmdId) {
                this.mCmdId = mCmdId;
            }

            private byte getCmdId() {
                return this.mCmdId;
            }

            public static Response.StatusCode fromCmdId(byte cmdId) {
                Response.StatusCode[] kinds = Response.StatusCode.values();
                for (int i = 0; i < kinds.length; i++) {
                    if (cmdId == kinds[i].getCmdId()) {
                        return kinds[i];
                    }
                }

                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Opens the port named by telephoneSerialPortPath at the rate from telephoneBaudRate, as the log line reports. Each
     * command is registered with its own reply kind plus NoFuc and ChkErr, so error replies also
     * end the wait.
     */
    private DmmCommander() {

        //  使用系统管理器
        SystemOper systemOper = SystemOper.getInstance();
        String com = systemOper.telephoneSerialPortPath();
        int ang = systemOper.telephoneBaudRate();
        SenterLog.warn("DMM", "open DMM, serial->" + com + ", baud rate->" + ang);
        // The port is only created here; start is called in reconnect, so reconnect has to run
        // before the first read.
        port = CommandDispatcher.ofPort(com, ang);
        //  regist commands
        port.registerExecutor(RequestKind.Active, new CommandRequest(RequestKind.Active, ResponseKind.Active, ResponseKind.NoFuc, ResponseKind.ChkErr));
        port.registerExecutor(RequestKind.Dc, new CommandRequest(RequestKind.Dc, ResponseKind.Dc, ResponseKind.NoFuc, ResponseKind.ChkErr));
        port.registerExecutor(RequestKind.Ac, new CommandRequest(RequestKind.Ac, ResponseKind.Ac, ResponseKind.NoFuc, ResponseKind.ChkErr));
        port.registerExecutor(RequestKind.EndAc, new CommandRequest(RequestKind.EndAc, ResponseKind.EndAc, ResponseKind.NoFuc, ResponseKind.ChkErr));
        port.registerExecutor(RequestKind.Lr, new CommandRequest(RequestKind.Lr, ResponseKind.Lr, ResponseKind.NoFuc, ResponseKind.ChkErr));
        port.registerExecutor(RequestKind.EndLr, new CommandRequest(RequestKind.EndLr, ResponseKind.EndLr, ResponseKind.NoFuc, ResponseKind.ChkErr));
        port.registerExecutor(RequestKind.Cp, new CommandRequest(RequestKind.Cp, ResponseKind.Cp, ResponseKind.NoFuc, ResponseKind.ChkErr));
        port.registerExecutor(RequestKind.Is, new CommandRequest(RequestKind.Is, ResponseKind.Is, ResponseKind.NoFuc, ResponseKind.ChkErr));
        port.registerExecutor(RequestKind.IfCanExit, new CommandRequest(RequestKind.IfCanExit, ResponseKind.IfCanExit, ResponseKind.NoFuc, ResponseKind.ChkErr));
        port.registerExecutor(RequestKind.jzIsCanExit, new CommandRequest(RequestKind.jzIsCanExit, ResponseKind.jzIsCanExit, ResponseKind.NoFuc, ResponseKind.ChkErr));
        port.registerExecutor(RequestKind.j100lr, new CommandRequest(RequestKind.j100lr, ResponseKind.j100lr, ResponseKind.NoFuc, ResponseKind.ChkErr));
        port.registerExecutor(RequestKind.j600lr, new CommandRequest(RequestKind.j600lr, ResponseKind.j600lr, ResponseKind.NoFuc, ResponseKind.ChkErr));
        port.registerExecutor(RequestKind.j1000lr, new CommandRequest(RequestKind.j1000lr, ResponseKind.j1000lr, ResponseKind.NoFuc, ResponseKind.ChkErr));
        port.registerExecutor(RequestKind.j2000lr, new CommandRequest(RequestKind.j2000lr, ResponseKind.j2000lr, ResponseKind.NoFuc, ResponseKind.ChkErr));
        port.registerExecutor(RequestKind.j5600lr, new CommandRequest(RequestKind.j5600lr, ResponseKind.j5600lr, ResponseKind.NoFuc, ResponseKind.ChkErr));
        port.registerExecutor(RequestKind.j10000lr, new CommandRequest(RequestKind.j10000lr, ResponseKind.j10000lr, ResponseKind.NoFuc, ResponseKind.ChkErr));
        port.registerExecutor(RequestKind.j20000lr, new CommandRequest(RequestKind.j20000lr, ResponseKind.j20000lr, ResponseKind.NoFuc, ResponseKind.ChkErr));
        //  reply parser
        port.setResponseParser(new FrameParser());
    }

    /**
     * Turns an IOException from the send into null, the same result as a missing reply; the
     * IllegalAccessError thrown for NoFuc is not caught and reaches the caller.
     */
    private Response execute(RequestKind cmdToExec) {
        try {
            return executeOnce(cmdToExec);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // on a check error the device is polled once more with Dc
    private Response executeOnce(RequestKind cmdToExec) throws IOException {
        Response res = ((CommandRequest) port.getExecutor(cmdToExec)).execute(CommandDispatcher.NullSentinel.NULL);

        // A null Response means no usable frame; a Response with a null status is logged with a
        // stack trace and also becomes null.
        if (res == null) {
            return null;
        }
        if (res.status == null) {
            new Exception().printStackTrace();
            return null;
        }
        switch (res.status) {
            case ChkErr:

                // The retry always sends Dc, whatever command was asked for, and its Response
                // replaces the original, so readAc after a check error returns a Dc reply with Dc
                // scaling.
                res = ((CommandRequest) port.getExecutor(RequestKind.Dc)).execute(CommandDispatcher.NullSentinel.NULL);
                if (res == null) {
                    return null;
                }
                if (res.status == null) {
                    new Exception().printStackTrace();
                    return null;
                }
                // A second ChkErr gives up with null, and NoFuc on the retry throws just as on the
                // first try.
                switch (res.status) {
                    case NoFuc:
                        throw new IllegalAccessError();
                    case ChkErr:
                        return null;
                    default:
                        break;
                }
                break;
            case NoFuc:
                // IllegalAccessError is an Error, not an Exception, so callers' catch blocks for
                // Exception do not stop it.
                throw new IllegalAccessError();
            default:
                break;
        }
        return res;
    }

    /**
     * Any non-null reply counts, including a Dc reply from the check-error retry; a NoFuc reply
     * throws instead of returning false.
     */
    public Boolean isActive() {
        return execute(RequestKind.Active) != null;
    }

    /**
     * If dmmPowerOn throws IllegalStateException, returns false without touching the port. An
     * IOException from start leaves the port as it is, while IllegalStateException stops it.
     */
    public boolean reconnect() {

        try {

            SystemOper.getInstance().dmmPowerOn();
        } catch (IllegalStateException abortEx) {

            return false;
        }

        try {
            this.port.start();

        } catch (IOException ioex) {
            ioex.printStackTrace();
            return false;
        } catch (IllegalStateException stateEx) {

            this.port.stop(); // 关闭前/相关 buffer 资源
            return false;
        }
        // After a successful start the caller blocks for 500 ms before true is returned.
        SystemClock.sleep(500);
        return true;
    }

    // @return return->测量得到的直流电流值 if ok
    //         return==null if device error
    public Response readDc() {
        return execute(RequestKind.Dc);
    }

    // @return the same as above
    public Response readAc() {
        return execute(RequestKind.Ac);
    }

    public Response readLr() {
        return execute(RequestKind.Lr);
    }

    public Response readCp() {
        return execute(RequestKind.Cp);
    }

    public Response readIs() {
        return execute(RequestKind.Is);
    }

    public Response readIfCanExit() throws InterruptedException {
        return execute(RequestKind.IfCanExit);
    }

    public Response readEndAc() {
        return execute(RequestKind.EndAc);
    }

    public Response readEndLr() {
        return execute(RequestKind.EndLr);
    }

    public Response readJzIsCanExit() throws InterruptedException {
        return execute(RequestKind.jzIsCanExit);
    }

    /**
     * The j*lr reads all share the Lr scaling, dividing the raw value by 100.
     */
    public Response read100lr() {
        return execute(RequestKind.j100lr);
    }

    public Response read600lr() {
        return execute(RequestKind.j600lr);
    }

    public Response read1000lr() {
        return execute(RequestKind.j1000lr);
    }

    public Response read2000lr() {
        return execute(RequestKind.j2000lr);
    }

    public Response read5600lr() {
        return execute(RequestKind.j5600lr);
    }

    public Response read10000lr() {
        return execute(RequestKind.j10000lr);
    }

    public Response read20000lr() {
        return execute(RequestKind.j20000lr);
    }

    /**
     * Stops the port only; close also powers the meter off through SystemOper.
     */
    public void release() {
        port.stop();
    }

    /**
     * Each call builds a new commander with its own dispatcher and registrations; this factory
     * keeps no shared instance.
     */
    public static final DmmCommander create() {
        return new DmmCommander();
    }

    /**
     * Always returns true; the port is stopped first and the meter is powered off after.
     */
    public boolean close() {

         port.stop(); // 关闭前/相关 buffer 资源
         SystemOper.getInstance().dmmPowerOff();
         return true;
    }

}
