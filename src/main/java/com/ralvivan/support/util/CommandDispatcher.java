/*
 * Sends commands to a serial device and routes the parsed replies back to the code that issued
 * them. A Transceiver runs a read thread that waits on a DataConnection and posts each chunk of
 * bytes to a handler thread. There the dispatcher's listener feeds the chunk to the
 * ResponseRouter, which keeps the unparsed bytes, runs the ResponseParser and sends each response
 * to the CommandExecutor registered for its type (on a single worker thread) or else to the
 * ResponseCallback. Executors are added with registerExecutor, then start() resets the router and
 * opens the port, and only after that may executors call register() to claim response types.
 * BitOps, ByteUtils and Preconditions are static helpers for building and decoding frames.
 */
package com.ralvivan.support.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.ralvivan.support.util.SerialPort.Attribution;
import com.ralvivan.support.util.SerialPortImpl.TermiosHelper.CSize;
import com.ralvivan.support.util.SerialPortImpl.TermiosHelper.Parity;
import com.ralvivan.support.util.SerialPortImpl.TermiosHelper.StopBits;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends commands through a {@link Transceiver}, parses the received bytes with a {@link ResponseParser}
 * and routes each response to the executor registered for its type, or to the {@link ResponseCallback}
 * when no executor handles it.
 *
 * @param <CommandTypeL>
 * @param <ResponseTypeL>
 * @param <BaseResponseL>
 */
public final class CommandDispatcher<CommandTypeL extends Enum<CommandTypeL>, ResponseTypeL extends Enum<ResponseTypeL>, BaseResponseL extends CommandDispatcher.BaseResponse<ResponseTypeL>> {

    /**
     * Shared with every registered executor through bind, so bytes an executor sends and bytes the
     * read thread receives use the same port.
     */
    private final Transceiver transceiver;

    /**
     * One executor per command type; registerExecutor rejects a second executor for a type that is
     * already present.
     */
    private final HashMap<CommandTypeL, CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?>> executors = new HashMap<CommandTypeL, CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?>>();

    /**
     * Read by ResponseRouter.feed on each chunk; while it is null, received bytes pile up in the
     * router and nothing is dispatched.
     */
    private ResponseParser<BaseResponseL> responseParser;

    /**
     * Receives responses that no running executor takes, including every response that arrives
     * after stop().
     */
    private ResponseCallback<BaseResponseL> responseCallback;

    /**
     * Null until start() completes, then true. stop() does not reset it, so a stopped dispatcher
     * cannot be started a second time.
     */
    private Boolean started = null;

    /**
     * Inner instance, so it reads this dispatcher's responseParser and responseCallback fields
     * directly.
     */
    private final ResponseRouter router = new ResponseRouter();

    /**
     * Private, so instances come only from the static factories below; none of them opens the
     * port, which happens in start().
     */
    private CommandDispatcher(Transceiver transceiver) {
        super();

        this.transceiver = transceiver;
    }

    /**
     * Builds a Transceiver with the polling connection from the attribution's path, baud value,
     * flags, character size, parity and stop bits. A null attribution throws before any object is
     * created.
     */
    public static <MyCommandTypeI extends Enum<MyCommandTypeI>, MyResponseTypeI extends Enum<MyResponseTypeI>, MyResponseI extends BaseResponse<MyResponseTypeI>> CommandDispatcher<MyCommandTypeI, MyResponseTypeI, MyResponseI> ofAttribution(final Attribution attribution) {
        if (attribution == null) {
            throw new NullPointerException();
        }
        final Transceiver transceiver = Transceiver.create(attribution);

        return new CommandDispatcher<MyCommandTypeI, MyResponseTypeI, MyResponseI>(transceiver);
    }

    /**
     * Wraps a Transceiver the caller built. start() calls startReading only when isRunning() is
     * false, so a transceiver that is already reading can be passed in.
     */
    public static <MyCommandTypeI extends Enum<MyCommandTypeI>, MyResponseTypeI extends Enum<MyResponseTypeI>, MyResponseI extends BaseResponse<MyResponseTypeI>> CommandDispatcher<MyCommandTypeI, MyResponseTypeI, MyResponseI> ofTransceiver(final Transceiver transceiver) {
        if (transceiver == null) {
            throw new NullPointerException();
        }
        return new CommandDispatcher<MyCommandTypeI, MyResponseTypeI, MyResponseI>(transceiver);
    }

    /**
     * Polling connection with the default flags value; the path is checked for null, the bandrate
     * is passed on unchecked.
     */
    public static <MyCommandTypeI extends Enum<MyCommandTypeI>, MyResponseTypeI extends Enum<MyResponseTypeI>, MyResponseI extends BaseResponse<MyResponseTypeI>> CommandDispatcher<MyCommandTypeI, MyResponseTypeI, MyResponseI> ofPort(final String path, final int bandrate) {
        if (path == null) {
            throw new NullPointerException();
        }
        final Transceiver transceiver = Transceiver.createForPort(path, bandrate);

        return new CommandDispatcher<MyCommandTypeI, MyResponseTypeI, MyResponseI>(transceiver);
    }

    /**
     * Same as ofPort but with caller-supplied open flags.
     */
    public static <MyCommandTypeI extends Enum<MyCommandTypeI>, MyResponseTypeI extends Enum<MyResponseTypeI>, MyResponseI extends BaseResponse<MyResponseTypeI>> CommandDispatcher<MyCommandTypeI, MyResponseTypeI, MyResponseI> ofPortFlags(final String path, final int bandrate, final int flags) {
        if (path == null) {
            throw new NullPointerException();
        }
        final Transceiver transceiver = Transceiver.createForPortFlags(path, bandrate, flags);

        return new CommandDispatcher<MyCommandTypeI, MyResponseTypeI, MyResponseI>(transceiver);
    }

    /**
     * Character size, parity and stop bits go unchanged to SerialPort.open when the port is opened
     * and may be null.
     */
    public static <MyCommandTypeI extends Enum<MyCommandTypeI>, MyResponseTypeI extends Enum<MyResponseTypeI>, MyResponseI extends BaseResponse<MyResponseTypeI>> CommandDispatcher<MyCommandTypeI, MyResponseTypeI, MyResponseI> ofPortConfig(final String path, final int bandrate, final int flags, final CSize size, final Parity parity, final StopBits bits) {
        if (path == null) {
            throw new NullPointerException();
        }
        final Transceiver transceiver = Transceiver.createForPortConfig(path, bandrate, flags, size, parity, bits);

        return new CommandDispatcher<MyCommandTypeI, MyResponseTypeI, MyResponseI>(transceiver);
    }

    /**
     * 根据命令类型获取相应的命令执行器
     *
     * @param commandType
     * @return CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?>
     */
    public final synchronized CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?> getExecutor(CommandTypeL commandType) {
        // Looks the type up twice under the lock, so the result is never null: an unknown command
        // type throws IllegalStateException instead.
        if (null == executors.get(commandType)) {
            throw new IllegalStateException("no specified executor added");
        }
        return executors.get(commandType);
    }

    /**
     * Starts routing received data and starts the transceiver if it is not running yet. Can be called only once.
     */
    public final synchronized CommandDispatcher<CommandTypeL, ResponseTypeL, BaseResponseL> start() throws IOException {
        // Any non-null value means start() already completed once.
        if (started != null) {
            throw new IllegalStateException();
        }
        // The listener runs on the transceiver's handler thread, so router.feed and the parser
        // handle one chunk at a time, in the order the read thread received them.
        transceiver.setDataListener(new Transceiver.DataListener() {
            @Override
            public void onData(byte[] newData) {
                // A chunk is dropped only when started holds false; while it is null or true the
                // bytes are fed to the router.
                if (started != null && !started) {
                    return;
                }
                router.feed(newData);
            }
        });
        // router.start clears the response-type map, so any CommandExecutor.register() call made
        // before start() is lost. Response types have to be registered after start.
        router.start();
        // If the transceiver is already reading, only the data listener is replaced; calling
        // startReading again would throw IllegalStateException because its handler thread is
        // alive.
        if (!transceiver.isRunning()) {
            transceiver.startReading();
        }
        // Set only after the port opened, so an IOException from startReading leaves started null
        // and start() may be called again.
        started = true;
        return this;
    }

    /**
     * May be called at any time; feed reads the field again for every chunk.
     */
    public final synchronized CommandDispatcher<CommandTypeL, ResponseTypeL, BaseResponseL> setResponseParser(ResponseParser<BaseResponseL> responseParser) {
        this.responseParser = responseParser;
        return this;
    }

    public final synchronized CommandDispatcher<CommandTypeL, ResponseTypeL, BaseResponseL> setResponseCallback(ResponseCallback<BaseResponseL> responseCallback) {
        this.responseCallback = responseCallback;
        return this;
    }

    /**
     * Rejects a duplicate command type before touching the executor. The executor is given the
     * router and the transceiver here, but it still receives nothing until it calls register()
     * after start().
     */
    public final synchronized CommandDispatcher<CommandTypeL, ResponseTypeL, BaseResponseL> registerExecutor(CommandTypeL commandType, CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?> executor) {
        if (executors.containsKey(commandType)) {
            throw new IllegalArgumentException("this executor's type has been registred");
        }
        // The router is stored in the executor, whose register() later adds its response types to
        // the router's map.
        executor.setRouter(router);
        executor.bind(transceiver);
        executors.put(commandType, executor);
        return this;
    }

    /**
     * True until start() has completed successfully.
     */
    boolean isNotStarted() {
        return started == null;
    }

    public final synchronized void stop() {
        // The worker service is shut down first: deliver tasks already queued still run, but
        // responses parsed later go to responseCallback. stopReading then joins the read and
        // handler threads while holding this dispatcher's lock.
        router.stop();
        transceiver.stopReading();
    }

    /**
     * Static null-check helpers; each returns its argument unchanged when it is non-null.
     */
    @SuppressWarnings("unused")
    public static class Preconditions {

        /**
         * Throws IllegalArgumentException rather than NullPointerException for a null argument.
         */
        public static <T> T checkNotNull(final T notNullArguObject) {
            if (notNullArguObject == null) {
                throw new IllegalArgumentException();
            }

            return notNullArguObject;
        }

        /**
         * Same check, with the given text as the exception message.
         */
        public static <T> T checkNotNullWithMessage(final T notNullArguObject, final String errorMessageOfNullIs) {
            if (notNullArguObject == null) {
                throw new IllegalArgumentException(errorMessageOfNullIs);
            }

            return notNullArguObject;
        }

        /**
         * Throws the caller's own throwable, checked or not, without the method declaring it; the
         * catch hands whatever was thrown to rethrowUnchecked, which throws it unchanged. If the
         * throwable passed in is also null, the throw statement raises NullPointerException
         * instead.
         */
        public static <T, TOfThrow extends Throwable> T checkNotNullOrThrow(final T notNullArguObject, final TOfThrow throwItemIsNull) {
            try {
                if (notNullArguObject == null) {
                    throw throwItemIsNull;
                }

                return notNullArguObject;
            } catch (final Throwable t) {
                throw rethrowUnchecked(t);
            }
        }

        /**
         * For null state rather than a null argument, so it throws IllegalStateException.
         */
        public static <T> T checkNotNullState(final T notNullStateObject) {
            if (notNullStateObject == null) {
                throw new IllegalStateException();
            }

            return notNullStateObject;
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
            throw (T) t;
        }

        /**
         * Fluent builder for a HashMap; put with an existing key replaces its value, as
         * HashMap.put does.
         */
        public static class MapBuilder<K, V> {

            private final HashMap<K, V> map = new HashMap<K, V>();

            private MapBuilder() {
                super();
            }

            /**
             * Chains calls, e.g. newMapBuilder().put("a", 1).put("b", 2).build() gives a map with
             * two entries.
             */
            public MapBuilder<K, V> put(final K key, final V value) {
                map.put(key, value);

                return this;
            }

            /**
             * Returns the builder's own map, not a copy, so later put calls still change it.
             */
            public HashMap<K, V> build() {
                return map;
            }

        }

        /**
         * Only way to get a MapBuilder, since its constructor is private.
         */
        public static <K, V> MapBuilder<K, V> newMapBuilder() {
            return new MapBuilder<K, V>();
        }

    }

    /**
     * Static bit helpers. Ranges taken by setBits, intMask, byteMask, extractBits and
     * extractIntBits are half-open, start inclusive and end exclusive.
     */
    @SuppressWarnings("unused")
    public static class BitOps {

        /**
         * Shifts the bit to position 0 and tests it, e.g. getBit(0b0100, 2) is true and
         * getBit(0b0100, 1) is false.
         */
        public static boolean getBit(int byteValTo32, int bitPositionBase0) {

            if (bitPositionBase0 < 0 || bitPositionBase0 > 32) {
                throw new IllegalArgumentException();
            }
            return (((byteValTo32 >> bitPositionBase0) & 0x1) == 0x1);
        }

        /**
         * @param longValue
         * @param bitPositionBase0   a bit positon:range 0~64
         * @return true if the bit is 1
         */
        public static boolean getLongBit(long longValue, int bitPositionBase0) {
            // Same test on a long, e.g. getLongBit(1L << 40, 40) is true.
            if (bitPositionBase0 < 0 || bitPositionBase0 > 64) {
                throw new IllegalArgumentException();
            }

            return (((longValue >> bitPositionBase0) & 0x1) == 0x1);
        }

        /**
         * Returns its argument as it is.
         */
        public static byte asByte(final byte signedIntValue) {
            return signedIntValue;
        }

        /**
         * @param zeroOrOne true sets the bits to 1, false clears them to 0
         * @return
         */
        public static byte setBits(final byte byteValTo8, final int firstIndex, final int secondIndex, final boolean zeroOrOne) {
            // Bits firstIndex up to secondIndex - 1 are changed. Example: setBits((byte) 0x00, 1,
            // 3, true) gives 0x06, and setBits((byte) 0xFF, 0, 4, false) gives (byte) 0xF0.
            if (firstIndex < 0 || firstIndex > 7) {
                throw new IllegalArgumentException();
            }
            if (secondIndex < 0 || secondIndex > 8) {
                throw new IllegalArgumentException();
            }
            if (firstIndex > secondIndex) {
                throw new IllegalArgumentException();
            }
            byte orgValue = byteValTo8;
            byte mask = byteMask(firstIndex, secondIndex);
            return (zeroOrOne ? (byte) (orgValue | mask) : (byte) (orgValue & (~mask)));
        }

        /**
         * Ones in bits start to end - 1, e.g. intMask(4, 8) is 0xF0; intMask(0, 32) is all ones,
         * i.e. -1. Equal start and end give 0.
         */
        public static int intMask(final int start, final int end) {
            if (start < 0 || start > 31) {
                throw new IllegalArgumentException();
            }
            if (end < 0 || end > 32) {
                throw new IllegalArgumentException();
            }
            if (start > end) {
                throw new IllegalArgumentException();
            }
            int bytemask = 0;

            for (int i = start; i < end; ++i) {
                bytemask |= (1 << i);
            }

            return bytemask;
        }

        /**
         * Byte form of intMask; the compound |= narrows each step to a byte, so byteMask(0, 8) is
         * (byte) 0xFF, i.e. -1.
         */
        public static byte byteMask(final int start, final int end) {
            if (start < 0 || start > 7) {
                throw new IllegalArgumentException();
            }
            if (end < 0 || end > 8) {
                throw new IllegalArgumentException();
            }
            if (start > end) {
                throw new IllegalArgumentException();
            }
            byte bytemask = 0;

            for (int i = start; i < end; ++i) {
                bytemask |= (1 << i);
            }

            return bytemask;
        }

        public static byte extractBits(final byte byteValTo8, final int firstBitIndex, final int secondBitIndex) {
            // The byte widens with sign extension here, but the mask applied below removes the
            // extended bits.
            int byteValue = byteValTo8;

            if (firstBitIndex < 0 || firstBitIndex > 7) {
                throw new IllegalArgumentException();
            }
            if (secondBitIndex < 0 || secondBitIndex > 8) {
                throw new IllegalArgumentException();
            }
            if (firstBitIndex > secondBitIndex) {
                throw new IllegalArgumentException();
            }

            // Example: extractBits((byte) 0xB4, 2, 5). 0xB4 widens to -76, shifting right by 2
            // gives -19 (0xFFFFFFED), masking with byteMask(0, 3) = 0x07 leaves 5, which is bits
            // 2..4 of 1011 0100.
            return (byte) ((byteValue >> firstBitIndex) & byteMask(0, secondBitIndex - firstBitIndex));
        }

        public static int extractIntBits(final int byteValTo32, final int firstBitIndex, final int secondBitIndex) {
            int byteValue = byteValTo32;

            if (firstBitIndex < 0 || firstBitIndex > 31) {
                throw new IllegalArgumentException();
            }
            if (secondBitIndex < 0 || secondBitIndex > 32) {
                throw new IllegalArgumentException();
            }
            if (firstBitIndex > secondBitIndex) {
                throw new IllegalArgumentException();
            }

            // Same as extractBits on an int; a full 0..32 range uses intMask(0, 32), so the value
            // comes back unchanged.
            return (byteValue >> firstBitIndex) & intMask(0, secondBitIndex - firstBitIndex);
        }

        /**
         * Each byte is written as eight binary digits, zero-padded on the left; the splitter goes
         * only between bytes and a null prefix, splitter or postfix is skipped. Example: {0x05,
         * (byte) 0xA0} with "[", ",", "]" gives "[00000101,10100000]".
         */
        public static String toBinaryString(final byte[] byteArray, final String prefix, final String splitter, final String postfix) {
            StringBuilder sb = new StringBuilder();

            if (null != prefix) sb.append(prefix);

            for (int i = 0; i < byteArray.length; ++i) {

                // Masking with 0xff keeps a negative byte from printing as 32 binary digits.
                String byteBinaryStr = Integer.toBinaryString(byteArray[i] & 0xff);

                for (int jj = 0; jj < 8 - byteBinaryStr.length(); ++jj) {
                    sb.append("0");
                }

                sb.append(byteBinaryStr);

                if (i == byteArray.length - 1) continue;

                if (null != splitter) sb.append(splitter);
            }

            if (null != postfix) sb.append(postfix);

            return sb.toString();
        }

        /**
         * Combines two bytes into a short, the first one being the high byte.
         */
        public static short combineBytes(final byte highByte, final byte lowByte) {
            // Both bytes are masked to 0..255 before combining, so the low byte's sign cannot
            // spill into the high byte. Example: (0x12, (byte) 0xF4) gives 0x12F4; ((byte) 0xFF,
            // (byte) 0xFE) gives (short) 0xFFFE, i.e. -2.
            return (short) (((highByte & 0xFF) << 8) | (lowByte & 0xFF));
        }

        /**
         * Returns true for every byte value.
         */
        public static boolean isValidByte(final byte leastByte) {
            return true;
        }

        /**
         * Returns true for every byte value.
         */
        public static boolean alwaysValidByte(final byte leastByte) {
            return true;
        }

        /**
         * True only for chars 0 through 0xFF.
         */
        public static boolean isValidChar(final char charValTo2ByteNoNegitive) {

            return (charValTo2ByteNoNegitive & 0xFFFFFF00) == 0x00000000;
        }

        /**
         * Returns true for every char.
         */
        public static boolean alwaysValidChar(final char charValTo2ByteNoNegitive) {
            return true;
        }

        /**
         * True only for 0..255; negative ints fail because their high bits are set.
         */
        public static boolean isValidInt(final int integerValue0To0xff) {

            return (integerValue0To0xff & 0xFFFFFF00) == 0x00000000;

        }

        /**
         * True only for 0..0xFFFF.
         */
        public static boolean isUnsignedShortInt(final int integerValue0To0xffff) {

            return (integerValue0To0xffff & 0xFFFF0000) == 0x00000000;

        }

        /**
         * True only for 0..0xFFFF held in a long.
         */
        public static boolean isUnsignedShortLong(final long longValue0To0xffff) {
            return (longValue0To0xffff & 0xFFFFFFFFFFFF0000L) == 0x00000000;
        }

        /**
         * True only for 0..255; any higher or negative value differs from its low byte.
         */
        public static boolean isValidLong(final long longValue1Byte) {
            return (longValue1Byte & 0x00000000000000FFL) == longValue1Byte;
        }

        /**
         * The short widens with sign extension, so a negative short has bits 8..15 set and fails;
         * only 0..255 pass.
         */
        public static boolean isValidShort(final short shortValue0To0xff) {

            return (shortValue0To0xff & 0x0000FF00) == 0x00000000;

        }

        /**
         * Example: 200 gives (byte) -56 and 256 throws IllegalArgumentException.
         */
        public static byte intToByte(final int integerValue0To0xff) {
            if (!isValidInt(integerValue0To0xff)) {
                throw new IllegalArgumentException();
            }

            return (byte) integerValue0To0xff;
        }

        /**
         * Only 0..255 pass; e.g. 255 gives (byte) -1.
         */
        public static byte shortToByte(final short shortValue0To0xff) {
            if (!isValidShort(shortValue0To0xff)) {
                throw new IllegalArgumentException();
            }
            return (byte) shortValue0To0xff;
        }

        /**
         * Returns true for every short.
         */
        public static boolean alwaysValidShort(final short shortValue) {
            return true;
        }

        /**
         * The check above accepts every byte, so this always returns; (byte) 0xF0 gives 240.
         */
        public static short byteToUnsignedShort(final byte leastByte_always_valid) {
            if (!BitOps.alwaysValidByte(leastByte_always_valid)) {
                throw new IllegalArgumentException();
            }

            return (short) (leastByte_always_valid & 0x000000FF);
        }

        public static short charToUnsignedShort(final char charValue_always_valid) {
            if (!alwaysValidChar(charValue_always_valid)) {
                throw new IllegalArgumentException();
            }
            return (short) (charValue_always_valid & 0x0000FFFF);
        }

        public static byte charToByte(final char charValueTo1Byte) {
            if (!isValidChar(charValueTo1Byte)) {
                throw new IllegalArgumentException();
            }
            return (byte) charValueTo1Byte;
        }

        /**
         * Only 0..255 pass; e.g. 0x80L gives (byte) -128.
         */
        public static byte longToByte(final long longValue0To0xff) {
            if (!isValidLong(longValue0To0xff)) {
                throw new IllegalArgumentException();
            }

            return (byte) longValue0To0xff;
        }

        /**
         * 0..0xFFFF pass; values above 0x7FFF wrap, e.g. 0xFFFF gives -1.
         */
        public static short intToShort(int integerValue0To0xffff) {
            if (!isUnsignedShortInt(integerValue0To0xffff)) {
                throw new IllegalArgumentException();
            }

            return (short) integerValue0To0xffff;
        }

        /**
         * Same as intToShort for a long argument.
         */
        public static short longToShort(long longValue0To0xffff) {
            if (!isUnsignedShortLong(longValue0To0xffff)) {
                throw new IllegalArgumentException();
            }
            return (short) longValue0To0xffff;
        }

        /**
         * Masking with 0xFFFF and casting back to short gives the same short that was passed in.
         */
        public static short shortToUnsignedShort(final short twoByteValTo2Byte_always_valid) {
            if (!alwaysValidShort(twoByteValTo2Byte_always_valid)) {
                throw new IllegalArgumentException();
            }

            return (short) (twoByteValTo2Byte_always_valid & 0x0000FFFF);
        }

        /**
         * Packs named bit fields into one 64-bit value. Unlike the masks above, a field's start
         * and end are both inclusive, so [4, 7] is four bits wide.
         */
        @SuppressWarnings("unused")
        public static class BitsMapper<TOfMapper extends Enum<TOfMapper>> implements Cloneable {

            /**
             * All fields live in this one long; putValue changes only its own field's bits.
             */
            private long value = 0;

            /**
             * Lookup table for get and put. A key added twice in the builder keeps only its last
             * range here.
             */
            private final HashMap<TOfMapper, BitField<TOfMapper>> fieldsByKey = new HashMap<TOfMapper, BitsMapper.BitField<TOfMapper>>();

            /**
             * Keeps insertion order for toString; a key added twice appears twice here.
             */
            private final ArrayList<BitField<TOfMapper>> fieldList = new ArrayList<BitsMapper.BitField<TOfMapper>>();

            /**
             * Copies the entries into this mapper's own containers, so later builder calls do not
             * change a built mapper.
             */
            private BitsMapper(ArrayList<BitField<TOfMapper>> fieldList, Map<TOfMapper, BitField<TOfMapper>> fieldsByKey) {
                super();
                this.fieldList.addAll(fieldList);
                this.fieldsByKey.putAll(fieldsByKey);
            }

            /**
             * Inclusive range with 0 <= start <= end <= 63, so widths run from 1 to 64 bits.
             */
            private static class BitField<TOfMap extends Enum<TOfMap>> {
                public final TOfMap key;
                public final int start;
                public final int end;

                public BitField(final TOfMap key, final int start, final int end) {
                    super();

                    if (null == key) throw new IllegalArgumentException();
                    if (start < 0) throw new IllegalArgumentException();
                    if (start > end) throw new IllegalArgumentException();

                    if (end >= 64) throw new IllegalArgumentException();

                    this.key = key;
                    this.start = start;
                    this.end = end;
                }

            }

            /**
             * Keeps only the low 32 bits of the value.
             */
            public int intValue() {
                return (int) value;
            }

            public long getValue() {
                return value;
            }

            /**
             * Replaces every field at once.
             */
            public BitsMapper<TOfMapper> setValue(final long value) {
                this.value = value;

                return this;
            }

            /**
             * Example: field [4, 7] and value 0x0F. putValue(key, 0xA) builds mask 0xF, checks
             * that 0xA fits, clears bits 4..7 (still 0x0F) and ORs in 0xA0, giving 0xAF.
             * putValue(key, 0x1F) throws because bit 4 lies outside the four-bit mask.
             */
            public BitsMapper<TOfMapper> putValue(final TOfMapper key, final long putValueOrg) {
                BitsMapper.BitField<TOfMapper> field;

                // An unknown key gives null here and throws IllegalArgumentException below.
                field = fieldsByKey.get(key);

                if (null == field) {
                    throw new IllegalArgumentException();
                }

                final long maskFrom0;
                final long putValueOrgInMask;
                final long chkMaskedRemoveByPutValueOrg;
                {
                    long mask = 0;
                    // Inclusive range, so end - start + 1 is the field width.
                    final long widthOf64BitField = field.end - field.start + 1;

                    for (int i = 0; i < widthOf64BitField; ++i) {
                        mask |= (1L << i);
                    }

                    maskFrom0 = mask;

                    // the value must fit into the width of the field
                    chkMaskedRemoveByPutValueOrg = (~maskFrom0) & putValueOrg;

                    if (chkMaskedRemoveByPutValueOrg != 0) {
                        throw new IllegalArgumentException("TOfMapper:" + key + " putValueOrg:" + Long.toHexString(putValueOrg) + " maskFrom0:" + Long.toHexString(maskFrom0) + " (putValueOrg&(~maskFrom0)):" + Long.toHexString(chkMaskedRemoveByPutValueOrg));
                    }

                    // Given the check above this equals putValueOrg.
                    putValueOrgInMask = maskFrom0 & putValueOrg;
                }

                {
                    // XOR with all ones inverts the field mask moved into place, so the AND below
                    // clears just this field's bits of the current value.
                    final long chkMaskPutValueMovedLeftPart = (0xFFFFFFFFFFFFFFFFL) ^ (maskFrom0 << field.start);
                    final long chkValueRemovedPostMaskedPart = chkMaskPutValueMovedLeftPart & value;
                    final long valueMovedLeftPart = putValueOrgInMask << field.start;

                    value = chkValueRemovedPostMaskedPart | valueMovedLeftPart;
                }

                return this;
            }

            /**
             * Only single-bit fields are accepted; any other width throws.
             */
            public boolean getBoolean(final TOfMapper key) {
                BitField<TOfMapper> field;

                field = fieldsByKey.get(key);

                if (null == field) {
                    throw new IllegalArgumentException();
                }

                if (field.start != field.end) {
                    throw new IllegalArgumentException();
                }

                return getLong(key) == 1;
            }

            /**
             * Fields up to 16 bits only; a 16-bit field with its top bit set comes back as a
             * negative short.
             */
            public short getShort(final TOfMapper key) {
                BitField<TOfMapper> field;

                field = fieldsByKey.get(key);

                if (null == field) {
                    throw new IllegalArgumentException();
                }

                final long bitFieldWidth = field.end - field.start + 1;
                if (bitFieldWidth > 16) {
                    throw new IllegalArgumentException();
                }

                return (short) getLong(key);
            }

            /**
             * Fields up to 32 bits only; a 32-bit field with its top bit set comes back negative.
             */
            public int getInt(final TOfMapper key) {
                BitField<TOfMapper> field;

                field = fieldsByKey.get(key);

                if (null == field) {
                    throw new IllegalArgumentException();
                }

                final long bitFieldWidth = field.end - field.start + 1;
                if (bitFieldWidth > 32) {
                    throw new IllegalArgumentException();
                }

                return (int) getLong(key);
            }

            public long getLong(final TOfMapper key) {
                BitField<TOfMapper> field;

                field = fieldsByKey.get(key);

                if (null == field) {
                    throw new IllegalArgumentException();
                }

                final long bitFieldWidth = field.end - field.start + 1;
                if (bitFieldWidth > 64) {
                    throw new IllegalArgumentException();
                }

                long mask = 0;
                // Builds the mask already in place, bits start through end.
                for (int i = field.start; i <= field.end; ++i) {
                    mask |= 1L << i;
                }

                // Unsigned shift, so the field comes back zero-extended; only a field covering
                // bits 0..63 can return a negative long. Example: field [4, 7] in 0xAF gives 0xA.
                return (value & mask) >>> field.start;
            }

            @Override
            public String toString() {
                final StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("BitsMapper:" + ByteUtils.toHexStringLong(getValue()) + "[");

                for (int i = 0; i < fieldList.size(); ++i) {
                    BitField<TOfMapper> field = fieldList.get(i);

                    stringBuilder.append(field.key.name() + "[" + field.start + "," + field.end + "]" + ":" + ByteUtils.toHexStringLong(getLong(field.key)));

                    stringBuilder.append("  ");
                }

                stringBuilder.append("]");

                return stringBuilder.toString();
            }

            @Override
            public BitsMapper<TOfMapper> clone() {

                return new BitsMapper<TOfMapper>(fieldList, fieldsByKey);
            }

            /**
             * Collects fields before a BitsMapper is built; it is created through
             * newBitsMapperBuilder.
             */
            public static class BitsMapperBuilder<TOfBuilder extends Enum<TOfBuilder>> {

                private final HashMap<TOfBuilder, BitField<TOfBuilder>> fieldsByKey = new HashMap<TOfBuilder, BitsMapper.BitField<TOfBuilder>>();

                private final ArrayList<BitField<TOfBuilder>> fieldList = new ArrayList<BitsMapper.BitField<TOfBuilder>>();

                private BitsMapperBuilder() {
                    super();
                }

                @SuppressWarnings("unchecked")
                public BitsMapperBuilder<TOfBuilder> addField(final TOfBuilder key, final int start, final int end) {
                    BitField<TOfBuilder> field = new BitField<TOfBuilder>(key, start, end);

                    fieldsByKey.put(key, field);
                    fieldList.add(field);

                    return this;
                }

                /**
                 * One-based inclusive positions, e.g. (1, 8) becomes [0, 7]; a start of 0 becomes
                 * -1 and is rejected by BitField.
                 */
                public BitsMapperBuilder<TOfBuilder> addFieldOneBased(final TOfBuilder key, final int startBase1, final int endBase1) {
                    BitField<TOfBuilder> field = new BitField<TOfBuilder>(key, startBase1 - 1, endBase1 - 1);

                    fieldsByKey.put(key, field);
                    fieldList.add(field);

                    return this;
                }

                /**
                 * Each call copies the current fields, so the builder can keep adding fields and
                 * build again.
                 */
                public BitsMapper<TOfBuilder> build() {

                    return new BitsMapper<TOfBuilder>(fieldList, fieldsByKey);
                }
            }
        }

        /**
         * Only way to get a builder, since its constructor is private.
         */
        public static <T extends Enum<T>> BitsMapper.BitsMapperBuilder<T> newBitsMapperBuilder() {
            return new BitsMapper.BitsMapperBuilder<T>();
        }

    }

    /**
     * Static helpers for byte arrays, hex text and integer conversions. Names with LowBase or
     * BigEndian read the most significant byte first; the LittleEndian variants reverse the bytes
     * before doing so.
     */
    public static class ByteUtils {
        /**
         * Appends byte arrays into a growing ByteArrayOutputStream.
         */
        public static class ByteArrayBuilder {

            private ByteArrayOutputStream buffer;

            private ByteArrayBuilder() {
                super();

                buffer = new ByteArrayOutputStream();
            }

            private ByteArrayBuilder(int capacity) {
                super();
                buffer = new ByteArrayOutputStream(capacity);
            }

            /**
             * The stream's write(byte[]) is declared with IOException, which is why the catch
             * below is needed.
             */
            public ByteArrayBuilder append(final byte... b) {
                try {
                    buffer.write(b);
                } catch (final IOException e) {
                    // it will never happen
                    e.printStackTrace();
                }

                return this;
            }

            /**
             * Each call returns a fresh copy of everything appended so far.
             */
            public byte[] toByteArray() {
                return buffer.toByteArray();
            }
        }

        /**
         * Null input gives null; a null element throws NullPointerException.
         */
        public static byte[] unboxBytes(Byte... boxed) {
            if (null == boxed) {
                return null;
            }

            byte[] unboxed = new byte[boxed.length];

            for (int i = 0; i < unboxed.length; ++i) {
                if (boxed[i] == null) throw new NullPointerException();
                unboxed[i] = boxed[i];
            }

            return unboxed;
        }

        /**
         * Example: (byte) 0x80 gives 128.
         */
        public static int toUnsignedInt(final byte signedByte) {
            return signedByte & 0xFF;
        }

        /**
         * Uppercase, no padding: 255 gives "0xFF" and -1 gives "0xFFFFFFFF".
         */
        public static String toHexString(final int value) {
            return String.format(Locale.ENGLISH, "0x%X", Integer.valueOf(value));
        }

        /**
         * Long form of toHexString, e.g. -1L gives "0xFFFFFFFFFFFFFFFF".
         */
        public static String toHexStringLong(final long value) {
            return String.format(Locale.ENGLISH, "0x%X", Long.valueOf(value));
        }

        /**
         * Two uppercase digits per byte, joined by single spaces, with the outer spaces trimmed.
         * Example: {0x0A, (byte) 0xF3} gives "0A F3"; null gives "NULL"; an empty array gives "".
         */
        public static String bytesToHex(final byte... byteArray) {
            if (byteArray == null) {
                return "NULL";
            }

            char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

            char[] hex = new char[2];

            int count = 0;

            char joinchar = ' ';

            StringBuffer stringBuffer = new StringBuffer(byteArray.length * 4);

            stringBuffer.append(joinchar);

            int byteArrayTemp;

            while (byteArray != null && count < byteArray.length) {

                byteArrayTemp = byteArray[count];

                hex[1] = digits[byteArrayTemp & 0x0F];
                // A negative byte keeps its sign bits after the shift, but the & 0x0F below keeps
                // only the high nibble.
                byteArrayTemp = byteArrayTemp >> 4;
                hex[0] = digits[byteArrayTemp & 0x0F];
                stringBuffer.append(hex);
                stringBuffer.append(joinchar);
                count++;

            }

            return stringBuffer.toString().trim();
        }

        public static byte[] longToBigEndian(long value, int len) {
            // longToBytes puts the low byte first; reversing puts the most significant byte first,
            // e.g. (0x1234, 2) gives {0x12, 0x34}.
            return reverseBytes(longToBytes(value, len));
        }


        public static ByteArrayBuilder newByteArrayBuilder() {
            return new ByteArrayBuilder();
        }

        public static ByteArrayBuilder newByteArrayBuilderWithCapacity(int capacity) {
            return new ByteArrayBuilder(capacity);
        }

        /**
         * Bytes are read most significant first and padded with zeros on the left to four bytes,
         * e.g. {0x12, 0x34} gives 0x1234. Null gives null.
         */
        private static Integer bytesToIntBigEndian(final byte... intToBytes_LowBase) {
            if (intToBytes_LowBase == null) {
                return null;
            }

            if (intToBytes_LowBase.length > 4) {
                throw new IllegalArgumentException();
            }

            byte[] b = new byte[4];

            final int countOfTailZeroFill = 4 - intToBytes_LowBase.length;

            for (int i = 0; i < intToBytes_LowBase.length; ++i) {
                b[countOfTailZeroFill + i] = intToBytes_LowBase[i];
            }

            int result = (toUnsignedInt(b[0]) << 24) | (toUnsignedInt(b[1]) << 16) | (toUnsignedInt(b[2]) << 8) | toUnsignedInt(b[3]) << 0;
            return result;
        }

        /**
         * Returns the first index where target starts in source, or -1. Example: source {1, 2, 3,
         * 2, 3} and target {2, 3} give 1.
         */
        public static int indexOf(final byte[] source, final byte[] target) {
            if (source == null || target == null) {
                throw new NullPointerException();
            }

            if (target.length == 0) {
                throw new IllegalArgumentException();
            }

            int pos = -1;
            // cnt counts the start positions that still leave room for the whole target, so
            // source[i + j] stays in bounds; a target longer than source gives no passes and -1.
            for (int i = 0, cnt = source.length - target.length + 1; cnt > 0; ++i, --cnt) {
                if (source[i] != target[0])
                    continue;
                for (int j = 0; j < target.length; ++j) {
                    if (source[i + j] != target[j]) break;
                    if (j == target.length - 1) {
                        pos = i;
                        break;
                    }
                }
                if (pos != -1) {
                    return pos;
                }
            }
            return pos;

        }

        /**
         * Same as bytesToHex, but null throws NullPointerException instead of giving "NULL".
         */
        public static String bytesToHexChecked(final byte... byteArray) {

            if (byteArray == null) {
                throw new NullPointerException();
            }

            return bytesToHex(byteArray);
        }

        /**
         * Same digits as bytesToHex, but the result is not trimmed: {0x0A} gives " 0A ". A null
         * element throws NullPointerException on unboxing.
         */
        public static String listToHex(final List<Byte> byteArray) {
            if (byteArray == null) {
                return "NULL";
            }

            char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

            char[] hex = new char[2];

            int count = 0;

            char joinchar = ' ';

            StringBuffer stringBuffer = new StringBuffer(byteArray.size() * 4);

            stringBuffer.append(joinchar);

            byte byteArrayTemp;

            while (byteArray != null && count < byteArray.size()) {

                byteArrayTemp = byteArray.get(count);

                hex[1] = digits[byteArrayTemp & 0x0F];

                // The cast back to byte keeps the sign; the mask below still picks out the right
                // digit.
                byteArrayTemp = (byte) (byteArrayTemp >> 4);

                hex[0] = digits[byteArrayTemp & 0x0F];

                stringBuffer.append(hex);

                stringBuffer.append(joinchar);

                count++;
            }

            return stringBuffer.toString();
        }

        /**
         * Up to eight bytes, most significant first, padded with zeros on the left, e.g. {0x01,
         * 0x02} gives 0x0102. Null gives null and more than eight bytes throws.
         */
        public static Long bytesToBoxedLong(final byte... bytesToLong_LowBase) {
            if (bytesToLong_LowBase == null) {
                return null;
            }

            if (bytesToLong_LowBase.length > 8) {
                throw new IllegalArgumentException();
            }

            byte[] b = new byte[8];

            final int countOfTailZeroFill = 8 - bytesToLong_LowBase.length;

            for (int i = 0; i < bytesToLong_LowBase.length; ++i) {
                b[countOfTailZeroFill + i] = bytesToLong_LowBase[i];
            }

            final long l0 = b[0] & 0xFF;
            final long l1 = b[1] & 0xFF;
            final long l2 = b[2] & 0xFF;
            final long l3 = b[3] & 0xFF;
            final long l4 = b[4] & 0xFF;
            final long l5 = b[5] & 0xFF;
            final long l6 = b[6] & 0xFF;
            final long l7 = b[7] & 0xFF;

            // The order of the OR terms does not matter; each byte sits in its own eight-bit slot.
            return ((l1 << 48) | (l0 << 56) | (l2 << 40) | (l3 << 32) | (l4 << 24) | (l5 << 16) | (l6 << 8) | l7);

        }

        /**
         * Least significant byte first, e.g. {0x02, 0x01} gives 0x0102.
         */
        public static Long bytesToLongReversed(final byte... littleEndian) {
            return bytesToBoxedLong(reverseBytes(littleEndian));
        }


        /**
         * Null is rejected here because unboxing a null Long would throw NullPointerException.
         */
        public static long bytesToLongBigEndian(final byte... bigEndian) {
            if (bigEndian == null) {
                throw new IllegalArgumentException();
            }
            return bytesToBoxedLong(bigEndian);
        }

        /**
         * Same conversion as bytesToLongReversed, with null rejected up front.
         */
        public static long bytesToLongLittleEndian(final byte... littleEndian) {
            if (littleEndian == null) {
                throw new IllegalArgumentException();
            }

            return bytesToLongReversed(littleEndian);
        }


        /**
         * Example: {0x34, 0x12} gives 0x1234; more than four bytes throws.
         */
        public static int bytesToIntLittleEndian(final byte... littleEndian) {
            if (littleEndian == null) {
                throw new IllegalArgumentException();
            }

            if (littleEndian.length > 4) {
                throw new IllegalArgumentException();
            }

            return bytesToIntBigEndian(reverseBytes(littleEndian));
        }

        /**
         * Most significant byte first. With fewer than four bytes the result is non-negative, e.g.
         * {0x80, 0x00} gives 32768; four bytes fill the int, so a first byte of 0x80 or more gives
         * a negative result.
         */
        public static int bytesToUnsignedInt(final byte... intToBytes_LowBase) {
            if (intToBytes_LowBase == null) {
                throw new IllegalArgumentException();
            }

            if (intToBytes_LowBase.length > 4) {
                throw new IllegalArgumentException();
            }

            if (intToBytes_LowBase.length == 1) {
                return toUnsignedInt(intToBytes_LowBase[0]);
            }

            byte[] ilvl = new byte[intToBytes_LowBase.length];

            for (int i = 0; i < ilvl.length; i++) {
                ilvl[i] = intToBytes_LowBase[i];
            }
            return bytesToIntBigEndian(ilvl);
        }

        /**
         * Same recurrence as Arrays.hashCode(byte[]): null gives 0 and an empty array gives 1.
         */
        public static int hashCode31(final byte[] objs) {
            final int prime = 31;

            int result = 1;

            if (null == objs) {
                return 0;
            }

            for (final byte element : objs) {
                result = prime * result + element;
            }
            return result;
        }

        /**
         * Pairs of bytes, high byte first, e.g. {0x12, 0x34, 0x56, 0x78} gives {0x1234, 0x5678}.
         * Null gives null and an odd length throws.
         */
        public static short[] bytesToShorts(final byte... bytesToShorts_LowBase) {
            if (bytesToShorts_LowBase == null) return null;

            if (bytesToShorts_LowBase.length % 2 != 0) {
                throw new IllegalArgumentException();
            }

            short[] shorts = new short[bytesToShorts_LowBase.length / 2];
            for (int i = 0; i < shorts.length; ++i) {
                shorts[i] = BitOps.combineBytes(bytesToShorts_LowBase[i * 2 + 0], bytesToShorts_LowBase[i * 2 + 1]);
            }

            return shorts;
        }


        /**
         * Least significant byte first, e.g. (0x1234, 3) gives {0x34, 0x12, 0x00}. Length 0 gives
         * an empty array and a negative length throws.
         */
        public static final byte[] longToBytes(long value, int len) {
            if (len < 0) {
                throw new IllegalArgumentException();
            }
            if (len == 0) {
                return new byte[0];
            }

            final byte[] b = new byte[len];
            for (int i = 0; i < len; i++) {
                b[i] = (byte) (value >> (i * 8));
            }
            return b;
        }


        /**
         * Returns a new reversed array and leaves the input as it is; null throws
         * NullPointerException.
         */
        public static final byte[] reverseBytes(byte... bytes) {
            byte[] _new = new byte[bytes.length];

            for (int i = 0; i < bytes.length; ++i) {
                _new[i] = bytes[bytes.length - 1 - i];
            }

            return _new;
        }

        /**
         * Copies list[start, end) into a new array; bad bounds throw IllegalArgumentException and
         * a null element throws NullPointerException.
         */
        public static byte[] subListToBytes(final List<Byte> list, final int startCargo_Inclusive, final int endCargo_Exclusive) {
            if (endCargo_Exclusive < startCargo_Inclusive) {
                throw new IllegalArgumentException();
            }
            if (startCargo_Inclusive < 0) {
                throw new IllegalArgumentException();
            }
            if (endCargo_Exclusive > list.size()) {
                throw new IllegalArgumentException();
            }

            byte[] _new = new byte[endCargo_Exclusive - startCargo_Inclusive];

            for (int i = 0; i < _new.length; ++i) {
                Byte b = list.get(startCargo_Inclusive + i);

                if (b == null) {
                    throw new NullPointerException();
                }

                _new[i] = b;
            }

            return _new;
        }

        /**
         * Bounds are checked before copying; boxing through Byte.valueOf and unboxing again leaves
         * each value the same.
         */
        public static byte[] copyRangeChecked(final byte[] otiginalBytes, final int startCargo_Inclusive, final int endCargo_Exclusive) {
            if (endCargo_Exclusive < startCargo_Inclusive) {
                throw new IllegalArgumentException();
            }
            if (startCargo_Inclusive < 0) {
                throw new IllegalArgumentException();
            }
            if (endCargo_Exclusive > otiginalBytes.length) {
                throw new IllegalArgumentException();
            }

            byte[] _new = new byte[endCargo_Exclusive - startCargo_Inclusive];

            for (int i = 0; i < _new.length; ++i) {
                _new[i] = Byte.valueOf(otiginalBytes[startCargo_Inclusive + i]);
            }

            return _new;
        }

        /**
         * No checks: end below start throws NegativeArraySizeException, an index past the array
         * throws ArrayIndexOutOfBoundsException.
         */
        public static byte[] copyRange(final byte[] originalBytes, final int startCargo_Inclusive, final int endCargo_Exclusive) {
            byte[] _new = new byte[endCargo_Exclusive - startCargo_Inclusive];

            for (int i = startCargo_Inclusive; i < endCargo_Exclusive; ++i) {
                _new[i - startCargo_Inclusive] = originalBytes[i];
            }

            return _new;
        }

        /**
         * Every array and element is checked before anything is copied, so a null fails with
         * IllegalArgumentException before any output is built. Null top-level input gives null.
         */
        public static byte[] concatBoxed(final Byte[]... bytesArrsRef) {
            if (bytesArrsRef == null) {
                return null;
            }

            for (int i = 0; i < bytesArrsRef.length; ++i) {
                if (bytesArrsRef[i] == null) {
                    throw new IllegalArgumentException();
                }

                for (int j = 0; j < bytesArrsRef[i].length; ++j) {
                    if (bytesArrsRef[i][j] == null) {
                        throw new IllegalArgumentException();
                    }
                }
            }
            ByteUtils.ByteArrayBuilder b = ByteUtils.newByteArrayBuilder();

            for (int i = 0; i < bytesArrsRef.length; ++i) {
                b.append(unboxBytes(bytesArrsRef[i]));
            }

            return b.toByteArray();
        }

        /**
         * Joins the arrays in argument order; a null inner array throws IllegalArgumentException,
         * a null top-level argument gives null.
         */
        public static byte[] concat(final byte[]... bytesArrsRef) {
            if (bytesArrsRef == null) {
                return null;
            }

            for (int i = 0; i < bytesArrsRef.length; ++i) {
                if (bytesArrsRef[i] == null) {
                    throw new IllegalArgumentException();
                }
            }
            ByteUtils.ByteArrayBuilder b = ByteUtils.newByteArrayBuilder();

            for (int i = 0; i < bytesArrsRef.length; ++i) {
                b.append(bytesArrsRef[i]);
            }

            return b.toByteArray();
        }

        /**
         * Sizes the result first, then copies in order; a null inner array or null element throws
         * NullPointerException.
         */
        public static int[] concatIntegers(final Integer[]... bytesArrsRef) {
            if (bytesArrsRef == null) {
                return null;
            }

            int countToConcat = 0;
            for (int i = 0; i < bytesArrsRef.length; ++i) {
                countToConcat += bytesArrsRef[i].length;
            }

            Integer[] temp;

            int[] result = new int[countToConcat];

            int ii = 0;
            for (int i = 0; i < bytesArrsRef.length; ++i) {
                temp = bytesArrsRef[i];

                for (int j : temp) {
                    result[ii++] = j;
                }
            }

            return result;
        }

        /**
         * True when both are null or both have the same length and equal elements, as
         * Arrays.equals does.
         */
        public static boolean arrayEquals(byte[] bytesArr1, byte[] bytesArr2) {
            if (bytesArr1 == null && bytesArr2 == null) {
                return true;
            }
            if (bytesArr1 == null || bytesArr2 == null) {
                return false;
            }

            if (bytesArr1.length != bytesArr2.length) {
                return false;
            }

            for (int i = 0; i < bytesArr2.length; ++i) {
                if (bytesArr1[i] != bytesArr2[i]) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Null input throws NullPointerException.
         */
        public static Byte[] boxBytes(final byte... unboxedBytes) {
            Byte[] boxed = new Byte[unboxedBytes.length];

            for (int i = 0; i < unboxedBytes.length; ++i) {
                boxed[i] = unboxedBytes[i];
            }

            return boxed;
        }

        /**
         * Same as concatIntegers for Boolean arrays.
         */
        public static boolean[] concatBooleans(final Boolean[]... bytesArrsRef) {
            if (bytesArrsRef == null) {
                return null;
            }

            int countToConcat = 0;
            for (int i = 0; i < bytesArrsRef.length; ++i) {
                countToConcat += bytesArrsRef[i].length;
            }

            Boolean[] temp;

            boolean[] result = new boolean[countToConcat];

            int ii = 0;
            for (int i = 0; i < bytesArrsRef.length; ++i) {
                temp = bytesArrsRef[i];

                for (boolean j : temp) {
                    result[ii++] = j;
                }
            }

            return result;
        }

        /**
         * Returns a new mutable ArrayList holding each byte.
         */
        public static List<Byte> bytesToList(final byte... byteArray) {
            ArrayList<Byte> list = new ArrayList<>();

            for (int i = 0; i < byteArray.length; ++i) {
                list.add(byteArray[i]);
            }

            return list;
        }

        /**
         * A null element throws NullPointerException.
         */
        public static byte[] toByteArray(List<Byte> byteList) {
            byte[] ba = new byte[byteList.size()];

            for (int i = 0; i < ba.length; ++i) {
                if (byteList.get(i) == null) {
                    throw new NullPointerException();
                }

                ba[i] = byteList.get(i);
            }

            return ba;
        }

        /**
         * Formats each byte with String.format, so "%02X" turns a negative byte into its unsigned
         * value; e.g. ("[", "%02X", "]", {0x01, (byte) 0xF3}) gives "[01F3]". StringBuffer appends
         * a null before or tail as "null".
         */
        public static String formatBytes(final String before, final String perNumFormat, final String tail, final byte[] byteArray) {
            if (perNumFormat == null || byteArray == null) {
                throw new NullPointerException();
            }

            StringBuffer stringBuffer = new StringBuffer();

            stringBuffer.append(before);

            for (int count = 0; byteArray != null && count < byteArray.length; count++) {
                stringBuffer.append(String.format(perNumFormat, byteArray[count]));
            }

            stringBuffer.append(tail);

            return stringBuffer.toString();
        }

        /**
         * Four uppercase digits per char, joined by spaces and trimmed, e.g. 'A' gives "0041";
         * null throws NullPointerException.
         */
        @SuppressWarnings("unused")
        public static String charsToHex(final char... byteArray) {
            if (byteArray == null) {
                throw new NullPointerException();
            }

            char[] digits = { "0".charAt(0), "1".charAt(0), "2".charAt(0), "3".charAt(0), "4".charAt(0), "5".charAt(0), "6".charAt(0), "7".charAt(0), "8".charAt(0), "9".charAt(0), "A".charAt(0), "B".charAt(0), "C".charAt(0), "D".charAt(0), "E".charAt(0), "F".charAt(0) };

            char[] hex = new char[4];

            int count = 0;

            char joinchar = " ".charAt(0);

            StringBuffer stringBuffer = new StringBuffer(byteArray.length * 4);

            stringBuffer.append(joinchar);

            char byteArrayTemp;

            while (byteArray != null && count < byteArray.length) {
                byteArrayTemp = byteArray[count];

                hex[3] = digits[byteArrayTemp >> 0 & 0x0F];

                hex[2] = digits[byteArrayTemp >> 4 & 0x0F];

                hex[1] = digits[byteArrayTemp >> 8 & 0x0F];

                hex[0] = digits[byteArrayTemp >> 12 & 0x0F];

                stringBuffer.append(hex);

                stringBuffer.append(joinchar);

                count++;
            }

            return stringBuffer.toString().trim();

        }
    }

    /**
     * 所有回复数据的父类
     */
    @SuppressWarnings("unused")
    public static abstract class ResponseBase {
        /**
         * Package-private, so code outside this package extends it only through BaseResponse or
         * BytesResponse.
         */
        ResponseBase() {
            super();
        }
    }

    /**
     * The router sends each response to the executor registered for the value getResponseType
     * returns.
     */
    public static abstract class BaseResponse<MyResponseType> extends ResponseBase {

        public abstract MyResponseType getResponseType();
    }

    /**
     * A response that carries raw bytes.
     */
    public static abstract class BytesResponse extends ResponseBase {
        /**
         * Not a BaseResponse, so this dispatcher's router cannot route it.
         */
        public abstract byte[] getBytes();

    }

    /**
     * Owns one DataConnection, a read thread that waits on it and a handler thread that hands each
     * chunk to the DataListener. startReading opens the port and starts both threads; stopReading
     * ends them, and the read thread closes the port as it finishes.
     */
    public static abstract class Transceiver {
        /**
         * Set once by a subclass constructor through setDataConnection.
         */
        private DataConnection dataConnection;
        private DataListener dataListener;
        /**
         * Handler on the dispatch thread; replaced on each startReading.
         */
        private Handler handler;
        private Thread readThread;
        private ErrorListener errorListener;
        private static String TAG = Transceiver.class.getSimpleName();

        /**
         * Private, so only nested classes such as SerialTransceiver can extend Transceiver.
         */
        private Transceiver() {
        }

        public interface DataListener {
            void onData(byte[] newData);
        }

        public interface ErrorListener {
            void onError(Exception ex);
        }

        /**
         * Uses the select-based connection; the first argument is passed on to
         * SerialPort.selectForReading on every wait.
         */
        public static Transceiver createWithAttribution(final long selectForReadingTimeoutMillis, final Attribution attribution) {

            return new SerialTransceiver(selectForReadingTimeoutMillis, attribution.path(), attribution.bandrate(), attribution.flags(), attribution.csize(), attribution.parity(), attribution.stopBits());
        }

        public static Transceiver createWithPort(final long selectForReadingTimeoutMillis, final String path, final int bandrate) {

            return new SerialTransceiver(selectForReadingTimeoutMillis, path, bandrate);
        }

        public static Transceiver createWithPortFlags(final long selectForReadingTimeoutMillis, final String path, final int bandrate, final int flags) {

            return new SerialTransceiver(selectForReadingTimeoutMillis, path, bandrate, flags);
        }

        public static Transceiver createWithPortConfig(long selectForReadingTimeoutMillis, String path, int bandrate, int flags, CSize size, Parity parity, StopBits bits) {

            return new SerialTransceiver(selectForReadingTimeoutMillis, path, bandrate, flags, size, parity, bits);
        }

        /**
         * Uses the polling connection, which checks for data every 10 ms.
         */
        public static Transceiver create(final Attribution attribution) {

            return new SerialTransceiver(attribution.path(), attribution.bandrate(), attribution.flags(), attribution.csize(), attribution.parity(), attribution.stopBits());
        }

        public static Transceiver createForPort(final String path, final int bandrate) {

            return new SerialTransceiver(path, bandrate);
        }

        public static Transceiver createForPortFlags(final String path, final int bandrate, final int flags) {

            return new SerialTransceiver(path, bandrate, flags);
        }

        public static Transceiver createForPortConfig(final String path, final int bandrate, final int flags, final CSize size, final Parity parity, final StopBits bits) {

            return new SerialTransceiver(path, bandrate, flags, size, parity, bits);
        }

        protected ErrorListener getErrorListener() {
            return errorListener;
        }

        /**
         * A second call throws IllegalStateException, so the connection cannot be swapped.
         */
        protected final synchronized void setDataConnection(final DataConnection dataConnection) {
            if (this.dataConnection != null) {
                throw new IllegalStateException("DataConnector has been set");
            }
            this.dataConnection = dataConnection;
        }

        public void setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
        }

        /**
         * Not synchronized; the read thread reads the field again for each chunk, so a new
         * listener applies to later chunks.
         */
        public void setDataListener(DataListener dataListener) {
            this.dataListener = dataListener;
        }

        /**
         * Null or empty data is ignored. Being synchronized, concurrent sends cannot interleave
         * their bytes, and they wait while startReading or stopReading holds the lock; the
         * connection's write throws IllegalStateException when the port is not open.
         */
        public synchronized void send(byte[] data) {
            if (data == null || data.length == 0) {
                return;
            }
            if (SenterLog.isEnabled()){
            	SenterLog.info(TAG, TAG+":send--> "+ ByteUtils.bytesToHex(data));
            }
            dataConnection.write(data);
        }

        protected Handler createHandler() {
            // Busy-waits with SystemClock.sleep(0) until onLooperPrepared has run on the new
            // thread, then builds a Handler on its looper.
            final AtomicBoolean looperPrepared = new AtomicBoolean(false);

            final HandlerThread handlerThread = new HandlerThread("Transceiver") {
                @Override
                protected void onLooperPrepared() {
                    looperPrepared.set(true);
                }
            };

            handlerThread.start();

            while (!looperPrepared.get()) {
                SystemClock.sleep(0);
            }

            Handler handler = new Handler(handlerThread.getLooper());

            return handler;
        }

        protected DataListener getDataListener() {
            return dataListener;
        }

        protected DataConnection getDataConnection() {
            return dataConnection;
        }

        public boolean isRunning() {
            // Not synchronized, so each field is read once into a local before testing it.
            final Thread readThread = this.readThread;
            final Handler handler = this.handler;

            return (readThread != null
                    && (readThread.isAlive() && (!readThread.isInterrupted()) && handler != null && handler.getLooper().getThread().isAlive()));
        }

        public final synchronized Transceiver startReading() throws IOException {
            // Rejects a second start while the handler thread from an earlier start is still
            // alive.
            if (this.handler != null && this.handler.getLooper().getThread().isAlive()) {
                throw new IllegalStateException("已经启用了");
            }

            final Handler readingHandlerThread;

            this.handler = createHandler();

            readingHandlerThread = this.handler;

            try {
                // The handler thread exists before the port opens; if open fails, its looper quits
                // and handler is cleared, so a later startReading is allowed.
                this.dataConnection.open();
            } catch (IOException e) {
                readingHandlerThread.getLooper().quit();
                this.handler = null;
                throw e;
            }

            this.readThread = new Thread() {
                @Override
                public void run() {
                    if (SenterLog.isEnabled()) {
                    	SenterLog.error(TAG, TAG+":readingThread launched");
                    }
                    // Interrupting this thread makes waitForData throw InterruptedException, which
                    // ends the loop.
                    final Thread myself = Transceiver.this.readThread;
                    try {
                        for (; ; ) {

                            // The timeout is Integer.MAX_VALUE ms. If it does expire, read()
                            // returns an empty array and an empty chunk is posted.
                            Transceiver.this.dataConnection.waitForData(myself, Integer.MAX_VALUE);

                            final byte[] bytes = Transceiver.this.dataConnection.read();
                            if (SenterLog.isEnabled()){
                            	SenterLog.error(TAG, TAG+":readingThread NewDataReceived["+bytes.length+"]"+ ByteUtils.bytesToHex(bytes));
                            }

                            // Captured per chunk; a null listener makes onData throw inside the
                            // task, where the catch prints it and later chunks still arrive.
                            final DataListener listener = Transceiver.this.dataListener;

                            final Thread dispatchThread = readingHandlerThread.getLooper().getThread();

                            // Once the handler thread has quit, the loop ends and the port is
                            // closed below.
                            if (!dispatchThread.isAlive()) {
                                break;
                            }

                            // Each chunk becomes its own task on the handler thread, so the
                            // listener sees chunks in read order.
                            final Runnable dispatchTask = new Runnable() {

                                @Override
                                public void run() {
                                    if (SenterLog.isEnabled()){
                                    	SenterLog.error(TAG, TAG+":dispatch:["+bytes.length+"]"+ ByteUtils.bytesToHex(bytes));
                                    }
                                    try {
                                        listener.onData(bytes);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Clears any interrupt status the listener left on the handler
                                    // thread before its next task runs.
                                    Thread.interrupted();
                                }
                            };


                            // Posting to a looper that is quitting returns false, so such a chunk
                            // is dropped.
                            readingHandlerThread.post(
                                    dispatchTask
                            );
                        }
                        if (SenterLog.isEnabled()){
                        	SenterLog.debug(TAG, TAG+":readingThread check out the dispatcher has been quit");
                        }
                    } catch (final InterruptedException e) {
                        if (SenterLog.isEnabled()){
                        	e.printStackTrace();
                        }
                        if (SenterLog.isEnabled()){
                        	SenterLog.debug(TAG, TAG+":readingThread interrupted");
                        }
                    } catch (final Exception e) {
                        if (SenterLog.isEnabled()){
                        	e.printStackTrace();
                        }
                        final ErrorListener errorListener = Transceiver.this.errorListener;

                        if (errorListener != null) {
                            errorListener.onError(e);
                        } else {
                            e.printStackTrace();
                        }
                    }
                    // Reached after the loop breaks or either catch finishes, so the port closes
                    // when the thread ends that way.
                    Transceiver.this.dataConnection.close();

                    if (SenterLog.isEnabled()){
                    	SenterLog.debug(TAG, TAG+":readingThread quit");
                    }
                }
            };

            this.readThread.start();


            return this;
        }

        /**
         * Interrupts and joins the read thread, then quits the handler's looper and joins its
         * thread, all while holding the lock. The fields keep their values, but with both threads
         * dead isRunning() is false and startReading may run again.
         */
        public final synchronized Transceiver stopReading() {
            final Thread readThread = this.readThread;
            if (readThread != null) {
                readThread.interrupt();
                {
                    // Clears the caller's interrupt status so join does not fail at once; it is
                    // remembered, join is retried after each interruption, and the status is
                    // restored afterwards.
                    boolean isInterruptedWhenWaiting = Thread.interrupted();
                    boolean doWaitAgain = true;
                    while (doWaitAgain) {
                        doWaitAgain = false;
                        try {
                            readThread.join();
                        } catch (InterruptedException e) {
                            if (SenterLog.isEnabled()){
                            	e.printStackTrace();
                            }
                            isInterruptedWhenWaiting = true;
                            doWaitAgain = true;
                            continue;
                        }

                        if (isInterruptedWhenWaiting) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }

            if (handler != null) {
                // Looper.quit drops messages not yet handled, so chunks still queued when stop is
                // called are lost.
                handler.getLooper().quit();
                {
                    boolean isInterruptedWhenWaiting = Thread.interrupted();
                    boolean doWaitAgain = true;
                    while (doWaitAgain) {
                        doWaitAgain = false;
                        try {
                            handler.getLooper().getThread().join();
                        } catch (InterruptedException e) {
                            if (SenterLog.isEnabled()){
                            	e.printStackTrace();
                            }
                            isInterruptedWhenWaiting = true;
                            doWaitAgain = true;

                            continue;
                        }

                        if (isInterruptedWhenWaiting) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }

            return this;
        }

        /**
         * Constructors without a timeout use PollingDataConnection; the ones with a leading
         * timeout use SelectDataConnection.
         */
        private static class SerialTransceiver extends Transceiver {
            public SerialTransceiver(final String path, final int bandrate) {
                super();

                setDataConnection(DataConnection.PollingDataConnection.create(path, bandrate));
            }

            public SerialTransceiver(final String path, final int bandrate, final int flags) {
                super();
                setDataConnection(DataConnection.PollingDataConnection.createWithFlags(path, bandrate, flags));
            }

            public SerialTransceiver(final String path, final int bandrate, final int flags, final CSize size, final Parity parity, final StopBits bits) {
                super();
                setDataConnection(DataConnection.PollingDataConnection.createWithConfig(path, bandrate, flags, size, parity, bits));
            }

            public SerialTransceiver(final long selectForReadingTimeoutMillis, final String path, final int bandrate) {
                super();
                setDataConnection(DataConnection.SelectDataConnection.create(selectForReadingTimeoutMillis, path, bandrate));
            }

            public SerialTransceiver(final long selectForReadingTimeoutMillis, final String path, final int bandrate, final int flags) {
                super();
                setDataConnection(DataConnection.SelectDataConnection.createWithFlags(selectForReadingTimeoutMillis, path, bandrate, flags));
            }

            public SerialTransceiver(final long selectForReadingTimeoutMillis, final String path, final int bandrate, final int flags, final CSize size, final Parity parity, final StopBits bits) {
                super();
                setDataConnection(DataConnection.SelectDataConnection.createWithConfig(selectForReadingTimeoutMillis, path, bandrate, flags, size, parity, bits));
            }
        }

        /**
         * Contract used by Transceiver: open before read and write, waitForData until data,
         * timeout or interrupt, and close when the read thread ends.
         */
        private abstract static class DataConnection {

            protected abstract boolean waitForData(Thread waiterThread, int timeoutMillis) throws IOException, InterruptedException;

            protected abstract void write(byte[] newData);

            protected abstract byte[] read() throws IOException;

            protected abstract void open() throws IOException;

            protected abstract void close();

            protected abstract boolean isOpen();

            /**
             * Waits by checking input.available() every 10 ms.
             */
            public static class PollingDataConnection extends DataConnection {
                private static String LOG_TAG = "Transceiver:DataConnectionSerialPortSimple";

                /**
                 * A non-null fd means open; input and output both wrap this same descriptor.
                 */
                private FileDescriptor fd;
                private FileInputStream input;
                private FileOutputStream output;

                private final String path;
                private final int bandrate;
                private final int flags;
                private final CSize size;
                private final Parity parity;
                private final StopBits bits;

                private PollingDataConnection(final String path, final int bandrate, final int flags, final CSize size, final Parity parity, final StopBits bits) {
                    super();

                    this.path = path;
                    this.bandrate = bandrate;
                    this.flags = flags;
                    this.size = size;
                    this.parity = parity;
                    this.bits = bits;

                }

                public static PollingDataConnection create(final String path, final int bandrate) {
                    // Uses the fixed flags value 0x00000182 when none is given.
                    return createWithFlags(path, bandrate, 0x00000182);
                }

                public static PollingDataConnection createWithFlags(final String path, final int bandrate, final int flags) {
                    return createWithConfig(path, bandrate, flags, null, null, null);
                }

                public static PollingDataConnection createWithConfig(final String path, final int bandrate, final int flags, final CSize size, final Parity parity, final StopBits bits) {
                    return new PollingDataConnection(path, bandrate, flags, size, parity, bits);
                }

                @Override
                protected synchronized void open() throws IOException {
                    // Opening twice throws IllegalStateException; after close() sets fd to null,
                    // open may run again.
                    if (isOpen()) {
                        throw new IllegalStateException("has been opened");
                    }
                    this.fd = SerialPort.open(path, bandrate, flags, size, parity, bits);
                    this.input = new FileInputStream(this.fd);
                    this.output = new FileOutputStream(this.fd);

                    if (SenterLog.isEnabled())  SenterLog.error(LOG_TAG, "open " + this.path + " ok");

                }

                @Override
                protected synchronized void close() {
                    if (isOpen()) {
                        // The port is closed through SerialPort.close; the streams are left alone
                        // and fd is cleared so isOpen() turns false.
                        SerialPort.close(this.fd);
                        this.fd = null;
                        if (SenterLog.isEnabled())  SenterLog.error(LOG_TAG, "close " + this.path + " ok");
                    }
                }

                @Override
                protected void write(final byte[] newData) {
                    // Not synchronized; an IOException is rethrown unchecked, so it reaches
                    // Transceiver.send's caller without being declared.
                    if (isOpen()) {
                        try {
                            output.write(newData);
                            output.flush();
                        } catch (IOException e) {
                            throw rethrowUnchecked(e);
                        }
                    } else {
                        throw new IllegalStateException("has not been opened");
                    }
                }

                @Override
                protected boolean waitForData(final Thread waiterThread, final int timeoutMillis) throws IOException, InterruptedException {
                    // Long arithmetic, so a timeout of Integer.MAX_VALUE cannot overflow the
                    // deadline.
                    long timeoutMillisAt = SystemClock.elapsedRealtime() + timeoutMillis;
                    while (!waiterThread.isInterrupted()) {
                        final int available = input.available();
                        if (available < 0) {
                            throw new IOException("has not been opened or has been cloased ");
                        } else if (available > 0) {
                            return true;
                        } else {
                            if (SystemClock.elapsedRealtime() > timeoutMillisAt) {
                                return false;
                            }
                        }
                        // Sleep throws InterruptedException at once if the waiter is interrupted
                        // while sleeping.
                        Thread.sleep(10);
                    }

                    throw new InterruptedException();
                }

                @Override
                protected synchronized boolean isOpen() {
                    return this.fd != null;
                }

                @Override
                protected synchronized byte[] read() throws IOException {
                    if (isOpen()) {
                        final int available = input.available();

                        // Reads as many bytes as available() reported; with none waiting it
                        // returns an empty array rather than blocking.
                        if (available > 0) {
                            final byte[] bytes = new byte[available];
                            input.read(bytes);
                            if (SenterLog.isEnabled()){
                            	final String readMessage = "read: " + " time:" + SystemClock.elapsedRealtime() + " length:" + bytes.length;

                                // Log level by size in 50-byte steps: under 50 bytes error,
                                // 50..149 info, 150..299 warn, 300..499 wtf, 500 and above debug.
                                switch (bytes.length / 50) {
                                    case 0:
                                        SenterLog.error(LOG_TAG,readMessage);
                                        break;
                                    case 1:
                                    case 2:
                                        SenterLog.info(LOG_TAG,readMessage);
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                        SenterLog.warn(LOG_TAG,readMessage);
                                        break;
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                        SenterLog.wtf(LOG_TAG,readMessage);
                                        break;
                                    default:
                                        SenterLog.debug(LOG_TAG,readMessage);
                                        break;
                                }
                            }
                            return bytes;
                        } else {
                            return new byte[0];
                        }
                    } else {
                        throw new IllegalStateException("has not been opened");
                    }
                }

                @SuppressWarnings("unchecked")
                private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
                    throw (T) t;
                }

            }

            @SuppressWarnings("all")
            public static class SelectDataConnection extends DataConnection {
                private static String LOG_TAG = "Transceiver:DataConnectionSerialPortBlockBySelectSimple";

                private FileDescriptor fd;
                private FileInputStream input;
                private FileOutputStream output;

                /**
                 * Holds the value the Transceiver factories take as a timeout; it goes to
                 * selectForReading unchanged.
                 */
                private final long selectMask;
                private final String path;
                private final int bandrate;
                private final int flags;
                private final CSize size;
                private final Parity parity;
                private final StopBits bits;

                private SelectDataConnection(final long selectMask, final String path, final int bandrate, final int flags, final CSize size, final Parity parity, final StopBits bits) {
                    super();

                    this.path = path;
                    this.bandrate = bandrate;
                    this.flags = flags;
                    this.size = size;
                    this.parity = parity;
                    this.bits = bits;
                    this.selectMask = selectMask;

                }

                public static SelectDataConnection create(final long selectMask, final String path, final int bandrate) {
                    // Uses the same fixed default flags value as the polling connection.
                    return createWithFlags(selectMask, path, bandrate, (0x00000182));
                }

                public static SelectDataConnection createWithFlags(final long selectMask, final String path, final int bandrate, final int flags) {
                    return createWithConfig(selectMask, path, bandrate, flags, null, null, null);
                }

                public static SelectDataConnection createWithConfig(final long selectMask, final String path, final int bandrate, final int flags, final CSize size, final Parity parity, final StopBits bits) {
                    return new SelectDataConnection(selectMask, path, bandrate, flags, size, parity, bits);
                }

                @Override
                protected synchronized void open() throws IOException {
                    if (isOpen()) {
                        throw new IllegalStateException("has been opened");
                    }
                    this.fd = SerialPort.open(path, bandrate, flags, size, parity, bits);
                    this.input = new FileInputStream(this.fd);
                    this.output = new FileOutputStream(this.fd);

                    if (SenterLog.isEnabled())  SenterLog.error(LOG_TAG, "open " + this.path + " ok");
                }

                @Override
                protected synchronized void close() {
                    if (isOpen()) {
                        SerialPort.close(this.fd);
                        this.fd = null;
                        if (SenterLog.isEnabled())  SenterLog.error(LOG_TAG, "close " + this.path + " ok");
                    }
                }

                @Override
                protected void write(final byte[] newData) {
                    if (isOpen()) {
                        try {
                            output.write(newData);
                            output.flush();
                        } catch (IOException e) {
                            throw rethrowUnchecked(e);
                        }
                    } else {
                        throw new IllegalStateException("has not been opened");
                    }
                }

                @Override
                protected boolean waitForData(final Thread waiterThread, final int timeoutMillis) throws IOException, InterruptedException {
                    long timeoutMillisAt = SystemClock.elapsedRealtime() + timeoutMillis;
                    while (!waiterThread.isInterrupted()) {
                        // Interruption is checked only when selectForReading returns, so a stop
                        // takes effect after the select ends.
                        SerialPort.selectForReading(fd, this.selectMask);
                        final int available = input.available();

                        if (available < 0) {
                            throw new IOException("has not been opened or has been cloased ");
                        } else if (available > 0) {
                            return true;
                        }

                        // The deadline is checked only after available() found no bytes.
                        if (SystemClock.elapsedRealtime() > timeoutMillisAt) {
                            return false;
                        }
                    }
                    throw new InterruptedException();
                }

                @Override
                protected synchronized boolean isOpen() {
                    return this.fd != null;
                }

                @Override
                protected synchronized byte[] read() throws IOException {
                    if (isOpen()) {
                        final int available = input.available();

                        if (available > 0) {
                            final byte[] bytes = new byte[available];
                            input.read(bytes);
                            if (SenterLog.isEnabled()){
                            	final String readMessage = "read: " + " time:" + SystemClock.elapsedRealtime() + " length:" + bytes.length;
                                // Same size-based log levels as the polling connection.
                                switch (bytes.length / 50) {
                                    case 0:
                                        SenterLog.error(LOG_TAG,readMessage);
                                        break;
                                    case 1:
                                    case 2:
                                        SenterLog.info(LOG_TAG,readMessage);
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                        SenterLog.warn(LOG_TAG,readMessage);
                                        break;
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                        SenterLog.wtf(LOG_TAG,readMessage);
                                        break;
                                    default:
                                        SenterLog.debug(LOG_TAG,readMessage);
                                        break;
                                }
                            }
                            return bytes;
                        } else {
                            return new byte[0];
                        }
                    } else {
                        throw new IllegalStateException("has not been opened");
                    }
                }

                private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
                    throw (T) t;
                }
            }
        }
    }

    /**
     * Turns received chunks into responses and routes them. feed and dispatch run on the
     * transceiver's handler thread; deliver runs on this router's single worker thread.
     */
    private class ResponseRouter {

        /**
         * Single-thread service that runs deliver calls; replaced by each start.
         */
        ExecutorService executor;

        /**
         * Filled by CommandExecutor.register; registering a type again replaces the earlier
         * executor.
         */
        final HashMap<ResponseTypeL, CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?>> executorByType = new HashMap<ResponseTypeL, CommandDispatcher.CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?>>();

        /**
         * Bytes received but not yet removed by the parser, kept across chunks.
         */
        final ArrayList<Byte> pendingBytes = new ArrayList<Byte>();
        /**
         * Reused for every chunk and cleared before each parse.
         */
        final ArrayList<BaseResponseL> responses = new ArrayList<BaseResponseL>();

        public void start() {
            // A service that is still running means start was already called and not stopped.
            final ExecutorService executor = this.executor;
            if (executor != null && !executor.isShutdown()) {
                throw new IllegalStateException("分发器当前仍在工作");
            }

            this.executor = Executors.newSingleThreadExecutor();

            // Leftover bytes, responses and type registrations from an earlier run are all dropped
            // here.
            pendingBytes.clear();
            responses.clear();
            executorByType.clear();
        }

        /**
         * Not synchronized; it writes the same HashMap that dispatch reads on the handler thread.
         */
        public void registerExecutor(final CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?> executor, final ResponseTypeL... responseTypes) {
            for (ResponseTypeL type : responseTypes) {
                executorByType.put(type, executor);
            }
        }

        public void dispatch(final BaseResponseL response) {
            {

                final ResponseTypeL type;
                final CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?> executor;

                // The type is read on the handler thread, before the response is handed to the
                // worker.
                type = response.getResponseType();

                executor = executorByType.get(type);

                final ExecutorService executorService = this.executor;

                // A response goes to an executor only if one is registered for its type and the
                // executor service is still running. deliver then runs on the single worker
                // thread, in parse order.
                if (executor != null && executorService != null && !executorService.isShutdown()) {
                    executorService.execute(new Runnable() {

                        @Override
                        public void run() {
                            executor.deliver(response);
                        }

                    });
                } else if (responseCallback != null) {
                    responseCallback.onResponse(response);
                }
            }

        }

        /**
         * Appends the chunk to pendingBytes, parses, then dispatches the new responses in list
         * order.
         */
        public void feed(byte[] data) {
            for (int i = 0; i < data.length; ++i) {
                pendingBytes.add(data[i]);
            }

            // Responses from the previous chunk are dropped before parsing; the parser adds this
            // chunk's responses to this list.
            responses.clear();

            if (responseParser != null) {
                // pendingBytes is cleared only by start, so the whole buffer is handed to the
                // parser on every chunk. The parser has to remove the bytes it turns into
                // responses and leave a partial frame in place for the next chunk.
                responseParser.parse(pendingBytes, responses);

                for (final BaseResponseL response : responses) {
                    dispatch(response);
                }
            }
        }

        public void stop() {

            final ExecutorService executor = this.executor;
            if (executor != null && !executor.isShutdown()) {
                executor.shutdown();
            }

        }
    }

    /**
     * @param <ResponseTypeE> 基础命令类型最后达到的(已排除公共内容后的)的数据封装类型
     * @param <MyResponseE>   基础命令类型最后达到的(没排除公共内容后的)的数据封装类型
     * @param <ParameterE>    用户输入的请求参数
     * @param <ResultE>       执行command后给与用户的结果
     */
    @SuppressWarnings("all")
    public static abstract class CommandExecutor<ResponseTypeE extends Enum<ResponseTypeE>, MyResponseE extends BaseResponse<ResponseTypeE>, ParameterE, ResultE> {

        /**
         * Set by bind during registerExecutor; send() before that throws NullPointerException.
         */
        private Transceiver transceiver;
        /**
         * Set by registerExecutor and used only by register().
         */
        private CommandDispatcher<?, ResponseTypeE, MyResponseE>.ResponseRouter router;
        /**
         * A copy of the constructor's array, so later changes to the caller's array do not affect
         * it; null when no types were given.
         */
        private final ResponseTypeE[] responseTypes;
        protected final boolean hasResponseTypes;

        /**
         * With null or no types, register() adds nothing and this executor never receives a
         * response through deliver.
         */
        public CommandExecutor(final ResponseTypeE... types) {
            super();
            boolean hasResponseTypesTemp;
            if (types == null || types.length == 0) {
                responseTypes = null;
                hasResponseTypesTemp = false;
            } else {
                responseTypes = types.clone();
                hasResponseTypesTemp = true;
            }

            hasResponseTypes = hasResponseTypesTemp;
        }

        /**
         * Private, yet callable from CommandDispatcher because both are in the same top-level
         * class.
         */
        private final CommandExecutor<ResponseTypeE, MyResponseE, ParameterE, ResultE> bind(final Transceiver transceiver) {
            this.transceiver = transceiver;

            return this;
        }

        private final void setRouter(final CommandDispatcher<?, ResponseTypeE, MyResponseE>.ResponseRouter router) {
            this.router = router;
        }

        /**
         * The dispatcher never calls this itself; callers reach it through getExecutor.
         */
        public abstract ResultE execute(ParameterE parameter);

        protected final void register() {
            // Needs the router set by registerExecutor; with types but no router this throws
            // NullPointerException.
            if (responseTypes != null && responseTypes.length > 0) {
                router.registerExecutor(this, responseTypes);
            }
        }

        /**
         * Runs on the router's single worker thread, one response at a time, in parse order.
         */
        protected abstract void deliver(final MyResponseE response);

        protected final void send(final byte[] newData) {
            // Goes through the transceiver that registerExecutor bound, so it throws until the
            // executor has been registered.
            transceiver.send(newData);
        }

    }

    /**
     * Turns raw bytes into responses for the router.
     */
    public static abstract class ResponseParser<MyResponse> {

        /**
         * 该方法返回的list如果有数据可能被持有后作为返回的结果<br/>
         * parsedResponses.add()之前要注意保证不被该方法之外的引用<br/>
         *
         * @param pendingBytes
         * @param parsedResponses
         */
        abstract public void parse(List<Byte> pendingBytes, final List<MyResponse> parsedResponses);

    }

    public static interface ResponseCallback<MyResponse> {

        /**
         * Called on the transceiver's handler thread for each response no running executor takes.
         */
        abstract public void onResponse(final MyResponse parsedResponse);

    }

    /**
     * Has no constants, so no instance can exist and NULL can only ever hold null.
     */
    public static enum NullSentinel {
        ;

        private NullSentinel() {
        }

        public static NullSentinel NULL;
    }

}
