/*
 * Static wrapper around one NetworkLayerTestControl. init creates and initialises it, and the DNS,
 * ping, HTTP and traceroute tests and their stop calls each delegate to it, so init must run
 * first. resetReadState acts on BluetoothChannel instead and does not touch the test client.
 */
package app.module;

import app.bluetooth.BluetoothChannel;
import app.net.diag.NetworkLayerTestControl;

import com.ralvivan.support.openapi.GigaMNetworkLayerTestApi;

public class NetworkLayerFacade extends ModuleClientBase {

	public static NetworkLayerTestControl networkLayerClient;

	public static void init() {

		networkLayerClient = ModuleClientBase.clientFactory.getNetworkLayerTestControl();
		networkLayerClient.init();
	}

	/**
	 * Each test hands the caller's callback straight to the client; results arrive there, not as a
	 * return value.
	 */
	public static void dnsTest(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean bean,
									GigaMNetworkLayerTestApi.NetLayerTestResultCallBack callBack) {
		networkLayerClient.dnsTest(bean, callBack);
	}

	public static void pingTest(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean bean,
									 GigaMNetworkLayerTestApi.NetLayerTestResultCallBack callBack) {
		networkLayerClient.pingTest(bean, callBack);
	}

	public static void httpTest(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean bean,
									  GigaMNetworkLayerTestApi.NetLayerTestResultCallBack callBack) {
		networkLayerClient.httpTest(bean, callBack);
	}

	public static void tracerouteTest(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean bean,
									 GigaMNetworkLayerTestApi.NetLayerTestResultCallBack callBack) {
		networkLayerClient.tracerouteTest(bean, callBack);
	}

	/**
	 * Only ping and traceroute have stop calls here.
	 */
	public static void stopPing() {

		networkLayerClient.stopPing();
	}

	public static void stopTraceroute() {

		networkLayerClient.stopTraceroute();
	}

	public static void resetReadState() {
		BluetoothChannel.resetReadState();
	}
}
