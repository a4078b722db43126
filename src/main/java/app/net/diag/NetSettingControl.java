package app.net.diag;

import app.device.Initializer;

import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

/**
 * 业务层：联网业务。
 */
public interface NetSettingControl extends Initializer {

	/**
	 * May block while waiting, so callers must handle InterruptedException.
	 */
	public boolean isNetworkReady() throws InterruptedException;

	public void setResultCallback(SuperModuleNetSetOpenApi.NetResultInfoUiCallback argNetResultInfoUiCallback);

	public boolean applyNetConfig(SuperModuleNetSetOpenApi.BaseNetconfigurate argBaseNetconfigurate, SuperModuleNetSetOpenApi.NetResultInfoUiCallback argNetResultInfoUiCallback);

	public void startDhcp(SuperModuleNetSetOpenApi.NetResultInfoUiCallback argNetResultInfoUiCallback);

	public void startPppoe(SuperModuleNetSetOpenApi.NetResultInfoUiCallback argNetResultInfoUiCallback);

	public void cancelNetSet();

	/**
	 * Like isNetworkReady, this may block and be interrupted.
	 */
	public boolean isNetSetDone() throws InterruptedException;
}
