/*
 * Handles frames from the transport, taking the payload between the 8-byte header and the 4-byte
 * tail. Only command 0xA9 (model and region) is processed. Its UTF-8 JSON "param" object yields a
 * region number and a SpeedModuleInfo, which are dispatched to the callback. The full frame then
 * goes to ProtocolFactory, and any protocol it returns gets the same callback. Frames with other
 * commands or fewer than 12 bytes are ignored.
 */
package net.renvatec.command;

import app.net.JsonHelper;
import com.ralvivan.support.util.SenterLog;
import app.net.diag.SpeedModuleParser;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;

import com.ralvivan.support.util.CommandDispatcher;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolSession implements ProtocolListener {

    public final static String TAG = "BaseSpeedTestProtocol";

    /**
     * Replaced by setCallback. It must be non-null before a 0xA9 frame arrives, because onNotify
     * dispatches to it without a check.
     */
    public ProtocolCallback listener = null;


    public ProtocolSession(ProtocolCallback listener) {
        this.listener = listener;
    }

    private void attach(ProtocolListener protocol) {
    }

    @Override
    public void setCallback(ProtocolCallback listener) {
        this.listener = listener;
    }

    @SuppressWarnings("incomplete-switch")
    @Override
    public Object decode(byte[] data) {
        return null;
    }

    @Override
    public void onNotify(int type, int length, int wrong, Object obj) {
        byte[] data = (byte[]) obj;
        SenterLog.debug(TAG, "onNotify---------------->" + CommandDispatcher.ByteUtils.bytesToHex(data));
        //根据命令字分离帧
        byte[] msg = null;
        // 有效内容：去掉8字节帧头和4字节帧尾
        if (length >= 12) {
            // The length parameter, not data.length, sets the size. For example, length 40 copies
            // the 28 payload bytes data[8..35].
            msg = new byte[length - 8 - 4];
            System.arraycopy(data, 8, msg, 0, msg.length);
        }
        if (msg == null) return;
        //JSON解析
        String recData = null;
        int regionIdentifier = 0;
        SpeedModuleParser.SpeedModuleInfo moduleInfo = null;
        // Narrowing makes 0xA9 match whether type arrives as 169 or as the sign-extended -87.
        byte funcType = (byte) type;
        switch (funcType) {
            case (byte) 0xA9:// 获取机型和区域代码
                try {
                    // UTF-8 is a charset every Java platform must support, so this catch is not
                    // expected to run.
                    recData = new String(msg, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject frameJson = new JSONObject(recData);
                    // A frame without "param" ends here, with no dispatch and no protocol
                    // selection.
                    if (!JsonHelper.hasKey(frameJson, "param")) {
                        return;
                    }
                    JSONObject paramJson = frameJson.getJSONObject("param");
                    String newJson = paramJson.toString();
                    JSONObject jsonObj = new JSONObject(newJson);
                    //获取区域代码
                    String regionIdentifierStr = "999999";
                    if (JsonHelper.hasKey(jsonObj, "regionNo")) {
                        regionIdentifierStr = jsonObj.getString("regionNo");
                    }
                    // moduleInfo is built before the region is parsed, so a bad regionNo still
                    // dispatches the module info with region 0.
                    moduleInfo = new SpeedModuleParser.SpeedModuleInfo(jsonObj);
                    if (regionIdentifierStr != null && !"".equals(regionIdentifierStr)) {
                        regionIdentifier = Integer.parseInt(regionIdentifierStr);
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
                // The region number travels in the result argument. Here moduleInfo is null only
                // when the JSON could not be parsed.
                listener.dispatch(type, regionIdentifier, 0, moduleInfo);
                // The whole frame is passed, header included, because the factory reads bytes 1
                // and 3 of the header.
                ProtocolListener protocol = ProtocolFactory.createProtocol(data);
                if (protocol != null) {
                    protocol.setCallback(listener);
                }
                break;
        }
    }

}
