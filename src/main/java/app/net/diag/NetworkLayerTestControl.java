/*
 * Declares the network-layer diagnostics: ping, traceroute, DNS and HTTP tests. Each test takes a
 * NetworkLayerTestParamBean and returns nothing, so results arrive only through the
 * NetLayerTestResultCallBack passed with it. Only ping and traceroute have matching stop calls; no
 * stop is declared for DNS or HTTP tests.
 */
package app.net.diag;

import app.device.Initializer;

import com.ralvivan.support.openapi.GigaMNetworkLayerTestApi;

/**
 * 业务层：集中于网络层功能的测试，如ping，dns等。
 */
public interface NetworkLayerTestControl extends Initializer {

	/**
	 * Takes no handle, so it cannot name which traceroute run to stop.
	 */
	public void stopTraceroute();

	/**
	 * stopPing and stopTraceroute have no parameters; each individual test below takes its
	 * own parameter bean.
	 */
	public void stopPing();

	public void pingTest(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean argNetworkLayerTestParamBean, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack argNetLayerTestResultCallBack);

	public void tracerouteTest(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean argNetworkLayerTestParamBean, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack argNetLayerTestResultCallBack);

	public void dnsTest(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean argNetworkLayerTestParamBean, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack argNetLayerTestResultCallBack);

	public void httpTest(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean argNetworkLayerTestParamBean, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack argNetLayerTestResultCallBack);
}
