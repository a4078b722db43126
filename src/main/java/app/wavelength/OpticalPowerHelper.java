/*
 * Drives an optical power meter over a serial link and turns its binary replies into power
 * readings for a listener. The singleton OpticalPowerHelper wraps a CommonCommander.
 * CommonCommander registers one executor per command, frames the outgoing bytes with FrameBuilder,
 * and cuts incoming bytes into Frame objects with ResponsePicker. The required order is init, then
 * enablePon and setWaveLength, then startReading. uninit closes the port and reports the peak
 * tracked by PowerTracker. Every command except startReading goes through retry, which calls it
 * again only after a TimeoutException.
 */
package app.wavelength;

import app.device.system.SystemOper;

import app.gather.GatherProxy;

import com.ralvivan.support.util.ProtocolCodec.AbortableExecutor;
import com.ralvivan.support.util.ProtocolCodec.CallbackExecutor;
import com.ralvivan.support.util.ProtocolCodec.TimedSyncExecutor;
import com.ralvivan.support.util.JsonUtils;
import com.ralvivan.support.util.CommandDispatcher;
import com.ralvivan.support.util.CommandDispatcher.BaseResponse;
import com.ralvivan.support.util.CommandDispatcher.ByteUtils;
import com.ralvivan.support.util.CommandDispatcher.BytesResponse;
import com.ralvivan.support.util.CommandDispatcher.NullSentinel;
import com.ralvivan.support.util.CommandDispatcher.ResponseParser;
import com.ralvivan.support.util.SenterLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.TimeoutException;

public final class OpticalPowerHelper {
    /**
     * Number of attempts retry(Task) makes, so a command that times out three times in a row
     * fails.
     */
    private static final int RETRY_COUNT = 3;
    private static String TAG = "OpticalPowerHelper";
    /**
     * Mode byte taken from the second payload byte of the SelectFunctionAck in queryFunction; it
     * starts at the Pon1270 id until the device reports otherwise.
     */
    public static byte ponMode = CommonCommander.ResponseType.PonMode.Pon1270.getId();
    private static OpticalPowerHelper instance;
    private CommonCommander commander;
    /**
     * Set from the first SetWaveLengthAck that carries a range and kept after that; it stays null
     * while only Nak replies arrive.
     */
    private PowerRange powerRange;
    /**
     * Wavelength last requested through setWaveLength; startReading calls getId on it, so
     * setWaveLength must have run first.
     */
    private PonWaveLength waveLength;
    /**
     * Wavelength attached to the latest reading; in dual-wavelength mode it follows the device,
     * otherwise it copies waveLength.
     */
    private PonWaveLength currentWave;

    public static final int MODE_850 = 0;
    public static final int MODE_1270 = 1;
    public static final int MODE_OTHER = 2;

    private OpticalPowerHelper() {

    }

    /**
     * Lazily creates the one shared helper; synchronized so that two threads cannot each create an
     * instance.
     */
    public synchronized static OpticalPowerHelper getInstance() {
        if (null == instance) {
            instance = new OpticalPowerHelper();
        }
        return instance;
    }

    /**
     * Maps the ponMode byte to one of the three MODE constants; any byte other than the two known
     * ids, including the Pon1270QuanBo id, gives MODE_OTHER.
     */
    public int getMode() {
        if (ponMode == CommonCommander.ResponseType.PonMode.Pon1270.getId()) {
            return MODE_1270;
        } else if (ponMode == CommonCommander.ResponseType.PonMode.Pon850.getId()) {
            return MODE_850;
        } else {
            return MODE_OTHER;
        }
    }

    /**
     * Needs a prior successful init, otherwise commander is null and this throws
     * IllegalArgumentException. Frames reach the callback on the dispatcher's delivery path, not
     * on the caller's thread.
     */
    public synchronized void startReading(final PowerListener listener) {
        SenterLog.error(TAG, "test-->startReading:");
        if (listener == null || commander == null) {
            throw new IllegalArgumentException();
        }
        commander.startReading(new CommonCommander.FrameCallback() {
            @Override
            public void onFrame(byte[] payload) {
                float value = 0;
                SenterLog.error(TAG, "startReading:onNewFramePayloadReceived:payload:" + ByteUtils.bytesToHex(payload));
                // The first four payload bytes hold a little-endian float, so they are reversed
                // before ByteBuffer reads them in its default big-endian order; for example 00 00
                // F0 C1 becomes C1 F0 00 00, which is -30.0. A payload shorter than five bytes
                // yields 0.
                if (payload.length >= 5) {
                    byte[] realVal = new byte[4];
                    realVal[3] = payload[0];
                    realVal[2] = payload[1];
                    realVal[1] = payload[2];
                    realVal[0] = payload[3];
                    value = ByteBuffer.wrap(realVal).asFloatBuffer().get();
                } else {
                    value = 0f;
                }
                // Id 0x0a selects dual-wavelength mode, where the device tags each reading: the
                // low nibble of payload byte 5 is the wavelength id. That byte exists only in the
                // 9-byte StartReadingAck frame, which has a 6-byte payload; the 8-byte frame has 5
                // payload bytes and falls to the else branch.
                if (waveLength.getId() == 0x0a && payload.length > 5) {
                    byte currentWaveId = payload[5];
                    currentWaveId = (byte) (currentWaveId & 0x0f);
                    currentWave = PonWaveLength.fromId(currentWaveId);
                    SenterLog.debug(TAG, "双波长模式-----当前波长：------->" + currentWaveId);
                } else {
                    currentWave = waveLength;
                }

                PowerReading reading = new PowerReading(powerRange, currentWave, value);
                SenterLog.debug(TAG, "当前波长：" + currentWave + "当前光功值" + value);
                // Updates the shared peak before the listener runs; PowerTracker.reset in init
                // must have run first because update reads PowerTracker.state.
                PowerTracker.update(currentWave.getWaveLenthByNm(), value);
                listener.onNewPowerReceived(reading);
            }
        });

    }

    /**
     * Returns true only when the ack carries a range and echoes the requested wavelength; a Nak
     * gives false without retrying, and only timeouts are retried.
     */
    public synchronized boolean setWaveLength(final PonWaveLength target) throws IOException, TimeoutException {
        return retry(new Task<Boolean>() {
            @Override
            public Boolean call() throws TimeoutException {
                // Stored before the command is sent, so the field holds the new wavelength even
                // when the device refuses it or times out.
                waveLength = PonWaveLength.fromNm(target.getWaveLenthByNm());
                final CommonCommander.WaveResult result = commander.sendWaveLength(target);
                // Only the first non-null range is kept; later acks reporting a different range do
                // not replace it.
                if (powerRange == null) {
                    powerRange = result.getRange();
                }
                return result.isValid();
            }
        });
    }

    /**
     * Powers the module on, replaces any open commander, opens the port, sends StopReading and
     * resets the tracker. On an IOException or TimeoutException it tears everything down through
     * uninit and rethrows, so isInited is false after a failure.
     */
    public synchronized void init() throws IOException, TimeoutException {
        SystemOper.getInstance().ponPowerOn(200L);
        if (commander != null) {
            SenterLog.error(TAG, "init:myCommander!=null");
            commander.close();
        }
        commander = new CommonCommander();
        try {
            commander.open();
            // Requires an acknowledged StopReading, so init fails when the device does not answer
            // after the retries.
            stopReading();
            PowerTracker.reset();
            SenterLog.error(TAG, "init:success");
        } catch (IOException e) {
            e.printStackTrace();
            SenterLog.error(TAG, "init:failed");
            uninit();
            throw e;
        } catch (TimeoutException e) {
            e.printStackTrace();
            SenterLog.error(TAG, "init:failed");
            uninit();
            throw e;
        }
    }

    public synchronized boolean isInited() {
        SenterLog.error(TAG, "isInited:" + (commander != null));
        return commander != null;
    }

    public synchronized PowerRange getPowerRange() {
        SenterLog.error(TAG, "powerRange:" + powerRange);
        return powerRange;
    }

    /**
     * Returns true without talking to the device for the three models listed below. For the others
     * it asks the device to select the power function and requires the Pon state in the reply;
     * this also refreshes ponMode.
     */
    public synchronized boolean enablePon() throws IOException, TimeoutException {
        // ST306B、ST307、ST317 设备不设置光功功能
        final SystemOper.ProductModel productModel = SystemOper.getInstance().getProductModel();
        if (productModel == SystemOper.ProductModel.ST306B || productModel == SystemOper.ProductModel.ST307
                || productModel == SystemOper.ProductModel.ST317) {
            return true;
        }

        SenterLog.error(TAG, "setPonMode");
        if (commander == null) {
            throw new IllegalStateException();
        }

        // A reply of CableTester or Retry raises IllegalStateException. retry does not catch it,
        // so it ends the call after the first attempt.
        return retry(new Task<Boolean>() {
            @Override
            public Boolean call() throws TimeoutException {
                final CommonCommander.ResponseType.PonState state = commander.queryFunction();
                if (state != CommonCommander.ResponseType.PonState.Pon) {
                    throw new IllegalStateException("光功设置失败:状态id-->" + ByteUtils.bytesToHex(state.getId()));
                }
                SenterLog.error("SDK", "打开光功成功");
                return true;
            }
        });

    }

    /**
     * Sends SetReadingState with up to three attempts; whether a missing reply counts as a timeout
     * depends on the product model (see CommonCommander.sendReadingState).
     */
    public synchronized void sendReadingState() throws IOException, TimeoutException {
        if (commander == null) {
            throw new IllegalArgumentException();
        }

        retry(new Task<NullSentinel>() {
            @Override
            public NullSentinel call() throws TimeoutException {
                commander.sendReadingState();
                return null;
            }
        });
    }

    /**
     * Throws IllegalStateException when not initialised, unlike sendReadingState, which throws
     * IllegalArgumentException in the same case.
     */
    public synchronized void stopReading() throws IOException, TimeoutException {
        SenterLog.error(TAG, "stopReading");
        if (commander == null) {
            throw new IllegalStateException();
        }
        retry(new Task<NullSentinel>() {
            @Override
            public NullSentinel call() throws TimeoutException {
                commander.stopReading();
                return null;
            }
        });
    }

    /**
     * Closes and drops the commander, closes SystemOper, then reports the tracked wavelength and
     * peak dBm as JSON. The report runs even when init failed before PowerTracker.reset; any
     * exception from it is logged and swallowed so teardown never throws.
     */
    public synchronized void uninit() {
        SenterLog.error(TAG, "uninit:in");
        if (commander != null) {
            SenterLog.error(TAG, "uninit:myCommander!=null");
            commander.close();
            commander = null;
        }
        SystemOper.getInstance().close();
        SenterLog.error(TAG, "uninit:uninit");
        try {
            GatherProxy.getInstance().reportPonGetValue(JsonUtils.toJson(PowerTracker.state));
        } catch (Exception e) {
            SenterLog.info(TAG, "uninit", e);
        }
    }

    /**
     * Calls task up to times times. A TimeoutException before the last attempt is swallowed and
     * the task runs again; the last one is rethrown. Any other exception escapes at once.
     */
    private static final <T> T retry(final int times, final Task<T> task) throws IOException, TimeoutException {
        for (int i = 0; i < times; ++i) {
            try {
                return task.call();
            } catch (TimeoutException ex) {
                if (i >= times - 1)
                    throw ex;
            }
        }
        // Reached only when times is zero or negative, so no attempt runs and the caller gets
        // null.
        return null;
    }

    private static final <T> T retry(final Task<T> task) throws IOException, TimeoutException {
        return retry(RETRY_COUNT, task);
    }


    public abstract static class PowerListener {
        public abstract void onNewPowerReceived(PowerReading powerReading);
    }

    interface Task<T> {

        T call() throws TimeoutException;
    }

    /**
     * Speaks the device protocol: requests are 12-byte AA…BB frames built by FrameBuilder, and
     * replies are 55…0D frames cut by ResponsePicker. Each registered command waits for one of its
     * listed response types; StartReading delivers its frames through a callback instead.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static class CommonCommander {
        // 响应帧解析器
        private final ResponsePicker responsePicker = new ResponsePicker();
        // 命令分发器
        private final CommandDispatcher<CommandType, ResponseType, Frame> port;

        /**
         * 创建命令执行
         */
        @SuppressWarnings({"unchecked", "ConstantConditions"})
        public CommonCommander() {
            // Opens the serial port path reported by SystemOper at 115200 baud; the port does not
            // start until open() is called.
            port = CommandDispatcher.ofPort(SystemOper.getInstance().ponSerialPortPath(), 115200);

            CommandType cmd = CommandType.SelectFunction;
            // 功能选择状态请求，选择对应的功能，并应答
            port.registerExecutor(cmd, new FrameCommand(cmd, (byte) 0xAA, ResponseType.SelectFunctionAck));

            // 设置波长，成功或失败都有应答
            cmd = CommandType.SetWaveLength;
            // Both Ack and Nak complete the command, so sendWaveLength can tell a refusal apart
            // from a timeout.
            port.registerExecutor(cmd, new FrameCommand(cmd, (byte) 0xaa, ResponseType.SetWaveLengthAck, ResponseType.SetWaveLengthNak));

            // 设置向上位机返回值状态
            cmd = CommandType.SetReadingState;
            port.registerExecutor(cmd, new FrameCommand(cmd, (byte) 0x00, ResponseType.SetReadingStateAck));

            // 开始读取，读数通过回调返回
            cmd = CommandType.StartReading;
            // Registered with only its ack type; readings are pushed to the callback set in
            // startReading rather than returned.
            port.registerExecutor(cmd, new StartReadingCommand(ResponseType.StartReadingAck));

            // 停止读取
            cmd = CommandType.StopReading;
            port.registerExecutor(cmd, new FrameCommand(cmd, (byte) 0x00, ResponseType.StopReadingAck));

            // Every byte stream read from the port goes through ResponsePicker, which decides
            // which frames are passed on to the waiting executors.
            port.setResponseParser(responsePicker);
        }


        /**
         * 发送波长信息
         */
        public WaveResult sendWaveLength(PonWaveLength waveLength) throws TimeoutException {
            // Sends the wavelength id as the first payload byte; a null frame, or a reply that is
            // neither Ack nor Nak, becomes a TimeoutException, which the outer retry handles.
            FrameCommand command = (FrameCommand) port.getExecutor(CommandType.SetWaveLength);
            final Frame res = command.execute(new byte[]{(byte) waveLength.getId()});
            if (res == null) {
                throw new TimeoutException("命令没有返回");
            }

            final PowerRange powerRange;
            final PonWaveLength currentWL;
            switch (res.getResponseType()) {
                case SetWaveLengthAck:
                    final byte[] ackPayload = res.getPayload();

                    // Bit 7 of the first ack byte selects the range. For example, 0xC8 has bit 7
                    // set, so the range is Min70, while 0x48 gives Min50.
                    if ((ackPayload[0] & 0x80) == 0x80) {
                        powerRange = PowerRange.Min70;
                    } else
                        powerRange = PowerRange.Min50;
                    // Bits 3–6 carry the wavelength id the device now uses. For 0xC8, (0xC8 &
                    // 0x78) >> 3 = 9; WaveResult compares this id with the requested one.
                    currentWL = PonWaveLength.fromId((byte) ((ackPayload[0] & 0x78) >> 3));
                    break;
                // A Nak leaves both values null, so isValid is false and setWaveLength keeps any
                // range it already had.
                case SetWaveLengthNak:
                    powerRange = null;
                    currentWL = null;
                    break;
                default:
                    throw new TimeoutException("命令返回错误");
            }

            return new WaveResult(powerRange, waveLength, currentWL);
        }

        /**
         * 打开
         */
        public synchronized void open() throws IOException {
            port.start();
        }

        /**
         * 读取回调
         */
        public void startReading(final FrameCallback frameCallback) {
            // Installs the callback before registering, so that no frame arrives while the
            // callback is unset; a null frameCallback makes frames be dropped silently.
            final StartReadingCommand command = (StartReadingCommand) port.getExecutor(CommandType.StartReading);
            command.setCallback(new CallbackExecutor.ResultCallback<Frame>() {
                @Override
                protected void onResult(Frame result) {
                    if (frameCallback != null) {
                        byte[] data = result.getPayload();
                        frameCallback.onFrame(data);
                    }
                }
            });
            // StartReadingCommand.execute only registers the command, so this call returns at
            // once.
            command.execute((NullSentinel) null);
        }

        /**
         * 询问状态
         */
        public ResponseType.PonState queryFunction() throws TimeoutException {
            // Sends the Pon function id as the payload; reply byte 0 is the port state and byte 1
            // is the emission mode.
            FrameCommand command = (FrameCommand) port.getExecutor(CommandType.SelectFunction);
            final Frame frame = command.execute(new byte[]{CommandType.FunctionType.Pon.getId()});
            if (frame == null) {
                throw new TimeoutException("命令没有返回");
            }
            byte id = frame.getPayload()[0];
            // Written as a side effect before the state is validated, so getMode changes even when
            // the state id is unknown and this throws.
            ponMode = frame.getPayload()[1];
            try {
                // An id that matches no PonState is turned into IllegalStateException; retry does
                // not catch it, so it is not retried.
                return ResponseType.PonState.fromId(id);
            } catch (IllegalArgumentException e) {
                throw new IllegalStateException();
            }
        }

        /**
         * 设置读取状态
         */
        public void sendReadingState() throws TimeoutException {
            // The reply is awaited, but on the three models below a missing reply is tolerated.
            // When SystemOper.getInstance() returns null, no check is made at all.
            FrameCommand command = (FrameCommand) port.getExecutor(CommandType.SetReadingState);
            final Frame frame = command.execute((byte[]) null);
            final SystemOper systemOper = SystemOper.getInstance();
            if (systemOper != null) {
                final SystemOper.ProductModel productModel = systemOper.getProductModel();
                // ST317、ST307、ST306B 不检查这条指令的应答
                if (productModel != SystemOper.ProductModel.ST317
                        && productModel != SystemOper.ProductModel.ST307
                        && productModel != SystemOper.ProductModel.ST306B
                        && frame == null) {
                    throw new TimeoutException();
                }
            }
        }

        /**
         * 停止读值
         */
        public void stopReading() throws TimeoutException {
            // A StopReadingAck must arrive within the command timeout, otherwise this throws so
            // that retry can try again.
            FrameCommand command = (FrameCommand) port.getExecutor(CommandType.StopReading);
            final Frame frame = command.execute((byte[]) null);
            if (frame == null) {
                throw new TimeoutException("命令没有返回");
            }
        }

        /**
         * 关闭
         */
        public synchronized void close() {
            port.stop();
        }

        /**
         * The first request byte after 0xAA; only the first five constants are registered as
         * executors in the constructor.
         */
        private enum CommandType {
            // 选择功能
            SelectFunction(0xDD),
            // 设置波长信息
            SetWaveLength(0xAA),
            // 设置向上位机返回值状态
            SetReadingState(0xBA),
            // 开始读数据
            StartReading(0xFF),
            // 停止读数据
            StopReading(0xBC),
            // 准备校准
            PrepareCalibration(0xfa),
            // 校准
            Calibration(0x20);

            private final byte mId;

            private CommandType(int id) {
                this.mId = (byte) id;
            }

            public byte getId() {
                return mId;
            }

            /**
             * Payload byte sent with SelectFunction; its ids match those of PonState, which the
             * device echoes back.
             */
            public enum FunctionType {
                // 光功功能
                Pon(0xDE),
                // 线缆测试仪端口
                CableTester(0XDC);

                private final byte mId;

                private FunctionType(int id) {
                    this.mId = (byte) id;
                }

                public byte getId() {
                    return mId;
                }
            }
        }

        /**
         * 响应类型
         */
        private enum ResponseType {
            // 功能选择完成并应答
            SelectFunctionAck(0xDD),
            // 波长设置成功
            SetWaveLengthAck(0xAA),
            // 波长设置失败
            SetWaveLengthNak(0x55),
            // 设置向上位机返回值状态,完成并应答
            SetReadingStateAck(0xBA),
            // 开始读取数据应答
            StartReadingAck(0XBB),
            // 停止读数ack
            StopReadingAck(0xBC),
            // 准备校准ack
            CalibrationAck(0xfa);

            private final byte mId;

            private ResponseType(int id) {
                this.mId = (byte) id;
            }

            /**
             * Returns null for an unknown byte; ResponsePicker and Frame use that null to reject a
             * frame.
             */
            public final static ResponseType fromId(byte id) {
                ResponseType[] values = values();
                for (int i = 0; i < values.length; i++) {
                    if (values[i].getId() == id) {
                        return values[i];
                    }
                }
                return null;
            }

            public byte getId() {
                return mId;
            }

            /**
             * 端口模式
             */
            public enum PonState {
                Pon(0xDE),
                CableTester(0xDC),
                Retry(0xee);

                private final byte mId;

                private PonState(int id) {
                    this.mId = (byte) id;
                }

                /**
                 * Unlike ResponseType.fromId, an unknown id throws IllegalArgumentException, and
                 * queryFunction converts it.
                 */
                public final static PonState fromId(byte id) {
                    PonState[] values = values();
                    for (int i = 0; i < values.length; i++) {
                        if (values[i].getId() == id) {
                            return values[i];
                        }
                    }
                    throw new IllegalArgumentException();
                }

                public byte getId() {
                    return mId;
                }
            }

            /**
             * 发射模式
             */
            public enum PonMode {
                Pon850(0xaa),
                Pon1270(0xbb),
                Pon1270QuanBo(0xC0);

                private final byte mId;

                private PonMode(int id) {
                    this.mId = (byte) id;
                }

                public byte getId() {
                    return mId;
                }
            }
        }

        /**
         * 返回帧
         */
        final static class Frame extends BaseResponse<ResponseType> {
            private final ResponseType type;
            private final byte[] payload;

            /**
             * Validates a complete reply frame: 0x55 head, 0x0D tail and a known type byte; any
             * violation throws, which ResponsePicker catches to drop the frame.
             */
            Frame(byte[] data) {
                super();
                if (data == null) {
                    throw new NullPointerException();
                }
                if (data[0] != (byte) 0x55 || data[data.length - 1] != (byte) 0x0D) {
                    throw new IllegalArgumentException();
                }
                type = ResponseType.fromId(data[1]);
                if (type == null) {
                    throw new IllegalArgumentException();
                }
                // The payload is the bytes after the type byte, bounded by the tail index. A
                // 5-byte ack yields 2 payload bytes, and a 9-byte reading frame yields 6.
                payload = ByteUtils.copyRangeChecked(data, 2, data.length - 1);
            }

            @Override
            public ResponseType getResponseType() {
                return type;
            }

            public byte[] getPayload() {
                // Copy the array to avoid mutation
                return payload.clone();
            }
        }

        /**
         * A command that builds its request from a byte payload and blocks until one of its
         * response types arrives; a null result means no matching reply came in time.
         */
        private static final class FrameCommand extends TimedSyncExecutor<ResponseType, Frame, byte[], Frame> {
            FrameBuilder frame;

            public FrameCommand(CommandType type, byte fill, ResponseType... responseType) {
                // 150L is the wait passed to the base executor, and the abort settings make the
                // command run to completion.
                super(150L, AbortableExecutor.AbortPolicy.Unabort, AbortableExecutor.AbortMode.Unabortable, responseType);
                frame = new FrameBuilder(type, fill);
            }

            @Override
            protected Frame handleResponse(Frame response) {
                return response;
            }

            @Override

            protected byte[] encode(byte[] parameter) {
                frame.setPayload(parameter);
                return frame.getBytes();
            }

            @Override
            protected void prepare() {
                super.prepare();
                clearQueue();
            }
        }

        /**
         * execute only registers the response types and returns null. Frames then reach the callback
         * set in startReading.
         */
        private static final class StartReadingCommand extends CallbackExecutor<ResponseType, Frame, NullSentinel, NullSentinel> {
            public StartReadingCommand(ResponseType... responseTypes) {
                super(responseTypes);
            }

            @Override
            public NullSentinel execute(NullSentinel parameter) {
                register();
                return null;
            }
        }

        /**
         * Receives the raw payload of each StartReadingAck frame.
         */
        abstract static class FrameCallback {

            public abstract void onFrame(byte[] payload);

        }

        /**
         * Outcome of a SetWaveLength exchange; range and current are both null after a Nak.
         */
        private static final class WaveResult {
            private final PowerRange range;
            private final PonWaveLength requested;
            private final PonWaveLength current;

            public WaveResult(PowerRange range, PonWaveLength requested, PonWaveLength current) {
                this.range = range;
                this.requested = requested;
                this.current = current;
            }

            public PowerRange getRange() {
                return range;
            }

            /**
             * Compares by identity, which works because both values are enum constants from
             * PonWaveLength lookups.
             */
            public boolean isValid() {
                return range != null && (requested == current);
            }
        }

        /**
         * Builds a fixed 12-byte request: 0xAA, command id, a 9-byte payload area, then 0xBB.
         */
        private static final class FrameBuilder extends BytesResponse {
            private final byte head;
            /**
             * Holds the last payload padded with the fill byte; it is reused across calls, so each
             * setPayload fully overwrites it.
             */
            private final byte[] buffer = new byte[9];
            private final byte tail;

            public FrameBuilder(CommandType type, byte fill) {
                head = type.getId();
                tail = fill;
            }

            /**
             * 写入负载，不足部分用填充字节补齐；null 视为空负载
             *
             * @throws IllegalArgumentException if payload is too long
             */
            public void setPayload(byte[] payload) {
                if (payload == null) {
                    payload = new byte[0];
                }
                if (payload.length > buffer.length) {
                    throw new IllegalArgumentException();
                }
                for (int i = 0; i < payload.length; i++) {
                    buffer[i] = payload[i];
                }
                for (int i = payload.length; i < buffer.length; i++) {
                    buffer[i] = tail;
                }
            }

            @Override
            public byte[] getBytes() {
                final ByteUtils.ByteArrayBuilder frame = ByteUtils.newByteArrayBuilder();
                frame.append((byte) 0xAA);
                frame.append(head);
                frame.append(buffer);
                frame.append((byte) 0xBB);
                return frame.toByteArray();
            }
        }

        /**
         * Cuts frames from the shared receive buffer in place, removing the bytes it consumes or
         * discards and leaving a partial frame for the next call.
         */
        static final class ResponsePicker extends ResponseParser<Frame> {
            private static final String TAG = "OpticalPowerHelper.CommonCommander.ResponsePicker";

            @Override
            public void parse(List<Byte> fromBuffer, List<Frame> fromResponse) {
                if (SenterLog.isEnabled()) {
                    SenterLog.warn(TAG, "当前缓冲区字节：" + ByteUtils.listToHex(fromBuffer));
                }
                int frameLength = 0;
                ResponseType type;
                while (fromBuffer.size() > 0) {
                    // Bytes are dropped one at a time until the buffer starts with the 0x55 head,
                    // so noise before a frame is skipped.
                    if (fromBuffer.get(0) != (byte) 0x55) {
                        if (SenterLog.isEnabled()) {
                            SenterLog.debug(TAG, "舍弃一个不成帧的字节："
                                    + ByteUtils.bytesToHex(fromBuffer.get(0)));
                        }
                        SenterLog.debug("test", "fromBuffer.remove0(0)");
                        fromBuffer.remove(0);
                        continue;
                    }

                    // 帧头
                    if (fromBuffer.size() < 5) {
                        return;
                    }

                    byte cmdByte = fromBuffer.get(1);
                    // An unknown type byte means that this 0x55 was not a real head; only that one
                    // byte is dropped, so a real head right after it is still found.
                    if ((type = ResponseType.fromId(cmdByte)) == null) {
                        SenterLog.debug("test", "这个帧头是错误的，移除。");
                        fromBuffer.remove(0);
                        continue;
                    }
                    SenterLog.warn("test", "type.name()-->" + type.name());

                    // 判断帧的长度
                    switch (type) {
                        case SetWaveLengthAck:
                        case SelectFunctionAck:
                        case SetWaveLengthNak:
                        case SetReadingStateAck:
                        case StopReadingAck:
                            frameLength = 5;
                            break;
                        // The three listed models send 8-byte reading frames; any other model
                        // sends 9, as does the case where SystemOper is unavailable.
                        case StartReadingAck:
                            SystemOper mSystemOp = SystemOper.getInstance();
                            if (mSystemOp != null) {
                                final SystemOper.ProductModel productModel =
                                        mSystemOp.getProductModel();
                                if (productModel == SystemOper.ProductModel.ST306B ||
                                        productModel == SystemOper.ProductModel.ST307
                                        || productModel == SystemOper.ProductModel.ST317) {
                                    frameLength = 8;
                                } else {
                                    frameLength = 9;
                                }
                            } else {
                                frameLength = 9;
                            }
                            break;
                        default:
                            frameLength = -1;
                            break;
                    }

                    // 帧未收全时等待后续数据
                    if (frameLength > 0 && fromBuffer.size() < frameLength) {
                        SenterLog.warn("test", "帧还没有接收完全[" + frameLength + "]-->" + fromBuffer.size());
                        return;
                    }

                    // 判断帧尾
                    if (frameLength <= 0 || fromBuffer.get(frameLength - 1) != (byte) 0x0D) {
                        SenterLog.debug("test", "没有找到正确的结尾");
                        fromBuffer.remove(0);
                        continue;
                    }
                    SenterLog.warn("test", "frameLength-->" + frameLength + ", fromBuffer.size()-->" + fromBuffer.size());
                    // Copies the frame out before clearing it from the buffer, because clearing
                    // the subList view mutates fromBuffer itself.
                    byte[] frame = ByteUtils.subListToBytes(fromBuffer, 0, frameLength);
                    if (SenterLog.isEnabled()) {
                        SenterLog.warn(TAG, "当前数据帧frame[" + frameLength + "]-->" + ByteUtils.bytesToHex(frame));
                    }
                    fromBuffer.subList(0, frameLength).clear();

                    // The bytes are already removed, so a frame that Frame rejects is lost rather
                    // than rescanned.
                    try {
                        fromResponse.add(new Frame(frame));
                        if (SenterLog.isEnabled())
                            SenterLog.warn(TAG, "成帧：" + ByteUtils.bytesToHex(frame));
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        if (SenterLog.isEnabled())
                            SenterLog.debug(TAG, "舍弃一个异常的帧：" + ByteUtils.bytesToHex(frame));
                    }
                }

            }
        }
    }

}
