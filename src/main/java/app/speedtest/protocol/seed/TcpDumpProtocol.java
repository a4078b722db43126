/*
 * Maps capture-device notifications to dispatches on the constructor's callback. Command -12
 * forwards the first byte after the 8-byte header as the result code. Every other command forwards
 * no data.
 */
package app.speedtest.protocol.seed;

import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;

/**
 * 抓包仪指令
 */
public class TcpDumpProtocol implements ProtocolListener {
    public static String TAG = "ProtocolTcpDumpVer1";

    public TcpDumpProtocol(ProtocolCallback callback) {
        listener = callback;
    }

    ProtocolCallback listener;

    @Override
    public void setCallback(ProtocolCallback listener) {

    }

    @Override
    public Object decode(byte[] data) {
        return null;
    }

    @Override
    public void onNotify(int command, int resultCode, int packId, Object result) {
        byte[] resultData = new byte[resultCode];

        byte[] originData = (byte[]) result;
        // The switch uses the full int command with no byte narrowing, so -12 and -15 match only
        // when the caller passes negative values.
        switch (command) {

            case -12:
                byte dataTmp = originData[8];
                listener.dispatch(command, dataTmp, 0, null);
                break;
            case -15:
                listener.dispatch(command, 0, 0, null);
                break;
            case -31:
                listener.dispatch(-31, 0, 0, null);
                break;
            default:
                listener.dispatch(command, 0, 0, null);
                break;
        }
    }
}
