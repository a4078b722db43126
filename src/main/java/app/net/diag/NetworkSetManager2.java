/*
 * Sends network-setup commands to a remote module over BluetoothChannel and relays the module's
 * answers to a UI callback. Opening and closing the AP are synchronous: each waits up to 1 s for a
 * reply and checks one status byte. AP scans, network configuration and AP-state queries are only
 * sent from here. Their replies come back later as frames that TcpTransport hands to
 * NotifyForwarder, which passes them to link, and are answered in ResponseHandler.dispatch. That
 * dispatch reports through the static callback, so a request method must have stored a callback
 * before its reply arrives.
 */
package app.net.diag;

import com.ralvivan.speedtestsdk.bean.netconfig.ApConnectBean;
import com.ralvivan.speedtestsdk.bean.netconfig.DhcpNetConfig;
import com.ralvivan.speedtestsdk.bean.netconfig.PppoeConfig;
import com.ralvivan.speedtestsdk.bean.netconfig.StaticIpConfig;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import app.bluetooth.BluetoothChannel;
import app.comm.FrameListener;
import app.comm.impl.TcpTransport;
import com.ralvivan.support.util.SenterLog;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;
import module.speedtest.ModuleFactory;
import net.renvatec.command.CommandOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过蓝牙指令完成网络配置、远程AP扫描和连接状态查询.
 */
public class NetworkSetManager2 implements NetSettingControl {
    /**
     * Used for the AP-scan and network-config sends; the AP-state query uses 2 s and
     * openAp/closeAp use 1 s.
     */
    private static final int timeout = 40*1000;// 毫秒

    private static String tag = "SuperModuleNetworkSetManager";
    private ProtocolListener link = null;
    /**
     * Static and shared by every instance and by the static ResponseHandler. Each request
     * overwrites it, so a reply is reported to whichever callback the most recent request stored.
     */
    private static SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback;

    public NetworkSetManager2(ProtocolListener link) {
        init();
        this.link = link;
        // Replies that link decodes are delivered to ResponseHandler.dispatch, which maps command
        // bytes to UI report codes.
        link.setCallback(new ResponseHandler());
    }

    @Override
    public void init() {
        // NotifyForwarder is an inner class, so the listener registered here keeps this instance
        // and reads its link field each time a frame arrives.
        TcpTransport.setListener(new NotifyForwarder());
    }

    @Override
    public boolean openAp() throws InterruptedException {
        boolean flag = false;
        byte[] openAp = CommandOrder.OpenAp.build();
        try {
            byte[] backMessage = null;
            // The reply's 8-byte header puts the command id at index 7, so index 9 is the second
            // payload byte. An IOException leaves the result false, while InterruptedException
            // propagates to the caller.
            backMessage = BluetoothChannel.sendAndWaitReply(openAp,
                    1 * 1000);
            // 0x10 is the success value for opening; closeAp expects 0x20 at the same index.
            if (backMessage[9] == 0x10) {
                flag = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return flag;
    }

    @Override
    public void scanRemoteAp(SuperModuleNetSetOpenApi.NetResultInfoUiCallback cb) {
        callback = cb;
        // The non-empty {0x00} replaces the constant's default payload {0x01}, giving a 13-byte
        // frame with command id 0xB1 at index 7, which the debug line logs.
        byte[] scanAP =  CommandOrder.ScanRemoteAp.buildWithPayload(new byte[]{0x00});
        try {
            // Nothing is returned here: each scan result arrives as a 0xB1 frame and is reported
            // with code 177.
            BluetoothChannel.sendCommand(scanAP,
                    timeout);
            SenterLog.debug(tag,"当前命令字--->"+ scanAP[7]);
        }catch (IOException e) {
            e.printStackTrace();
        }catch (TimeoutException e) {
            e.printStackTrace();
            // 225 is the same code ResponseHandler reports for module frame 0xE1. Resetting the
            // read state lets the channel accept new frames after the abandoned scan.
            callback.reportState(225, "通讯超时");
            BluetoothChannel.resetReadState();
        }
    }

    @Override
    public boolean applyNetConfig(SuperModuleNetSetOpenApi.BaseNetconfigurate netSetPara,
            SuperModuleNetSetOpenApi.NetResultInfoUiCallback cb) {
        callback = cb;
        JSONObject obj = new JSONObject();
        boolean orderSucflag = false;
        try {
            if (netSetPara instanceof DhcpNetConfig) {//DHCP
                // The mode is stored as the text "0xC2", not as a number; each branch writes the
                // field names the module reads for that mode.
                obj.put("networkMode", "0xC2");
                orderSucflag = true;
            } else if (netSetPara instanceof PppoeConfig) {//PPPOE
                obj.put("networkMode", "0xC3");
                obj.put("pppoeName", ((PppoeConfig) netSetPara).user);
                obj.put("pppoePassword", ((PppoeConfig) netSetPara).password);
                orderSucflag = true;
            } else if (netSetPara instanceof StaticIpConfig) {//STATIC
                obj.put("networkMode", "0xC1");
                obj.put("staticIp", ((StaticIpConfig) netSetPara).ip);
                obj.put("staticMask", ((StaticIpConfig) netSetPara).mask);
                obj.put("staticGateway", ((StaticIpConfig) netSetPara).gateway);
                obj.put("staticDns", ((StaticIpConfig) netSetPara).dns);
                orderSucflag = true;
            } else if (netSetPara instanceof ApConnectBean) {//无线连接设置
                // The return value is true only for DHCP, PPPoE and static IP. An AP connection
                // still sends its frame but returns false, and an unrecognised type sends the
                // empty object {}.
                orderSucflag = false;
                obj.put("networkMode", "0xC4");
                obj.put("apEssid",((ApConnectBean) netSetPara).getEssid());
                obj.put("apPassword", ((ApConnectBean) netSetPara).getPassword());
                obj.put("apSecurityPolicy",((ApConnectBean) netSetPara).getSecurityPolicy());
                obj.put("apFrequency", ((ApConnectBean) netSetPara).getFrequency());
                obj.put("apMac", ((ApConnectBean) netSetPara).getMac());
                obj.put("apChannel",((ApConnectBean) netSetPara).getChannel());
            } else {//不放入需要配置的网络
                orderSucflag = false;
            }
            // For these two process kinds the settings are nested under "param". For example,
            // {"networkMode":"0xC2"} is sent as {"param":{"networkMode":"0xC2"}}.
            if (ModuleFactory.currentProcess == SuperModuleConst.ProcessEnum.Banan113BTProgress ||
                    ModuleFactory.currentProcess == SuperModuleConst.ProcessEnum.Banan113BTONUProgress) {
                JSONObject object = new JSONObject();
                object.put("param",obj);
                obj = object;
            }
        } catch (JSONException e1) {
            // After a JSONException, whatever fields were already put are still sent below.
            e1.printStackTrace();
        }
        try {
            // build(String) turns the JSON text into the payload of a 0xA6 frame. The outcome
            // comes back as a 0xA6 frame: 114 on success, or 115 with a message.
            BluetoothChannel.sendCommand(CommandOrder.SetNetworkParamOrder.build(obj.toString()), timeout);

        }catch (IOException e) {
            e.printStackTrace();
        }catch (TimeoutException e) {
            e.printStackTrace();
            // The same timeout code as the scan is reported, but the read state is not reset here.
            callback.reportState(225, "通讯超时");
        }

        return orderSucflag;
    }

    @Override
    public void getRemoteApConnectState(SuperModuleNetSetOpenApi.NetResultInfoUiCallback cb) {
        callback = cb;
        // GetRemoteApConnectState already defaults to payload {0x00}, so the frame matches
        // build(). The answer arrives as 0xB3 and is reported as 179.
        byte[] ApConnectState =  CommandOrder.GetRemoteApConnectState.buildWithPayload(new byte[]{0x00});
        try {
            BluetoothChannel.sendCommand(ApConnectState,
                    2*1000);
            SenterLog.debug(tag,"当前命令字--->"+ ApConnectState[7]);
        }catch (IOException e) {
            e.printStackTrace();
        }catch (TimeoutException e) {
            e.printStackTrace();
            callback.reportState(225, "通讯超时");
            BluetoothChannel.resetReadState();
        }
    }

    @Override
    public void getRemoteApConnectDetail(SuperModuleNetSetOpenApi.NetResultInfoUiCallback cb) {
    }

    @Override
    public void close5G() {
        try {
            // The frame is only written: no reply is awaited or handled here. Close5G has an empty
            // default payload, so the frame is just 12 bytes of header and tail.
            BluetoothChannel.write(CommandOrder.Close5G.build());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean closeAp() throws InterruptedException {
        boolean flag = false;
        byte[] closeAP = CommandOrder.CloseAp.build();
        try {
            byte[] backMessage = null;
            backMessage = BluetoothChannel.sendAndWaitReply(closeAP,
                    1 * 1000);
            // 0x20 at the second payload byte means the AP was closed; any other value, or an
            // IOException, returns false.
            if (backMessage[9] == 0x20) {
                flag = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Static nested class, so it can only reach the static callback and tag, never an instance's
     * link.
     */
    private static class ResponseHandler extends ProtocolCallback {

        @SuppressWarnings("incomplete-switch")
        @Override
        public void dispatch(int command, int result, int length, Object obj) {
            SenterLog.verbose(tag, "Speed~~~~~~~~~~~~~~");
            // Narrowing to byte makes a sign-extended int and a plain 0..255 value of the same
            // command both match the byte cases.
            switch ((byte) command) {
                case (byte)0xB1 :
                    callback.reportState( 177, (String) obj );
                    // Each 0xB1 frame carries scan data in obj and is reported with 177. Result 1
                    // ends the scan and resets the read state so other replies can be read.
                    if (result == 1) {
                        BluetoothChannel.resetReadState();
                        SenterLog.info(tag,"收到的wifi线程停止");
                    }
                    SenterLog.info(tag,"收到的wifi :-------->" + obj);
                    break;
                case (byte)0xA6:
                    // Only this case checks for a missing callback; without one, the read state is
                    // also left untouched.
                    if (callback != null) {
                        if (result == 0x01) {
                            callback.reportState( 114, null );
                        } else {
                            String tips = "网络配置失败";
                            // Result codes are mapped to user messages, and codes not listed keep
                            // the generic failure text. For example, result 0x12 is reported as
                            // 115 with "网络不通".
                            if (result == 0x11){
                                tips = "用户名密码错误";
                            }else if (result == 0x12){
                                tips = "网络不通";
                            }else if (result == 0x10){
                                tips = "pppoe用户名不正确";
                            }else if (result == 0x13){
                                tips = "参数配置有误";
                            }else if (result == 0x13){
                                tips = "未解析出配置参数";
                            }else if (result == 0x14){
                                tips = "系统IO错误";
                            }else if (result == 0x15){
                                tips = "pppoe登入被限制，请稍后再试";
                            }else if (result == 0x16){
                                tips = "pppoe服务端无响应";
                            }else if (result == 0x17){
                                tips = "ap身份认证错误";
                            }
                            callback.reportState(115, tips);
                        }
                        BluetoothChannel.resetReadState();
                    }
                    break;
                case (byte)0xB3:
                    BluetoothChannel.resetReadState();
                    SenterLog.info(tag,"收到AP的状态为" + result);
                    String apstate = "ApConnected";
                    // Only result 1 counts as connected; any other value reports "ApDisConnected".
                    if (result != 1) {
                        apstate = "ApDisConnected";
                    }
                    callback.reportState( 179, apstate );
                    break;
                case (byte)0xE1:
                    // The module's own timeout frame uses the same code 225 as a local send
                    // timeout.
                    callback.reportState(225,"模块超时未响应");
                    break;
            }
        }

    }

    /**
     * Passes every frame the transport reports to link unchanged, so the protocol object given to
     * the constructor does all decoding.
     */
    public class NotifyForwarder implements FrameListener {
        @Override
        public void onNotify(int type, int length, int wrong, Object obj) {
            link.onNotify(type, length, wrong, obj);
        }
    }
}
