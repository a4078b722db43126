/*
 * Holds the marker bytes for frames that start with DD and end with EE FF, and decodes a frame's
 * payload from UTF-8 JSON through JsonUtils into a list, an array-backed list or a single object.
 */
package app.transport.frame;

import com.ralvivan.support.util.CommandDispatcher;
import com.ralvivan.support.util.JsonUtils;
import com.ralvivan.support.util.SenterLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class JsonFrameCodec {
    public static final byte HEAD_BYTE = (byte) 0xDD;
    public static final byte SEP_BYTE = (byte) 0xEE;
    public static final byte TAIL_BYTE = (byte) 0xFF;

    public static byte[] HEAD_MARKER = {HEAD_BYTE};
    public static byte[] TAIL_MARKER = {SEP_BYTE, TAIL_BYTE};

    public static byte[] unwrapPayload(byte[] frame) {
        // A null frame gives an empty payload instead of an exception, so the decoders pass
        // JsonUtils an empty string.
        if (frame == null) return new byte[0];

        // Skips the first 8 bytes and stops before the last 4, which isValidFrame reads as a
        // two-byte checksum followed by the two tail bytes.
        return CommandDispatcher.ByteUtils.copyRange(frame, 8, frame.length - 4);
    }

    public static <T> ArrayList<T> decodeList(byte[] bytes, Class<T> clazz) {
        String jsonString = null;
        try {
            // Every JVM supports UTF-8, so this catch is not reached and jsonString is set
            // whenever unwrapPayload returns.
            jsonString = new String(unwrapPayload(bytes), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Ignore
        }
        return JsonUtils.parseList(jsonString, clazz);
    }

    public static <T> List<T> decodeArray(byte[] bytes, Class<T[]> clazz) {
        String jsonString = null;
        try {
            jsonString = new String(unwrapPayload(bytes), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Ignore
        }

        return JsonUtils.parseArray(jsonString, clazz);
    }

    public static <T> T decodeObject(byte[] bytes, Class<T> clazz) {
        String logTag = "mine";
        String jsonString = null;
        try {
            jsonString = new String(unwrapPayload(bytes), "UTF-8");
            SenterLog.info(logTag, "jsonString-->" + jsonString);
        } catch (UnsupportedEncodingException e) {
            // Ignore
        }
        return JsonUtils.fromJson(jsonString, clazz);
    }
}
