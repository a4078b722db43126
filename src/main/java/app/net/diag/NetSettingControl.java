/*
 * Declares the networking service. Opening and closing the AP return a success flag and can be
 * interrupted. Scanning remote APs and querying their connect state or detail report only through
 * a NetResultInfoUiCallback. applyNetConfig both returns a flag and takes such a callback.
 */
package app.net.diag;

import app.device.Initializer;

import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

/**
 * 业务层：联网业务。
 */
public interface NetSettingControl extends Initializer {

	public boolean openAp() throws InterruptedException;

	public void scanRemoteAp(SuperModuleNetSetOpenApi.NetResultInfoUiCallback argNetResultInfoUiCallback);

	public boolean applyNetConfig(SuperModuleNetSetOpenApi.BaseNetconfigurate argBaseNetconfigurate, SuperModuleNetSetOpenApi.NetResultInfoUiCallback argNetResultInfoUiCallback);

	public void getRemoteApConnectState(SuperModuleNetSetOpenApi.NetResultInfoUiCallback argNetResultInfoUiCallback);

	public void getRemoteApConnectDetail(SuperModuleNetSetOpenApi.NetResultInfoUiCallback argNetResultInfoUiCallback);

	public void close5G();

	/**
	 * Like openAp, this may block and be interrupted.
	 */
	public boolean closeAp() throws InterruptedException;
}
