/*
 * Drives a telephone module over a serial port. PhoneApiImpl powers the module through SystemOper,
 * and init builds a Commander that registers one executor per request code with a
 * CommandDispatcher and installs FrameDecoder to cut five-byte responses out of the incoming
 * bytes. Commands go out as five-byte RequestFrames, and expectResponse turns a missing reply into
 * TimeoutException, which callWithRetry repeats up to three attempts. Ring notices arrive through
 * RingWaitTask's callback and reach the listener as state 1 or 0. init must run before
 * setRingListener, sendKey or setPhoneMode2, which throw IllegalStateException while commander is
 * null.
 */
package app.phone.protocol;

import app.device.system.SystemOper;

import com.ralvivan.support.openapi.StPhone;
import com.ralvivan.support.util.CommandDispatcher;
import com.ralvivan.support.util.CommandDispatcher.ByteUtils;
import com.ralvivan.support.util.CommandDispatcher.NullSentinel;
import com.ralvivan.support.util.ProtocolCodec.AbortableExecutor;
import com.ralvivan.support.util.ProtocolCodec.CallbackExecutor;
import com.ralvivan.support.util.ProtocolCodec.TimedSyncExecutor;
import com.ralvivan.support.util.SenterLog;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeoutException;

public final class PhoneApiImpl implements PhoneApi {
    /**
     * 该类的TAG
     */
    private static String TAG= "PhoneProtocolHelper";

    /**
     * Total attempts per call, not extra retries: a call that times out three times in a row fails
     * with the third TimeoutException.
     */
    private static final int MAX_RETRIES = 3;

    /**
     * 系统设置，用于获取端口相关信息
     */
    private SystemOper settings = SystemOper.getInstance();
    /**
     * 命令收发器
     */
    private Commander commander = null;

    /**
     * 重试的调用
     */
    interface RetryableCall<T> {
        /**
         * Only TimeoutException is retried; an unchecked exception thrown here ends the retry loop
         * at once.
         */
        T call() throws TimeoutException;
    }

    /**
     * Runs call up to retries times and returns the first result that comes back without timing
     * out. Example with retries 3: attempts one and two time out and are swallowed, attempt three
     * returns true, so true is returned; if attempt three also times out, its exception is thrown.
     * With retries of zero or less the loop never runs and null is returned.
     */
    private static <T> T callWithRetries(int retries, RetryableCall<T> call) throws IOException, TimeoutException {
        for (int i = 0; i < retries; i++) {
            try {
                return call.call();
            } catch (TimeoutException e) {
                if (i >= retries - 1) {
                    throw e;
                }
            }
        }
        return null;
    }

    /**
     * Fixes the attempt count at MAX_RETRIES for sendKey and setPhoneMode2.
     */
    private static <T> T callWithRetry(RetryableCall<T> call) throws IOException, TimeoutException {
        return callWithRetries(MAX_RETRIES, call);
    }

    /**
     * Needs init first, or IllegalStateException is thrown. Each call swaps the ring task's
     * callback and registers the task again; with a null listener the installed callback only logs
     * the ring frames it receives.
     */
    @Override
    public void setRingListener(StPhone.RingListener ringListener) {
        SenterLog.error(TAG,"sendRingHookAck");
        if (commander == null) {
            throw new IllegalStateException("Commander is null");
        }
        commander.startRingListening(ringListener);
    }


    /**
     * Delegates to SystemOper and returns true in every case; it neither needs nor touches the
     * commander.
     */
    @Override
    public boolean telephoneOn1() {
        this.settings.telephoneOn1();
        return true;
    }

    /**
     * A key code the Commander does not map returns false without sending a frame; a timed-out key
     * is retried up to MAX_RETRIES attempts, while a reply with the wrong code returns false at
     * once.
     */
    @Override
    public boolean sendKey(final int key) throws IOException, TimeoutException {
        if (commander == null) {
            throw new IllegalStateException("Commander is null");
        }
        return callWithRetry(new RetryableCall<Boolean>() {
            @Override
            public Boolean call() throws TimeoutException {
                return commander.sendKey(key);
            }
        });
    }

    /**
     * Either returns true or throws: a mismatched reply becomes IllegalStateException, which
     * callWithRetries does not catch, so only timeouts are retried.
     */
    @Override
    public boolean setPhoneMode2(final boolean on) throws IOException, TimeoutException {
        SenterLog.error(TAG,"setPonMode");
        if (commander == null) {
            throw new IllegalStateException("Commander is null");
        }
        return callWithRetry(new RetryableCall<Boolean>() {
            @Override
            public Boolean call() throws TimeoutException {
                if (!commander.setPhoneMode3(on)) {
                    throw new IllegalStateException("setPhoneMode失败");
                }
                SenterLog.error("SDK","setPhoneMode-->" + on);
                return true;
            }
        });
    }

    /**
     * Can be called repeatedly, and the telephone is powered off even when no commander exists. init's
     * failure path calls it to drop the commander whose port did not open.
     */
    @Override
    public boolean uninit() {
        SenterLog.error(TAG,"unInit:in");
        if (commander != null) {
            SenterLog.error(TAG,"uninit:myCommander!=null");
            commander.close();
            // Cleared so later calls fail on the null check until init builds a new commander.
            commander = null;
        }
        this.settings.telephoneOff();
        SenterLog.error(TAG,"unInit:uninit");
        return true;
    }

    @Override
    public boolean init() throws IOException{
        SenterLog.error(TAG,"init:in");
        // A repeated init stops the previous dispatcher before a new one is created for the same
        // port settings.
        if (commander != null) {
            SenterLog.error(TAG,"init:myCommander!=null");
            commander.close();
        }

        // The telephone is powered before the Commander constructor reads the port name and baud rate from the
        // same SystemOper instance.
        this.settings.telephoneOn0();
        // The constructor only reads settings and registers executors; the port is started by open
        // below.
        commander = new Commander();
        try{
            commander.open();
        }catch (IOException e){
            e.printStackTrace();
            SenterLog.error(TAG,"init:failed");
            // uninit stops this new commander, clears it and powers the telephone off, then the
            // original IOException goes to the caller.
            uninit();
            throw e;
        }
        SenterLog.error(TAG,"init:success");
        return true;
    }

    /**
     * 通过串口收发电话命令
     */
    private static final class Commander {
        /**
         * 命令分发器
         *
         */
        private final CommandDispatcher<RequestCode, ResponseCode, Response> port;

        /**
         * Builds the dispatcher from the telephone port path and baud rate, then registers an
         * executor for every RequestCode: a CommandTask with parameter byte 0 and its expected
         * reply for each command, a RingWaitTask watching ring start and ring end for
         * setWait4Ringing, and a CommandTask with no expected code for sendRingHookAck.
         */
        Commander() {
            SystemOper tSettings = SystemOper.getInstance();
            String v_portName = tSettings.telephoneSerialPortPath();
            final int v_baudrate = tSettings.telephoneBaudRate();
            SenterLog.warn("Phone","open telephone, serial->" + v_portName + ", baud rate->" + v_baudrate);
            this.port = CommandDispatcher.ofPort(v_portName, v_baudrate);

            this.port.registerExecutor(RequestCode.setPhoneMode, new CommandTask(RequestCode.setPhoneMode, (byte) 0, ResponseCode.recvPhoneModeAck));

            this.port.registerExecutor(RequestCode.unSetPhoneMode, new CommandTask(RequestCode.unSetPhoneMode, (byte) 0, ResponseCode.recvUnPhoneMode));

            this.port.registerExecutor(RequestCode.setOffHook, new CommandTask(RequestCode.setOffHook, (byte) 0, ResponseCode.recvOffHookAck));

            this.port.registerExecutor(RequestCode.setWait4Ringing, new RingWaitTask(ResponseCode.recvRingStart, ResponseCode.recvRingEnd));

            this.port.registerExecutor(RequestCode.setOnHook, new CommandTask(RequestCode.setOnHook, (byte) 0, ResponseCode.recvOnHookAck));

            this.port.registerExecutor(RequestCode.sendRingHookAck, new CommandTask(RequestCode.sendRingHookAck, (byte) 0));

            this.port.registerExecutor(RequestCode.sendDial0, new CommandTask(RequestCode.sendDial0, (byte) 0, ResponseCode.recvDial0Ack));

            this.port.registerExecutor(RequestCode.sendDial1, new CommandTask(RequestCode.sendDial1, (byte) 0, ResponseCode.recvDial1Ack));

            this.port.registerExecutor(RequestCode.sendDial2, new CommandTask(RequestCode.sendDial2, (byte) 0, ResponseCode.recvDial2Ack));

            this.port.registerExecutor(RequestCode.sendDial3, new CommandTask(RequestCode.sendDial3, (byte) 0, ResponseCode.recvDial3Ack));

            this.port.registerExecutor(RequestCode.sendDial4, new CommandTask(RequestCode.sendDial4, (byte) 0, ResponseCode.recvDial4Ack));

            this.port.registerExecutor(RequestCode.sendDial5, new CommandTask(RequestCode.sendDial5, (byte) 0, ResponseCode.recvDial5Ack));

            this.port.registerExecutor(RequestCode.sendDial6, new CommandTask(RequestCode.sendDial6, (byte) 0, ResponseCode.recvDial6Ack));

            this.port.registerExecutor(RequestCode.sendDial7, new CommandTask(RequestCode.sendDial7, (byte) 0, ResponseCode.recvDial7Ack));

            this.port.registerExecutor(RequestCode.sendDial8, new CommandTask(RequestCode.sendDial8, (byte) 0, ResponseCode.recvDial8Ack));

            this.port.registerExecutor(RequestCode.sendDial9, new CommandTask(RequestCode.sendDial9, (byte) 0, ResponseCode.recvDial9Ack));

            this.port.registerExecutor(RequestCode.sendDialStar, new CommandTask(RequestCode.sendDialStar, (byte) 0, ResponseCode.recvDialStarAck));

            this.port.registerExecutor(RequestCode.sendDialPound, new CommandTask(RequestCode.sendDialPound, (byte) 0, ResponseCode.recvDialPoundAck));
            // The parser installed here is what turns raw port bytes into Response objects for the
            // executors above.
            this.port.setResponseParser(new FrameDecoder());
        }

        /**
         * 从串口缓冲区中切出 55 xx xx xx 0D 格式的响应帧
         */
        private static final class FrameDecoder extends CommandDispatcher.ResponseParser<Response> {
            /**
             * Tag值
             */
            private static final String TAG = "PhoneProtocol";

            /**
             * Consumes source in place, leaving only an incomplete frame tail for the next call. A
             * head byte other than 0x55 is dropped; a 0x55 head with fewer than five bytes stops
             * parsing; a head whose bytes 1 and 2 form a known ResponseCode and whose byte 4 is
             * 0x0D yields a frame and removes five bytes; any other 0x55 head is dropped alone so
             * scanning resumes one byte later. Byte 3 is not checked. Example: 12 55 DA AE 00 0D
             * drops 12, then emits recvPhoneModeAck and empties the buffer.
             */
            @Override
            public void parse(List<Byte> source, List<Response> responseListReceiver) {
                if (SenterLog.isEnabled()) {
                    SenterLog.warn(TAG, "当前缓冲区字节：" + ByteUtils.listToHex(source));
                }
                while (true) {
                    if (source.size() <= 0 || source.get(0) == 85) {
                        if (source.size() < 5) {
                            return;
                        }
                        if (ResponseCode.fromBytes(new byte[]{source.get(1), source.get(2)}) != null && source.get(4) == 13) {
                            byte[] byteResponse = ByteUtils.subListToBytes(source, 0, 5);
                            // Removed before the Response is built, so a frame the constructor
                            // rejects is still consumed and not scanned again.
                            source.subList(0, 5).clear();
                            try {
                                responseListReceiver.add(new Response(byteResponse));
                                if (SenterLog.isEnabled()) {
                                    SenterLog.warn(TAG, "成帧：" + ByteUtils.bytesToHex(byteResponse));
                                }
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                                if (SenterLog.isEnabled()) {
                                    SenterLog.wtf(TAG, "舍弃一个异常的帧：" + ByteUtils.bytesToHex(byteResponse));
                                }
                            }
                            continue;
                        }
                    } else {
                        if (SenterLog.isEnabled()) {
                            SenterLog.wtf(TAG, "舍弃一个不成帧的字节：" + ByteUtils.bytesToHex(source.get(0)));
                        }
                    }
                    // Reached for a non-0x55 head and for a 0x55 head whose code or tail byte is
                    // wrong.
                    source.remove(0);
                }
            }
        }

        /**
         * Starts the dispatcher; an IOException here makes init tear the commander down.
         */
        public void open() throws IOException {
            this.port.start();
        }

        /**
         * Each call replaces the ring task's callback, then execute activates the task.
         */
        void startRingListening(final StPhone.RingListener ringListener) {
            // The cast relies on the constructor registering a RingWaitTask under setWait4Ringing.
            RingWaitTask encodeTask = (RingWaitTask) port.getExecutor(RequestCode.setWait4Ringing);
            encodeTask.setCallback(new CallbackExecutor.ResultCallback<Response>() {
                @Override
                protected void onResult(Response param) {
                    SenterLog.debug("SDK","收到监听");
                    if (ringListener != null) {
                        if(SenterLog.isEnabled()) {
                            SenterLog.debug("SDK","收到监听：" + ByteUtils.bytesToHex(param.getResponseType().getBytes()));
                        }

                        if (ResponseCode.matches(param.getResponseType(), ResponseCode.recvRingStart)) {
                            ringListener.onStateChange(1);
                        } else if (ResponseCode.matches(param.getResponseType(), ResponseCode.recvRingEnd)) {
                            // On ring end the sendRingHookAck task runs before the listener hears
                            // state 0.
                            try {
                                cancelPending(RequestCode.sendRingHookAck);
                            } catch (IOException e) {
                                // Canceling a command should not throw...
                            }
                            ringListener.onStateChange(0);
                        }
                    } else {
                        SenterLog.debug("SDK","setWite4Ringing-->监听到null");
                    }
                }
            });
            // Passes null because RingWaitTask.execute ignores its argument and only registers the
            // task.
            encodeTask.execute(null);
        }

        /**
         * 按键码：500 挂机，501 摘机，7~16 数字0~9，17 为*，18 为#
         */
        boolean sendKey(int key) throws TimeoutException {
            // Example: key 9 sends sendDial2 and yields true only when the reply code equals
            // recvDial2Ack; key 500 sends setOnHook.
            switch (key) {
                case 18:
                    return expectResponse(RequestCode.sendDialPound, ResponseCode.recvDialPoundAck);
                case 17:
                    return expectResponse(RequestCode.sendDialStar, ResponseCode.recvDialStarAck);
                case 7:
                    return expectResponse(RequestCode.sendDial0, ResponseCode.recvDial0Ack);
                case 8:
                    return expectResponse(RequestCode.sendDial1, ResponseCode.recvDial1Ack);
                case 9:
                    return expectResponse(RequestCode.sendDial2, ResponseCode.recvDial2Ack);
                case 10:
                    return expectResponse(RequestCode.sendDial3, ResponseCode.recvDial3Ack);
                case 11:
                    return expectResponse(RequestCode.sendDial4, ResponseCode.recvDial4Ack);
                case 12:
                    return expectResponse(RequestCode.sendDial5, ResponseCode.recvDial5Ack);
                case 13:
                    return expectResponse(RequestCode.sendDial6, ResponseCode.recvDial6Ack);
                case 14:
                    return expectResponse(RequestCode.sendDial7, ResponseCode.recvDial7Ack);
                case 15:
                    return expectResponse(RequestCode.sendDial8, ResponseCode.recvDial8Ack);
                case 16:
                    return expectResponse(RequestCode.sendDial9, ResponseCode.recvDial9Ack);
                case 500:
                    return expectResponse(RequestCode.setOnHook, ResponseCode.recvOnHookAck);
                case 501:
                    return expectResponse(RequestCode.setOffHook, ResponseCode.recvOffHookAck);
                default:
                    return false;
            }
        }

        /**
         * Chooses the set or unset command from on and waits for that command's own reply code.
         */
        boolean setPhoneMode3(boolean on) throws TimeoutException {
            RequestCode request;
            ResponseCode response;
            if (on) {
                request = RequestCode.setPhoneMode;
                response = ResponseCode.recvPhoneModeAck;
            } else {
                request = RequestCode.unSetPhoneMode;
                response = ResponseCode.recvUnPhoneMode;
            }
            return expectResponse(request, response);
        }

        /**
         * Runs the task with a null argument and ignores its result, so it returns true whenever
         * execute does not throw; CommandTask.encode ignores the argument, so the prebuilt frame
         * is encoded.
         */
        private boolean cancelPending(RequestCode request) throws IOException {
            CommandTask task = (CommandTask) port.getExecutor(request);
            task.execute(null);
            return true;
        }

        /**
         * Runs the task and compares the reply code with expect; a null result becomes
         * TimeoutException, the only exception callWithRetries repeats.
         */
        private boolean expectResponse(RequestCode request, ResponseCode expect) throws TimeoutException {
            CommandTask task = (CommandTask) port.getExecutor(request);
            Response response = task.execute(request);
            if (response == null) {
                throw new TimeoutException("命令没有返回");
            }
            try {
                // Responses from FrameDecoder always carry a known code, because frames with an
                // unknown code are dropped before a Response is built.
                return ResponseCode.matches(expect, response.getResponseType());
            } catch (IllegalArgumentException e) {
                throw new IllegalStateException();
            }
        }

        /**
         * Stops the dispatcher; uninit and a repeated init call this before replacing or dropping
         * the commander.
         */
        public void close() {
            this.port.stop();
        }

        /**
         * 请求帧：AA + 命令字节 + 参数 + BB
         */
        private static final class RequestFrame extends CommandDispatcher.BytesResponse {
            private final byte[] body;
            private final byte rf;

            /**
             * body holds the enum constant's own two-byte array, not a copy.
             */
            RequestFrame(RequestCode request, byte rf) {
                body = request.getBytes();
                this.rf = rf;
            }

            /**
             * Builds a new five-byte array on each call, for example AA DB CB 00 BB for setOffHook
             * with parameter 0.
             */
            @Override
            public byte[] getBytes() {
                ByteUtils.ByteArrayBuilder builder = ByteUtils.newByteArrayBuilder();
                builder.append((byte) -86);
                builder.append(body);
                builder.append(rf);
                builder.append((byte) -69);
                return builder.toByteArray();
            }
        }

        private static final class Response extends CommandDispatcher.BaseResponse<ResponseCode> {
            /**
             * 响应类型
             */
            ResponseCode code;

            /**
             * Rejects null with NullPointerException and any array that is not exactly five bytes
             * with 0x55 first and 0x0D last with IllegalArgumentException; bytes 1 and 2 pick the
             * code, which is null when they match no ResponseCode.
             */
            Response(byte[] bytes) {
                if (bytes == null) {
                    throw new NullPointerException();
                }
                // 如果frame长度不是5，或者帧头不是55，或者帧尾不是0D，则抛出IllegalArgumentException
                int length = bytes.length;
                if (length != 5 || bytes[0] != 85 || bytes[length - 1] != 13) {
                    throw new IllegalArgumentException();
                }
                // 获取response类型
                code = ResponseCode.fromBytes(new byte[]{bytes[1], bytes[2]});
            }

            /**
             *
             * @return 响应类型
             */
            @Override
            public ResponseCode getResponseType() {
                return code;
            }
        }

        private static final class CommandTask extends TimedSyncExecutor<ResponseCode, Response, RequestCode, Response> {
            RequestFrame frame;

            CommandTask(RequestCode request, byte rf, ResponseCode... c) {
                // Every command task gets the same 250L value and abort settings; c is passed
                // through as the task's expected response codes and is empty for sendRingHookAck.
                super(250L, AbortableExecutor.AbortPolicy.Unabort, AbortableExecutor.AbortMode.Unabortable, c);
                frame = new RequestFrame(request, rf);
            }

            /**
             * Passes the reply through unchanged, so execute's result is the Response itself.
             */
            @Override
            protected Response handleResponse(Response response) {
                return response;
            }


            /**
             * Runs the base preparation and then clearQueue on every execution of this task.
             */
            @Override
            protected void prepare() {
                super.prepare();
                clearQueue();
            }

            /**
             * Ignores request: the frame was built once in the constructor, so a null argument
             * from cancelPending encodes the same bytes.
             */
            @Override
            protected byte[] encode(RequestCode request) {
                return this.frame.getBytes();
            }
        }

        /**
         * 响铃任务
         */
        private static final class RingWaitTask extends CallbackExecutor<ResponseCode, Response, NullSentinel, NullSentinel> {
            RingWaitTask(ResponseCode... c) {
                super(c);
            }

            /**
             * Ignores param, only calls register and always returns null; startRingListening calls
             * it after installing a new callback.
             */
            @Override
            public NullSentinel execute(NullSentinel param) {
                register();
                return null;
            }
        }

        /**
         * Each constant keeps the two middle bytes of a response frame; the int arguments are
         * narrowed to bytes, so 0xDA is stored as -38.
         */
        public enum ResponseCode {
            recvPhoneModeAck(0xDA, 0xAE),
            recvOffHookAck(0xDB, 0xAE),
            recvOnHookAck(0xDC, 0xAE),
            recvUnPhoneMode(0xDF, 0xAE),
            recvDial0Ack(0xEF, 0x30),
            recvDial1Ack(0xEF, 0x31),
            recvDial2Ack(0xEF, 0x32),
            recvDial3Ack(0xEF, 0x33),
            recvDial4Ack(0xEF, 0x34),
            recvDial5Ack(0xEF, 0x35),
            recvDial6Ack(0xEF, 0x36),
            recvDial7Ack(0xEF, 0x37),
            recvDial8Ack(0xEF, 0x38),
            recvDial9Ack(0xEF, 0x39),
            recvDialStarAck(0xEF, 0x2A),
            recvDialPoundAck(0xEF, 0x23),
            recvRingStart(0xDD, 0xAD),
            recvRingEnd(0xDE, 0xAD);

            /**
             * 响应的字节码
             */
            private final byte[] response = new byte[2];

            ResponseCode(int b1, int b2) {
                this.response[0] = (byte) b1;
                this.response[1] = (byte) b2;
            }

            /**
             * Linear scan comparing both bytes of every constant; returns null when none matches,
             * and bytes must hold at least two entries.
             */
            public static ResponseCode fromBytes(byte[] bytes) {
                for (ResponseCode tempType : ResponseCode.values()) {
                    if (tempType.getBytes()[0] == bytes[0] && tempType.getBytes()[1] == bytes[1]) {
                        return tempType;
                    }
                }
                return null;
            }

            /**
             * Compares both bytes of the two codes; a null argument gives NullPointerException.
             */
            public static boolean matches(ResponseCode expect, ResponseCode actual) {
                return expect.response[0] == actual.response[0] && expect.response[1] == actual.getBytes()[1];
            }

            /**
             * Returns the constant's own array rather than a copy, so a write to it changes the
             * constant for every caller.
             */
            public byte[] getBytes() {
                return this.response;
            }

        }

        /**
         * Each constant keeps the two bytes RequestFrame places between AA and the parameter byte;
         * setWait4Ringing is registered with RingWaitTask, so its bytes never go into a
         * RequestFrame.
         */
        private enum RequestCode {
            setPhoneMode(0xDA, 0xCA),
            setOffHook(0xDB, 0xCB),
            setOnHook(0xDC, 0xCC),
            setWait4Ringing(0xFF, 0xFF),
            unSetPhoneMode(0xDF, 0xCF),
            sendDial0(0xEF, 0x30),
            sendDial1(0xEF, 0x31),
            sendDial2(0xEF, 0x32),
            sendDial3(0xEF, 0x33),
            sendDial4(0xEF, 0x34),
            sendDial5(0xEF, 0x35),
            sendDial6(0xEF, 0x36),
            sendDial7(0xEF, 0x37),
            sendDial8(0xEF, 0x38),
            sendDial9(0xEF, 0x39),
            sendDialStar(0xEF, 0x2A),
            sendDialPound(0xEF, 0x23),
            sendRingHookAck(0xDE, 0xAE);

            /**
             * request的字节码
             */
            private final byte[] request = new byte[2];

            RequestCode(int b1, int b2) {
                this.request[0] = (byte) b1;
                this.request[1] = (byte) b2;
            }

            public byte[] getBytes() {
                return this.request;
            }
        }
    }
}
