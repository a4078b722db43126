/*
 * Drives ping, route, ifconfig and tracert diagnostics on a module reached over BluetoothChannel.
 * Each test method checks its arguments, stores the caller's callback in the static
 * resultCallback, serializes the parameters to JSON and sends a frame built by CommandOrder; for
 * ping and HTTP, in the Banan113 process, the parameters are nested under "param". init() must run
 * first: it registers LayerNotifyForwarder with the channel and creates the NetTestProtocol that
 * the forwarder hands every frame to. That protocol is built with LayerEventHandler, whose
 * dispatch routes results by event byte to resultCallback and then resets or pauses channel
 * reading. The stop methods only write a frame.
 */
package app.net.diag;

import net.renvatec.command.CommandOrder;
import app.comm.FrameListener;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;
import app.speedtest.protocol.seed.NetTestProtocol;
import app.bluetooth.BluetoothChannel;

import com.ralvivan.support.openapi.GigaMNetworkLayerTestApi;
import com.ralvivan.support.openapi.SuperModuleConst;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络层测试
 */
public class NetworkLayerManager implements NetworkLayerTestControl {

    public static final String TAG = "SuperNetworkLayerManager";

    /**
     * Set by init(). LayerNotifyForwarder dereferences it for every incoming frame, so frames must
     * not arrive before init() has run.
     */
    private ProtocolListener link = null;

    /**
     * Static, so every instance and the static LayerEventHandler share one callback. Each test
     * call overwrites it, so results for an earlier test still in progress go to the latest
     * caller's callback.
     */
    public static GigaMNetworkLayerTestApi.NetLayerTestResultCallBack resultCallback;


    @Override
    public void init() {
        // Registers the forwarder, which passes each incoming frame to link.
        BluetoothChannel.setNotifyListener(new LayerNotifyForwarder());
        link = new NetTestProtocol(new LayerEventHandler());
    }

    @Override
    public void stopTraceroute() {
        // Writes the stop frame without waiting for any reply.
        byte[] sendByte = CommandOrder.StopTracert.build();
        try {
            BluetoothChannel.write(sendByte);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopPing() {
        byte[] sendByte = CommandOrder.StopPing.build();
        try {
            BluetoothChannel.write(sendByte);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pingTest(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean networkLayerTestParamBean, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack netLayerTestResultCallBack) {
        // Null for either argument throws before the stored callback is changed.
        if (networkLayerTestParamBean == null || netLayerTestResultCallBack == null) {
            throw new IllegalArgumentException();
        }
        resultCallback = netLayerTestResultCallBack;
        JSONObject jsonConfig = new JSONObject();
        try {
            jsonConfig = new JSONObject();
            jsonConfig.put("pingAddress", networkLayerTestParamBean.ipAddr);
            jsonConfig.put("pingTime", networkLayerTestParamBean.pingTime);
            jsonConfig.put("pingByte", networkLayerTestParamBean.pingPackageLen);
            // Banan113 蓝牙流程需将参数包在 param 中
            if (SuperModuleConst.currentProcess == SuperModuleConst.ProcessEnum.Banan113BTProgress) {
                // For example, {pingAddress, pingTime, pingByte} becomes {"param": {pingAddress,
                // pingTime, pingByte}}. Other processes send the object flat.
                JSONObject param = jsonConfig;
                jsonConfig = new JSONObject();
                jsonConfig.put("param", param);
            }
        } catch (JSONException e) {
        }
        byte[] sendByte = CommandOrder.PingOrde.build(jsonConfig.toString());
        try {
            BluetoothChannel.write(sendByte);
            // After writing, calls readWithTimeout with a 10000 ms limit. Ping results reach
            // resultCallback.pingResultRve through LayerEventHandler's 0xd1 case.
            BluetoothChannel.readWithTimeout(10000);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void tracerouteTest(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean networkLayerTestParamBean, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack netLayerTestResultCallBack) {
        if (networkLayerTestParamBean == null || netLayerTestResultCallBack == null) {
            throw new IllegalArgumentException();
        }
        resultCallback = netLayerTestResultCallBack;
        JSONObject jsonConfig = new JSONObject();
        try {
            // Only routeparam is sent, and the Banan113 "param" nesting is not applied here.
            jsonConfig.put("routeparam", networkLayerTestParamBean.routeparam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] sendByte = CommandOrder.Route.build(jsonConfig.toString());
        try {
            // sendCommand gets 5000 ms. On timeout or I/O failure the exception is only printed,
            // so this method reports nothing to the callback.
            BluetoothChannel.sendCommand(sendByte, 5000);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dnsTest(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean networkLayerTestParamBean, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack netLayerTestResultCallBack) {
        if (networkLayerTestParamBean == null || netLayerTestResultCallBack == null) {
            throw new IllegalArgumentException();
        }
        resultCallback = netLayerTestResultCallBack;
        JSONObject jsonConfig = new JSONObject();
        try {
            // Route results come back on event 0xd3 and are passed to ifconfigResultRve.
            jsonConfig.put("ifconfigparam", networkLayerTestParamBean.ifconfigparam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] sendByte = CommandOrder.Ifconfig.build(jsonConfig.toString());
        try {
            BluetoothChannel.sendCommand(sendByte, 7000);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
        }
    }

    @Override
    public void httpTest(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean networkLayerTestParamBean, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack netLayerTestResultCallBack) {
        if (networkLayerTestParamBean == null || netLayerTestResultCallBack == null) {
            throw new IllegalArgumentException();
        }
        resultCallback = netLayerTestResultCallBack;
        JSONObject jsonConfig = new JSONObject();
        jsonConfig = new JSONObject();
        try {
            // Sends ipaddr and overtime, nested under "param" in the Banan113 process in the same
            // way as pingTest.
            jsonConfig.put("ipaddr", networkLayerTestParamBean.ipAddr);
            jsonConfig.put("overtime", networkLayerTestParamBean.overtime);
            // Banan113 蓝牙流程需将参数包在 param 中
            if (SuperModuleConst.currentProcess == SuperModuleConst.ProcessEnum.Banan113BTProgress) {
                JSONObject param = jsonConfig;
                jsonConfig = new JSONObject();
                jsonConfig.put("param", param);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] sendByte = CommandOrder.Tracert.build(jsonConfig.toString());
        try {
            // The limit is 255 × overtime seconds: overtime "2" gives 255 * 2 * 1000 = 510000 ms.
            // overtime must parse as an integer, or a NumberFormatException escapes after the JSON
            // is built. Values above 8421 overflow int and give a negative limit.
            BluetoothChannel.sendCommand(sendByte, 255 * Integer.parseInt(networkLayerTestParamBean.overtime) * 1000);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class, so it can reach this instance's link. It forwards channel, code, length and
     * data unchanged.
     */
    public class LayerNotifyForwarder implements FrameListener {

        @Override
        public void onNotify(int ch, int code, int len, Object data) {
            link.onNotify(ch, code, len, data);
        }
    }

    /**
     * Static, so it can only use the static resultCallback, and dispatch needs a test method to
     * have set it first.
     */
    public static class LayerEventHandler extends ProtocolCallback {
        @Override
        public void dispatch(int event, int arg1, int arg2, Object object) {
            // Only the low 8 bits of event are compared, so an event of 0x1d1 also matches 0xd1.
            // Cases that return skip resetReadState at the end; cases that break run it.
            switch ((byte) (event)) {
                case (byte) 0xd1:
                    // For ping events, arg1 == 1 pauses channel reading instead of resetting it,
                    // and every ping event returns before resetReadState.
                    resultCallback.pingResultRve(arg1, (String) object);
                    if (arg1 == 1) {
                        BluetoothChannel.pauseReading();
                    }
                    return;
                case (byte) 0xd5:
                    // Traceroute events reset the read state only when arg1 == 1; any other value
                    // returns early.
                    resultCallback.tracertResultRve(arg1, (String) object);
                    if (arg1 == 1) {
                        break;
                    }
                    return;
                case (byte) 0xd4:
                    // Route and ifconfig results always go on to resetReadState below.
                    resultCallback.routeResultRve(arg1, (String) object);
                    break;
                case (byte) 0xd3:
                    resultCallback.ifconfigResultRve(arg1, (String) object);
                    break;
                case (byte) 0xe1:
                    // Reports 225, the unsigned decimal value of 0xe1, and leaves the read state
                    // untouched.
                    resultCallback.stateReport(225, "测试结束");
                    return;
                default:
                    // Unknown events are ignored and the channel is left unchanged.
                    return;
            }
            BluetoothChannel.resetReadState();
        }
    }

}
