/*
 * Cuts the byte chunks taken from a source queue into frames that run from a head marker to an end
 * marker. Only frames that pass the ByteUtils.isValidFrame checksum are kept. Three loops share
 * this scan: parseFrames fills the frames queue that parseOneFrame reads, parseFramesAsync hands
 * each frame to a DataCallback, and readUntilMarker turns payloads into text until an end string
 * appears. Each loop polls in short waits so it can check its deadline and stop flag.
 * stopSyncParse and stopAsyncParse work only on a call already in progress, because each call sets
 * its flag true on entry.
 */
package app.transport.frame;

import app.transport.ByteUtils;
import app.transport.Connection;

import com.ralvivan.support.util.CommandDispatcher;
import com.ralvivan.support.util.CommandDispatcher.Preconditions;
import com.ralvivan.support.util.SenterLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class FrameParser {

    private static final String TAG = "FrameParser";
    /**
     * Polling removes chunks from this queue, so bytes one loop takes are gone for any other
     * reader.
     */
    private final BlockingQueue<byte[]> source;

    /**
     * Kept across calls and never cleared by parseFrames, so a frame left over from an earlier
     * call counts toward size and is returned first; clearFrames empties it.
     */
    private BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
    FrameParser(BlockingQueue<byte[]> source) {
        this.source = Preconditions.checkNotNull(source);
    }

    private volatile boolean isRunning = true;

    private volatile boolean isAsyncRunning = true;

    private void parseFrames(long timeout, byte[] head, byte[] end, int size) throws InterruptedException {
        isRunning = true;
        // A negative timeout becomes 0, which means a single poll.
        timeout = Math.max(timeout, 0);
        SenterLog.info(TAG, "timeout-->" + timeout);
        long startTime = System.currentTimeMillis();
        // Bytes from a head whose end marker has not arrived yet; they are joined to the next
        // chunk and dropped when the method returns.
        byte[] remaining = new byte[0];
        while (true) {
            if (!isRunning) {
                break;
            }
            // The 100 ms wait bounds how long a stop request or the deadline goes unnoticed, so a
            // call can run about that much past its timeout.
            byte[] received = source.poll(100, TimeUnit.MILLISECONDS);
            if (received != null) {
                byte[] newData;
                if (remaining.length != 0) {
                    newData = ByteUtils.concat(remaining, new byte[][]{received});
                } else {
                    newData = received;
                }
                int headIdx;
                int tailIdx;
                byte[] body;
                // Rescanning lets one chunk yield several frames; both markers are searched from
                // the start of whatever bytes remain.
                while (true) {
                    headIdx = CommandDispatcher.ByteUtils.indexOf(newData, head);
                    if (headIdx == -1) {
                        // No head anywhere, so every byte is discarded, including a partial end
                        // marker.
                        remaining = new byte[0];
                        break;
                    }
                    tailIdx = CommandDispatcher.ByteUtils.indexOf(newData, end);
                    if (tailIdx == -1) {
                        // A head but no end yet: keep everything from the head onward and wait for
                        // more bytes.
                        remaining = CommandDispatcher.ByteUtils.copyRange(newData, headIdx, newData.length);
                        break;
                    } else {
                        // Example with head DD and end EE FF: in 00 DD 01 02 EE FF 07, headIdx is
                        // 1 and tailIdx is 4, so the frame is DD 01 02 EE FF and 07 is scanned
                        // next.
                        if (tailIdx > headIdx) {
                            body = CommandDispatcher.ByteUtils.copyRange(newData, headIdx, tailIdx + end.length);
                            if (ByteUtils.isValidFrame(body)) {
                                frames.put(body);
                                SenterLog.info(TAG, "得到一个有效数据-->" + CommandDispatcher.ByteUtils.bytesToHex(body));
                            } else {
                                SenterLog.wtf(TAG, "得到一个无效数据帧-->" + CommandDispatcher.ByteUtils.bytesToHex(body));
                            }
                            // Frames that fail the checksum are still cut out, so scanning resumes
                            // after their end marker either way.
                            newData = CommandDispatcher.ByteUtils.copyRange(newData, tailIdx + end.length, newData.length);
                            SenterLog.error(TAG, "解析完第一帧后的数据-->" + CommandDispatcher.ByteUtils.bytesToHex(newData));
                            continue;
                        } else if (tailIdx < headIdx) {
                            newData = CommandDispatcher.ByteUtils.copyRange(newData, headIdx, newData.length);
                            SenterLog.error(TAG, "扔掉上一帧结尾后的数据-->" + CommandDispatcher.ByteUtils.bytesToHex(newData));
                            continue;
                        } else {
                            // Reached only when both markers match at the same index, for example
                            // when they are identical.
                            throw new RuntimeException("帧头尾的标识不能相同");
                        }
                    }
                }
            }
            // 超时为0时只取一次
            if (timeout == 0L || frames.size() >= size) {
                break;
            }
            // The deadline counts from entry, not from the last frame. With timeout 3000, the loop
            // ends after about 3 s if fewer than size frames have been collected.
            long timeoutMs = System.currentTimeMillis() - startTime;
            if (timeoutMs >= timeout) {
                SenterLog.debug(TAG, "timeout");
                break;
            }
        }
    }


    private void parseFramesAsync(long timeout,
                                  byte[] head,
                                  byte[] end,
                                  Connection.DataCallback callback) throws InterruptedException {
        // Same flag rule as parseFrames: a stop requested before this call is overwritten here.
        isAsyncRunning = true;
        timeout = Math.max(timeout, 0);
        SenterLog.info(TAG, "timeout-->" + timeout);
        long startTime = System.currentTimeMillis();
        byte[] remaining = new byte[0];
        while (true) {
            if (!isAsyncRunning) {
                break;
            }

            byte[] received = source.poll(100, TimeUnit.MILLISECONDS);
            if (received != null) {
                byte[] newData;
                if (remaining.length != 0) {
                    newData = ByteUtils.concat(remaining, new byte[][]{received});
                } else {
                    newData = received;
                }
                int headIdx;
                int tailIdx;
                byte[] body;
                while (true) {
                    headIdx = CommandDispatcher.ByteUtils.indexOf(newData, head);
                    if (headIdx == -1) {
                        remaining = new byte[0];
                        break;
                    }
                    tailIdx = CommandDispatcher.ByteUtils.indexOf(newData, end);
                    if (tailIdx == -1) {
                        remaining = CommandDispatcher.ByteUtils.copyRange(newData, headIdx, newData.length);
                        break;
                    } else {
                        if (tailIdx > headIdx) {
                            body = CommandDispatcher.ByteUtils.copyRange(newData, headIdx, tailIdx + end.length);
                            if (ByteUtils.isValidFrame(body)) {
                                callback.onData(body);
                                // Restarting the clock makes timeout an idle limit. With timeout
                                // 5000 and a valid frame every 4 s, the loop keeps going, and it
                                // ends 5 s after the last frame.
                                startTime = System.currentTimeMillis();
                                SenterLog.info(TAG, "得到一个有效数据-->" + CommandDispatcher.ByteUtils.bytesToHex(body));
                            } else {
                                SenterLog.wtf(TAG, "得到一个无效数据帧-->" + CommandDispatcher.ByteUtils.bytesToHex(body));
                            }
                            newData = CommandDispatcher.ByteUtils.copyRange(newData, tailIdx + end.length, newData.length);
                            SenterLog.error(TAG, "解析完第一帧后的数据-->" + CommandDispatcher.ByteUtils.bytesToHex(newData));
                            continue;
                        } else if (tailIdx < headIdx) {
                            newData = CommandDispatcher.ByteUtils.copyRange(newData, headIdx, newData.length);
                            SenterLog.error(TAG, "扔掉上一帧结尾后的数据-->" + CommandDispatcher.ByteUtils.bytesToHex(newData));
                            continue;
                        } else {
                            throw new RuntimeException("帧头尾的标识不能相同");
                        }
                    }
                }
            }
            // With timeout 0 there is no deadline; only stopAsyncParse or an interrupt ends the
            // loop, and neither sends onError.
            if (timeout != 0L) {
                long timeoutMs = System.currentTimeMillis() - startTime;
                if (timeoutMs >= timeout) {
                    SenterLog.debug(TAG, "timeout");
                    // This is the only way the loop ends with a report to the callback.
                    callback.onError(new TimeoutException("parseFramesAsync Exception ---->" + "wait time >" + timeout));
                    break;
                }
            }
        }
    }

    /**
     * Appends the payload text of each valid frame. It returns once that text contains any of
     * endStrings, once timeout ms have passed, or on interrupt, and always returns what it has
     * gathered so far, possibly empty.
     */
    String readUntilMarker(long timeout, byte[] head, byte[] tail, String... endStrings) {
        long startTime = System.currentTimeMillis();
        StringBuilder result = new StringBuilder();
        byte[] remaining = new byte[0];
        while (true) {
            byte[] received;
            try {
                // Waits up to 500 ms per poll, so the call can run up to that much past timeout.
                received = source.poll(500, TimeUnit.MILLISECONDS);
                SenterLog.info(TAG, "收到数据-->" + CommandDispatcher.ByteUtils.bytesToHex(received));
            } catch (InterruptedException e) {
                // An interrupt returns the partial text instead of throwing; the thread's
                // interrupt flag is not set again here.
                return result.toString();
            }
            if (received != null) {
                byte[] newData = remaining.length != 0
                        ? ByteUtils.concat(remaining, new byte[][]{received})
                        : received;
                int headIdx;
                int tailIdx;
                byte[] frame;
                while (true) {
                    headIdx = CommandDispatcher.ByteUtils.indexOf(newData, head);
                    if (headIdx == -1) {
                        remaining = new byte[0];
                        break;
                    }
                    tailIdx = CommandDispatcher.ByteUtils.indexOf(newData, tail);
                    if (tailIdx == -1) {
                        remaining = CommandDispatcher.ByteUtils.copyRange(newData, headIdx, newData.length);
                        break;
                    } else {
                        if (tailIdx > headIdx) {
                            frame = CommandDispatcher.ByteUtils.copyRange(newData, headIdx, tailIdx + tail.length);
                            if (ByteUtils.isValidFrame(frame)) {
                                // The payload is decoded with the platform default charset, unlike
                                // JsonFrameCodec's UTF-8 decoders.
                                String frameStr = new String(JsonFrameCodec.unwrapPayload(frame));
                                SenterLog.info(TAG, "得到一个有效数据-->" + frameStr);
                                result.append(frameStr);
                            } else {
                                SenterLog.wtf(TAG, "得到一个无效数据帧-->" + CommandDispatcher.ByteUtils.bytesToHex(frame));
                            }
                            newData = CommandDispatcher.ByteUtils.copyRange(newData, tailIdx + tail.length, newData.length);
                            SenterLog.error(TAG, "解析完第一帧后的数据-->" + CommandDispatcher.ByteUtils.bytesToHex(newData));
                            continue;
                        } else if (tailIdx < headIdx) {
                            newData = CommandDispatcher.ByteUtils.copyRange(newData, headIdx, newData.length);
                            SenterLog.error(TAG, "扔掉上一帧结尾后的数据-->" + CommandDispatcher.ByteUtils.bytesToHex(newData));
                            continue;
                        } else {
                            throw new RuntimeException("帧头尾的标识不能相同");
                        }
                    }
                }
            }
            String currentData = result.toString();
            // The whole accumulated text is checked, so a marker split across two frames still
            // matches; with no endStrings, only the timeout ends the call.
            for (String endStr : endStrings) {
                if (currentData.contains(endStr)) {
                    return result.toString();
                }
            }
            long timeDiff = System.currentTimeMillis() - startTime;
            // A timeout of 0 or less returns after the first poll.
            if (timeDiff >= timeout) {
                SenterLog.debug(TAG, "在规定时间内没有找到结束标志");
                return result.toString();
            }
        }
    }

    public void clearQueue() {
        // Empties the shared source queue, discarding unparsed bytes for every reader of it.
        source.clear();
    }

    void parseFramesWithCallback(long timeout,
                                 byte[] head,
                                 byte[] end,
                                 Connection.DataCallback callback) {
        // An interrupt ends parsing quietly, without onError, and the interrupt flag is not
        // restored.
        try {
            parseFramesAsync(timeout, head, end, callback);
        } catch (InterruptedException ignore) {
        }
    }

    byte[] parseOneFrame(long timeout, byte[] head, byte[] end) throws InterruptedException {
        // Stops as soon as frames holds one entry, then takes the oldest; returns null if the
        // timeout passed with none.
        parseFrames(timeout, head, end, 1);
        return frames.poll();
    }

    void clearFrames() {
        frames.clear();
    }

    public void stopSyncParse() {
        isRunning = false;
    }

    public void stopAsyncParse() {
        isAsyncRunning = false;
    }
}
