/*
 * Frames byte payloads for a stream transport and recovers them from incoming data that may arrive
 * split or joined at any point. Outgoing data is wrapped by encodePacket into a Normal Packet.
 * Packet.encode lays it out as an eight-byte preamble, a little-endian four-byte kind, a four-byte
 * length, the payload, a two-byte check value and an eight-byte trailer. Incoming chunks are
 * appended to a byte list: LcClient keeps one, and LcServer keeps one per connection handler.
 * Packet.parseAll then cuts complete packets off the front of that list, leaving partial data for
 * the next chunk, and both endpoints forward only the recovered payloads to their listener.
 */
package transport.frame;

import com.ralvivan.support.util.CommandDispatcher;
import com.ralvivan.support.util.SenterLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>LC 帧协议：发送时为数据加上包头、类型、长度、校验值和包尾，接收时从字节流中切出完整的包。</p>
 */
public class LcProtocol {
    /**
     * Always tags the data with kind Normal (0), so the receiving parseOne reports it; the Packet
     * constructor copies the array, so later changes by the caller do not alter the frame.
     */
    private static final Packet encodePacket(byte[] contents) {
        return new Packet(Packet.PacketKind.Normal.getValue(), contents);
    }

    /**
     * Client and server both resolve their transport name this way, so a bare name such as "echo"
     * becomes "com.ralvivan.lc.services.echo".
     */
    private static final String toServiceAddress(String address) {
        return "com.ralvivan.lc.services." + address;
    }

    /**
     * 待编码的数
     */
    interface Encodable {
        /**
         * Returns the complete byte form of the object, ready to be used as a packet payload.
         */
        byte[] encode();
    }

    /**
     * 解码器（字节转对象）
     *
     * @param <T>
     */
    interface Decoder<T> {
        /**
         * 字节转对象
         *
         * @param buffer 切好边界的字节
         * @return 对象
         */
        T decode(byte[] buffer);
    }

    public static final class LcClient extends LcProtocol {
        private final GatherCallbacks.ClientCallbacks connection;


        LcClient(String address, final GatherCallbacks.ClientCallbacks.ClientListener listener) {
            if (address == null)
                throw new IllegalArgumentException();
            if (listener == null)
                throw new IllegalArgumentException();
            // The wrapper listener owns this connection's single receive buffer; bytes left
            // unparsed stay in it and are joined with the next chunk, so a packet split across two
            // onData calls is still delivered exactly once.
            this.connection = new GatherCallbacks.ClientCallbacks(toServiceAddress(address), new GatherCallbacks.ClientCallbacks.ClientListener() {
                ArrayList<Byte> buffer = new ArrayList<>();

                @Override
                public void onError(Exception e) {
                    listener.onError(e);
                }

                @Override
                public void onData(byte[] data) {
                    buffer.addAll(CommandDispatcher.ByteUtils.bytesToList(data));
                    List<Packet> packets = new ArrayList<Packet>();
                    // parseAll removes each complete packet, plus any bytes it skipped, from
                    // buffer; the payloads are then forwarded in arrival order.
                    Packet.parseAll(buffer, packets);
                    for (int i = 0; i < packets.size(); i++) {
                        listener.onData(packets.get(i).payload);
                    }
                }
            });
        }

        /**
         * Repeats the constructor's null checks, so a null argument throws
         * IllegalArgumentException before any connection object is built.
         */
        public static final LcClient create(String transport, GatherCallbacks.ClientCallbacks.ClientListener listener) {
            if (transport == null)
                throw new IllegalArgumentException();
            if (listener == null)
                throw new IllegalArgumentException();
            return new LcClient(transport, listener);

        }

        public boolean isOpen() {
            return connection.isOpen();
        }

        public final synchronized void open() throws IOException {
            connection.open();
        }

        /**
         * Each call writes one framed packet of payload length plus 26 bytes, so an empty array
         * still sends 26 bytes.
         */
        public final synchronized void send(byte[] buf) throws IOException {
            connection.send(LcProtocol.encodePacket(buf).encode());
        }

        protected final boolean isBusy() {
            return connection.isBusy();
        }

        public synchronized boolean isClosed() {
            return connection.isClosed();
        }

        public final synchronized void close() {
            connection.close();
        }
    }

    /**
     * <p> 内部消息模板
     */
    private static final class Messages {
        /**
         * <p> 格式：
         * <p>      | 类型(4B) | 数据(变长）|
         */
        public static final class TlvMessage implements Encodable {
            /**
             * Layout is type as four little-endian bytes followed directly by the payload, with no
             * length field; the enclosing frame's length marks where the payload ends.
             */
            private int type;
            private byte[] payload;

            public TlvMessage(int type, byte[] payload) {
                this.type = type;
                this.payload = payload;
            }

            /**
             * The first four bytes are read as a little-endian type and the remainder becomes the
             * payload, e.g. {5,0,0,0,9} gives type 5 and payload {9}; fewer than four bytes yields
             * null.
             */
            public static final Decoder<TlvMessage> decoder() {
                return new Decoder<TlvMessage>() {
                    public TlvMessage decode(byte[] buffer) {
                        if (buffer.length < 4)
                            return null;
                        int type = Packet.bytesToInt(buffer);
                        byte[] payload = CommandDispatcher.ByteUtils.copyRangeChecked(buffer, 4, buffer.length);
                        return new TlvMessage(type, payload);
                    }
                };

            }

            public byte[] encode() {
                return Packet.concat(Packet.intToBytes(type), payload);
            }

            public int payloadLength() {
                return payload.length;
            }

            /**
             * Returns a copy, while the constructor stores the array it was given as is.
             */
            public byte[] getPayload() {
                return payload.clone();
            }

            public int getType() {
                return type;
            }
        }

        /**
         * <p> 格式：
         * <pre>
         * PACKET |<---------------- PAYLOAD ----------------->|
         * FIELD  | 类型(4B)    | 数据长度(4B) |  数据(变长）       |
         * </pre>
         */
        public static final class TvMessage implements Encodable {
            private int type;
            private byte[] payload;

            public TvMessage(int type, byte[] payload) {
                this.type = type;
                this.payload = payload;
            }

            public static final TvMessage parse(byte[] payload) {
                return null;
            }

            public byte[] encode() {
                // Writes type, payload length and payload, e.g. type 1 with payload {7} gives 01
                // 00 00 00 01 00 00 00 07.
                return Packet.concat(Packet.intToBytes(type), Packet.intToBytes(payload.length), payload);
            }

            public int payloadLength() {
                return payload.length;
            }

            public byte[] getPayload() {
                return payload.clone();
            }

            public int getType() {
                return type;
            }
        }

        public enum MessageFormat {
            Tlv, Tv
        }
    }

    /**
     * LC 服务端：按连接号收发数据包。
     */
    public static final class LcServer extends LcProtocol {
        private static final String TAG = "LcServerAbstract";
        /**
         * Keyed by connection handler, so bytes from different connections are never mixed while a
         * packet is being reassembled.
         */
        private final HashMap<Integer, ArrayList<Byte>> pendingBytes = new HashMap<>();
        private GatherCallbacks.ServerCallbacks transport;
        private GatherCallbacks.ServerCallbacks.ServerListener listener;
        /**
         * Forwards to the listener field at the moment each callback fires, not to the constructor
         * parameter.
         */
        private GatherCallbacks.ServerCallbacks.ServerListener callbacks = new GatherCallbacks.ServerCallbacks.ServerListener() {
            public void onOpened(int handler) {
                listener.onOpened(handler);
            }

            public void onError(Exception ex) {
                listener.onError(ex);
            }

            public void onData(int handler, byte[] data) {
                if (SenterLog.isEnabled())
                    SenterLog.error(TAG, "读到一些数："
                            + CommandDispatcher.ByteUtils.bytesToHex(data));
                List<Packet> ps = new ArrayList<Packet>();
                // Appends the chunk to this handler's own buffer, then extracts every complete
                // packet from it; an incomplete tail waits for the next chunk on the same handler.
                bufferFor(handler).addAll(CommandDispatcher.ByteUtils.bytesToList(data));
                Packet.parseAll(bufferFor(handler), ps);
                for (int i = 0; i < ps.size(); i++) {
                    listener.onData(handler, ps.get(i).payload);
                }
            }

            public void onClosed(int handler) {
                listener.onClosed(handler);
            }
        };

        LcServer(String transport, final GatherCallbacks.ServerCallbacks.ServerListener listener) {
            if (transport == null)
                throw new IllegalArgumentException();
            if (listener == null)
                throw new IllegalArgumentException();
            // The listener must be stored before the transport is built, because the transport
            // reports events through callbacks, which read this field.
            this.listener = listener;
            this.transport = new GatherCallbacks.ServerCallbacks(toServiceAddress(transport), 10, callbacks);
        }

        public static final LcServer create(String address, GatherCallbacks.ServerCallbacks.ServerListener listener) {
            if (address == null)
                throw new IllegalArgumentException();
            if (listener == null)
                throw new IllegalArgumentException();
            return new LcServer(address, listener);
        }

        /**
         * Creates an empty buffer the first time a handler is seen and returns that same list on
         * later calls.
         */
        private synchronized List<Byte> bufferFor(int handler) {
            ArrayList<Byte> ret = pendingBytes.get(handler);
            if (ret == null) {
                ret = new ArrayList<>();
                pendingBytes.put(handler, ret);
            }
            return ret;
        }

        /**
         * Looks up the output stream of the given handler; a null stream means no usable
         * connection and raises IllegalStateException, otherwise exactly one framed packet is
         * written.
         */
        public final synchronized void send(int handler, byte[] data) throws IOException {
            OutputStream os = transport.outputs.getOutput(handler);
            if (os == null)
                throw new IllegalStateException();
            os.write(encodePacket(data).encode());
        }

        public int[] getChannels() {
            return transport.getChannels();
        }

        public final synchronized void start() throws IOException {
            transport.start();
        }

        public final synchronized boolean isOpen() {
            return transport.isOpen();
        }

        public final synchronized boolean isListening() {
            return transport.isListening();
        }

        public synchronized boolean isActive() {
            return transport.isActive();
        }

        public final synchronized void stop() {
            transport.stop();
        }
    }

    private static class Packet {
        /**
         * 包头
         */
        private static final byte[] PREAMBLE = new byte[]{
                (byte) 0x01, (byte) 0x03, (byte) 0x07, (byte) 0x0F,
                (byte) 0x1F, (byte) 0x3F, (byte) 0x7F, (byte) 0xFF,};

        /**
         * 仅用其长度计算包头长度
         */
        private static final byte[] PADDING = new byte[]{
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,};

        /**
         * 包尾
         */
        private static final byte[] TRAILER = new byte[]{
                (byte) 0xFF, (byte) 0x7F, (byte) 0x3F, (byte) 0x1F,
                (byte) 0x0F, (byte) 0x07, (byte) 0x03, (byte) 0x01,};

        /**
         * 包类型
         */
        PacketKind kind;

        /**
         * 数据
         */
        byte[] payload;

        private Packet(int kind, byte[] payload) {
            this.kind = PacketKind.fromValue(kind);
            this.payload = payload.clone();
        }

        /**
         * Reads four bytes as a little-endian int; each mask clears the sign-extension bits above
         * the shifted byte, e.g. {0x10,0x01,0,0} gives 0x0110 = 272, and {0xFF,0,0,0} gives 255,
         * not -1.
         */
        static final int bytesToInt(byte... buf) {
            int ret = 0;
            ret = ret | (((int) buf[0] << 0) & 0x000000FF);
            ret = ret | (((int) buf[1] << 8) & 0x0000FFFF);
            ret = ret | (((int) buf[2] << 16) & 0x00FFFFFF);
            ret = ret | (((int) buf[3] << 24) & 0xFFFFFFFF);
            return ret;
        }

        /**
         * Keeps extracting until parseOne reports that no further packet was added.
         */
        public static final void parseAll(List<Byte> buffer, List<Packet> result) {
            while (parseOne(buffer, result)) {
            }
        }

        /**
         * 取一个整数表示，低位在前。
         */
        static final byte[] intToBytes(int num) {
            // Lowest byte first, the inverse of bytesToInt: 272 becomes {0x10,0x01,0,0}.
            byte[] ret = new byte[4];
            for (int i = 0; i < 4; i++) {
                ret[i] = (byte) (num >> (i * 8));
            }
            return ret;
        }

        /**
         * Returns the arrays joined in argument order, or null if a write throws.
         */
        static byte[] concat(byte[]... arrays) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                for (int i = 0; i < arrays.length; i++) {
                    bos.write(arrays[i]);
                }
                return bos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * <pre>
         * 从缓冲区buffer中提取数据包。
         * 提取成功则buffer会相应去掉被提取走的字节。
         * 提取结果是，若结果为正常数据则加入result，若结果为异常数据则丢弃。
         * </pre>
         *
         * @param buffer 缓冲区
         * @param result 提取出的数据包
         * @return 无完整包，返回false。有完整包，取走后返回true
         */
        static final boolean parseOne(List<Byte> buffer, List<Packet> result) {
            // Each pass takes a fresh array snapshot of buffer; a continue after dropping the
            // first byte restarts the preamble search on the shortened buffer.
            do {
                byte[] wrapped = CommandDispatcher.ByteUtils.toByteArray(buffer);
                final int preambleIndex;
                // With no preamble in the data, the method returns false and leaves buffer as it
                // is.
                if ((preambleIndex = CommandDispatcher.ByteUtils.indexOf(wrapped, PREAMBLE)) < 0) {
                    break;
                }
                // Bytes before the preamble cannot belong to a packet and are discarded, and the
                // snapshot is refreshed so that the preamble starts at index 0.
                if (preambleIndex != 0) {
                    buffer.subList(0, preambleIndex).clear();
                    wrapped = CommandDispatcher.ByteUtils.toByteArray(buffer);
                }
                // At least 16 bytes (the preamble plus the kind and length fields) are needed
                // before the header can be read.
                if (wrapped.length < PREAMBLE.length + PADDING.length + 4) {
                    break;
                }

                final int kind;
                final int wrappedLength;
                byte[] payload;

                // Kind occupies bytes 8 to 11 and length bytes 12 to 15, both little-endian.
                int i = PREAMBLE.length;
                {
                    {
                        byte[] v = new byte[4];
                        v[0] = wrapped[i++];
                        v[1] = wrapped[i++];
                        v[2] = wrapped[i++];
                        v[3] = wrapped[i++];
                        kind = bytesToInt(v);
                    }
                    {
                        byte[] v = new byte[4];
                        v[0] = wrapped[i++];
                        v[1] = wrapped[i++];
                        v[2] = wrapped[i++];
                        v[3] = wrapped[i++];
                        wrappedLength = bytesToInt(v);
                    }
                }
                // The payload starts at byte 16; PADDING's length stands for the size of the kind
                // field.
                final int woaPlayloadStart = PREAMBLE.length + PADDING.length + 4;
                // The upper bound keeps payloadEnd + 10 inside the int range; a length out of
                // range means the preamble match was false, so one byte is dropped and the search
                // continues.
                if (wrappedLength < 0
                        || wrappedLength > Integer.MAX_VALUE - woaPlayloadStart - TRAILER.length - 2) {
                    // broken length, push out the first byte and seek again.
                    buffer.remove(0);
                    continue;
                }
                final int woaPlayloadEnd = woaPlayloadStart + wrappedLength;
                int woaTrailerEnd = woaPlayloadEnd + TRAILER.length;
                // Waits for more data until the payload and eight following bytes are present.
                if (wrapped.length < woaTrailerEnd) {
                    break;
                }
                // The next step searches the eight bytes after the payload for the first six
                // trailer bytes. A match at 0 means no check bytes, and a match at 2 means check
                // bytes are present. For a one-byte payload, payloadEnd is 17, the check bytes sit
                // at 17–18, the trailer at 19–26, and the match is found at index 2.
                payload = CommandDispatcher.ByteUtils.toByteArray(buffer.subList(woaPlayloadStart,
                        woaPlayloadEnd));
                // 开始解析 trailer
                switch (CommandDispatcher.ByteUtils.indexOf(CommandDispatcher.ByteUtils.copyRangeChecked(
                        wrapped, woaPlayloadEnd, woaPlayloadEnd + 8),
                        CommandDispatcher.ByteUtils.copyRangeChecked(TRAILER, 0, TRAILER.length - 2))) {
                    case 0:
                        // trailer directly follows the payload, finish parsing payload.
                        break;
                    case 2:
                        // two check bytes precede the trailer: verify them and the whole trailer.
                        woaTrailerEnd += 2;
                        // Ten bytes must follow the payload; if they have not all arrived, the
                        // method returns false and keeps buffer intact, so the packet is parsed
                        // again when more data comes.
                        if (wrapped.length < woaTrailerEnd) {
                            return false;
                        }
                        // Recomputes the check value from the received payload and compares it
                        // with the two received bytes and with the full eight-byte trailer; any
                        // mismatch falls through to the default branch.
                        byte[] expectedWrappedBytes = unwrap(payload);
                        if (CommandDispatcher.ByteUtils.arrayEquals(expectedWrappedBytes, CommandDispatcher.ByteUtils.subListToBytes(buffer,
                                woaPlayloadEnd, woaPlayloadEnd + 2))
                                && CommandDispatcher.ByteUtils.arrayEquals(CommandDispatcher.ByteUtils.copyRangeChecked(wrapped,
                                woaPlayloadEnd + 2, woaPlayloadEnd + 10), TRAILER)) {
                            break;
                        }
                    // Reached by no match, by a match at any other position, or by failed
                    // verification; one byte is dropped and the preamble search restarts.
                    default:
                    case 1:
                        // broken, push out the first byte and seek again.
                        buffer.remove(0);
                        continue;
                }
                // 删除已处理的buffer（包括异常数据和有效数据）。
                buffer.subList(0, woaTrailerEnd).clear();
                // The whole frame has already been removed from buffer; a non-Normal kind is not
                // reported, and the false return also ends the current parseAll loop.
                if (kind != 0x00) {
                    return false;
                }
                result.add(new Packet(kind, payload));
                return true;
            } while (true);
            // Reached only through a break, when more data is needed.
            return false;
        }

        /**
         * @return 由数据算出的2字节校验值。
         */
        public static byte[] unwrap(byte[] buffer) {
            // Derives the two check bytes from hashCode31 of the payload via longToBytes; encode
            // and parseOne both call it, so the sender and receiver compute the same value.
            return CommandDispatcher.ByteUtils.longToBytes(CommandDispatcher.ByteUtils.hashCode31(buffer), 2);
        }

        /**
         * @return 包头包尾齐全，用于交付有效载荷的数据。
         */
        public byte[] encode() {
            // The frame length is the payload length plus 26 (8 + 4 + 4 + 2 + 8).
            return concat(PREAMBLE,
                    intToBytes(kind.getValue()), // kind
                    intToBytes(payload.length), // data length
                    payload, // payload
                    unwrap(payload), // 2-byte check value
                    TRAILER); // trailer
        }

        public static enum PacketKind {
            Normal(0x00), Unknown(-1);
            private final int mKind;

            PacketKind(int value) {
                this.mKind = value;
            }

            /**
             * A value of 0 maps to Normal; every other value, including -1, maps to Unknown.
             */
            public static PacketKind fromValue(int value) {
                PacketKind[] list = PacketKind.values();
                for (int i = 0; i < list.length; i++) {
                    if (value == list[i].getValue())
                        return list[i];
                }
                return PacketKind.Unknown;
            }

            public final int getValue() {
                return mKind;
            }
        }
    }
}
