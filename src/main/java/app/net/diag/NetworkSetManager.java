/*
 * Configures a module's network over BluetoothChannel. It opens and closes the module's AP, scans
 * remote APs, applies DHCP, PPPoE, static-IP or AP-client settings, queries the AP connection
 * state and details, and sends Close5G. The constructor registers NetSetNotifyForwarder with the
 * channel and attaches NetSetEventHandler to the supplied ProtocolListener, so frames flow from
 * channel to forwarder to link to handler. Asynchronous requests store their callback in the
 * static callback field and send with sendCommand; the handler then reports results through
 * reportState and resets the channel's read state. openAp and closeAp instead wait for a reply and
 * test one byte of it.
 */
package app.net.diag;

import net.renvatec.command.CommandOrder;
import app.comm.FrameListener;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;
import app.bluetooth.BluetoothChannel;
import com.ralvivan.support.util.SenterLog;

import com.ralvivan.speedtestsdk.bean.netconfig.ApConnectBean;
import com.ralvivan.speedtestsdk.bean.netconfig.DhcpNetConfig;
import com.ralvivan.speedtestsdk.bean.netconfig.PppoeConfig;
import com.ralvivan.speedtestsdk.bean.netconfig.StaticIpConfig;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络参数配置
 */
public class NetworkSetManager implements NetSettingControl {

    private static String TAG = "SuperModuleNetworkSetManager";

    /**
     * Static and shared by all instances and by the static handler, and each request overwrites
     * it. Only event 0xa6 checks it for null, so other events need a request to have set it
     * already.
     */
    private static SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback;

    private ProtocolListener link = null;

    /**
     * Used only by applyNetConfig's sendCommand.
     */
    private static final int TIMEOUT_MS = 40000;

    public NetworkSetManager(ProtocolListener link) {
        // init() registers the forwarder before link is assigned. The forwarder reads the link
        // field when each frame arrives, so no frame may arrive before the next line sets it.
        init();
        this.link = link;
        // Attaches the handler that turns decoded events into reportState calls.
        this.link.setCallback(new NetSetEventHandler());
    }

    private class NetSetNotifyForwarder implements FrameListener {

        @Override
        public void onNotify(int ch, int code, int len, Object data) {
            link.onNotify(ch, code, len, data);
        }
    }

    @Override
    public void init() {
        BluetoothChannel.setNotifyListener(new NetSetNotifyForwarder());
    }

    @Override
    public boolean openAp() throws InterruptedException {
        byte[] send = CommandOrder.OpenAp.build();
        try {
            // Waits up to 1000 ms for the reply. Returns true only when byte 9 of the reply equals
            // 0x10, and false for any other value or an I/O failure; InterruptedException
            // propagates to the caller.
            byte[] result = BluetoothChannel.sendAndWaitReply(send, 1000);
            if (result[9] == 0x10) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void scanRemoteAp(SuperModuleNetSetOpenApi.NetResultInfoUiCallback c) {
        callback = c;
        // The payload is a single zero byte, since new Java arrays are zero-filled. Scan results
        // arrive as 0xb1 events, and the handler resets the read state only for the one with arg1
        // == 1.
        byte[] send = CommandOrder.ScanRemoteAp.buildWithPayload(new byte[1]);
        try {
            // 80000 ms limit. On timeout the callback gets code 225 and the read state is reset;
            // an IOException is only printed.
            BluetoothChannel.sendCommand(send, 80000);
            // Logs byte 7 of the built frame.
            SenterLog.info(TAG, "当前命令字--->" + send[7]);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            callback.reportState(225, "通讯超时");
            BluetoothChannel.resetReadState();
        }
    }

    @Override
    public boolean applyNetConfig(SuperModuleNetSetOpenApi.BaseNetconfigurate config,
            SuperModuleNetSetOpenApi.NetResultInfoUiCallback c) {
        callback = c;
        // ret shows only which config type was recognized, not the module's answer. It is true for
        // DHCP, PPPoE and static IP, and false for ApConnectBean or any other type; the module's
        // own result arrives later as event 0xa6.
        boolean ret = false;
        JSONObject jsonConfig = new JSONObject();
        try {
            // For an unrecognized type nothing is put, so {} is still sent, or {"param":{}} in the
            // Banan113 processes.
            if (config instanceof DhcpNetConfig) {
                jsonConfig.put("networkMode", "0xC2");
                ret = true;
            } else if (config instanceof PppoeConfig) {
                jsonConfig.put("networkMode", "0xC3");
                jsonConfig.put("pppoeName", ((PppoeConfig) config).user);
                jsonConfig.put("pppoePassword", ((PppoeConfig) config).password);
                ret = true;
            } else if (config instanceof StaticIpConfig) {
                jsonConfig.put("networkMode", "0xC1");
                jsonConfig.put("staticIp", ((StaticIpConfig) config).ip);
                jsonConfig.put("staticMask", ((StaticIpConfig) config).mask);
                jsonConfig.put("staticGateway", ((StaticIpConfig) config).gateway);
                jsonConfig.put("staticDns", ((StaticIpConfig) config).dns);
                ret = true;
            } else if (config instanceof ApConnectBean) {
                jsonConfig.put("networkMode", "0xC4");
                jsonConfig.put("apEssid", ((ApConnectBean) config).getEssid());
                jsonConfig.put("apPassword", ((ApConnectBean) config).getPassword());
                jsonConfig.put("apSecurityPolicy", ((ApConnectBean) config).getSecurityPolicy());
                jsonConfig.put("apFrequency", ((ApConnectBean) config).getFrequency());
                jsonConfig.put("apMac", ((ApConnectBean) config).getMac());
                jsonConfig.put("apChannel", ((ApConnectBean) config).getChannel());
                ret = false;
            }
            // Banan113 蓝牙流程需将参数包在 param 中
            if (SuperModuleConst.currentProcess == SuperModuleConst.ProcessEnum.Banan113BTProgress
                    || SuperModuleConst.currentProcess == SuperModuleConst.ProcessEnum.Banan113BTONUProgress) {
                // Both Banan113 processes nest the object here; for example {networkMode:"0xC2"}
                // becomes {"param":{networkMode:"0xC2"}}.
                JSONObject param = jsonConfig;
                jsonConfig = new JSONObject();
                jsonConfig.put("param", param);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] send = CommandOrder.SetNetworkParamOrder.build(jsonConfig.toString());
        try {
            // A timeout reports code 225 to the callback.
            BluetoothChannel.sendCommand(send, TIMEOUT_MS);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            callback.reportState(225, "通讯超时");
        }
        return ret;
    }

    @Override
    public void getRemoteApConnectState(SuperModuleNetSetOpenApi.NetResultInfoUiCallback c) {
        callback = c;
        // Uses the same one-zero-byte payload as scanRemoteAp. The handler reports event 0xb3 as
        // ApConnected or ApDisConnected.
        byte[] send = CommandOrder.GetRemoteApConnectState.buildWithPayload(new byte[1]);
        try {
            // 10000 ms limit. Both an I/O failure and a timeout report code 225 and reset the read
            // state.
            BluetoothChannel.sendCommand(send, 10000);
            SenterLog.info(TAG, "当前命令字--->" + send[7]);
        } catch (IOException e) {
            e.printStackTrace();
            callback.reportState(225, "通讯异常");
            BluetoothChannel.resetReadState();
        } catch (TimeoutException e) {
            e.printStackTrace();
            callback.reportState(225, "通讯超时");
            BluetoothChannel.resetReadState();
        }
    }

    @Override
    public void getRemoteApConnectDetail(SuperModuleNetSetOpenApi.NetResultInfoUiCallback c) {
        callback = c;
        // Handled the same way as getRemoteApConnectState, but with GetRemoteApConnectDetail and a
        // 5000 ms limit.
        byte[] send = CommandOrder.GetRemoteApConnectDetail.buildWithPayload(new byte[1]);
        try {
            BluetoothChannel.sendCommand(send, 5000);
            SenterLog.info(TAG, "当前命令字--->" + send[7]);
        } catch (IOException e) {
            e.printStackTrace();
            callback.reportState(225, "通讯异常");
            BluetoothChannel.resetReadState();
        } catch (TimeoutException e) {
            e.printStackTrace();
            callback.reportState(225, "通讯超时");
            BluetoothChannel.resetReadState();

        }
    }

    @Override
    public void close5G() {
        // Written without waiting for a reply.
        byte[] sendByte = CommandOrder.Close5G.build();
        try {
            BluetoothChannel.write(sendByte);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean closeAp() throws InterruptedException {
        byte[] send = CommandOrder.CloseAp.build();
        try {
            // Works like openAp with the same 1000 ms wait, but success requires byte 9 of the
            // reply to be 0x20.
            byte[] recive = BluetoothChannel.sendAndWaitReply(send, 1000);
            if (recive[9] == 0x20) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Static nested class, so it can reach only the static callback and TAG. Except for 0xa6, each
     * case reports a code equal to its event byte read as unsigned decimal: 0x5b gives 91, 0xb1
     * gives 177, 0xb3 gives 179 and 0xe1 gives 225.
     */
    private static class NetSetEventHandler extends ProtocolCallback {
        @Override
        public void dispatch(int event, int arg1, int arg2, Object object) {
            SenterLog.debug(TAG, "Speed~~~~~~~~~~~~~~");
            // The cast keeps the low 8 bits, so an event of 0x1a6 also matches 0xa6.
            switch ((byte) (event)) {
                case (byte) 0xa6://网络配置结果
                    // The read state is reset before the null check, so this happens even when no
                    // request has set a callback.
                    BluetoothChannel.resetReadState();
                    if (callback == null) break;
                    // arg1 == 1 reports 114 with no message. Any other value reports 115 with a
                    // message chosen by arg1: for example 0x12 gives "网络不通", and values not listed
                    // give "网络配置失败".
                    if (arg1 == 1) {
                        callback.reportState(114, null);
                    } else {
                        if (arg1 == 0x13) {
                            callback.reportState(115, "参数配置有误");
                        } else if (arg1 == 0x11) {
                            callback.reportState(115, "用户名密码错误");
                        } else if (arg1 == 0x12) {
                            callback.reportState(115, "网络不通");
                        } else if (arg1 == 0x10) {
                            callback.reportState(115, "pppoe用户名不正确");
                        } else if (arg1 == 0x13) {
                            callback.reportState(115, "未解析出配置参数");
                        } else if (arg1 == 0x14) {
                            callback.reportState(115, "系统IO错误");
                        } else if (arg1 == 0x15) {
                            callback.reportState(115, "pppoe登入被限制，请稍后再试");
                        } else if (arg1 == 0x16) {
                            callback.reportState(115, "pppoe服务端无响应");
                        } else if (arg1 == 0x17) {
                            callback.reportState(115, "ap身份认证错误");
                        } else {
                            callback.reportState(115, "网络配置失败");
                        }
                    }
                    break;
                case (byte) 0x5b://wifi
                    // Passes the payload text on as the message, then resets the read state.
                    callback.reportState(91, (String) object);
                    BluetoothChannel.resetReadState();
                    SenterLog.error(TAG, "收到的已连接到的wifi的相关信息 :-------->" + object);
                    break;
                case (byte)0xb1://wifi
                    // Scan results can span several events. Only the event with arg1 == 1 resets
                    // the read state, and every event, including that last one, is reported with
                    // code 177.
                    if (arg1 == 1) {//结束线程
                        BluetoothChannel.resetReadState();
                        SenterLog.error(TAG, "收到的wifi线程停止");
                    }
                    callback.reportState(177, (String) object);
                    SenterLog.error(TAG, "收到的wifi :-------->" + object);
                    break;
                case (byte) 0xb3://wifi
                    BluetoothChannel.resetReadState();
                    SenterLog.error(TAG, "收到AP的状态为" + arg1);
                    // arg1 == 0x01 maps to ApConnected; any other value, including 0, maps to
                    // ApDisConnected.
                    String status = "";
                    if (arg1 == 0x01) {
                        status = "ApConnected";
                    } else {
                        status = "ApDisConnected";
                    }
                    callback.reportState(179, status);
                    break;
                case (byte) 0xe1:
                    // Reports 225 without resetting the read state.
                    callback.reportState(225, "模块超时未响应");
                    break;
                default:
                    break;
            }
        }
    }
}
