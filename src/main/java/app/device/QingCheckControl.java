/*
 * Contract for QingCheck: power on with a result callback, start the check and power off, each
 * returning a boolean.
 */
package app.device;

import com.ralvivan.support.openapi.QingCheckApi;

public interface QingCheckControl extends Initializer {

	/**
	 * 清查上电
	 */
	public boolean powerOnQingCheck(QingCheckApi.QingCheckResultCallback callback);

	/**
	 * 清查断电
	 */
	public boolean powerOffQingCheck();

	/**
	 * 开始清查
	 */
	public boolean startQingCheck();
}
