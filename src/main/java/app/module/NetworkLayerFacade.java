package app.module;

import app.bluetooth.BluetoothChannel;
import app.net.diag.NetworkLayerTestControl;

import com.ralvivan.support.openapi.GigaMNetworkLayerTestApi;

public class NetworkLayerFacade extends ModuleClientBase {

	public static NetworkLayerTestControl networkLayerClient;

	/**
	 * Must run first, because every test method uses networkLayerClient without a null check.
	 */
	public static void init() {

		networkLayerClient = ModuleClientBase.clientFactory.getNetworkLayerTestControl();
		networkLayerClient.init();
	}

	/**
	 * The run methods map to one client test each: runLayerTest is DNS, runLayerProbe ping,
	 * runLayerVerify HTTP and runLayerCheck traceroute.
	 */
	public static void runLayerTest(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean bean,
									GigaMNetworkLayerTestApi.NetLayerTestResultCallBack callBack) {
		networkLayerClient.dnsTest(bean, callBack);
	}

	public static void runLayerProbe(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean bean,
									 GigaMNetworkLayerTestApi.NetLayerTestResultCallBack callBack) {
		networkLayerClient.pingTest(bean, callBack);
	}

	public static void runLayerVerify(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean bean,
									  GigaMNetworkLayerTestApi.NetLayerTestResultCallBack callBack) {
		networkLayerClient.httpTest(bean, callBack);
	}

	public static void runLayerCheck(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean bean,
									 GigaMNetworkLayerTestApi.NetLayerTestResultCallBack callBack) {
		networkLayerClient.tracerouteTest(bean, callBack);
	}

	public static void stopTest() {

		networkLayerClient.startLayerTest();
	}

	public static void reset() {

		networkLayerClient.stopLayerTest();
	}

	/**
	 * Only resets Bluetooth read state; the layer-test client is left as is.
	 */
	public static void release() {
		BluetoothChannel.resetReadState();
	}
}
