/*
 * Contract for an optical power test: start it with a wavelength and result callback, stop it, and
 * set a mode string.
 */
package app.device;

import com.ralvivan.support.openapi.PonTestOpenApi;

public interface PonTestControl extends Initializer {
	/**
	 * 开始光功率测试
	 * 
	 * @param callback
	 * @return
	 */
	public boolean startPonTest(PonTestOpenApi.OpticalParamWaveLength waveLength, PonTestOpenApi.OpticalPowerResultCallback callback);

	/**
	 * 停止光功率
	 */
	public boolean stopPonTest();

	/**
	 * 设置模式
	 */
	void setMode(String mode);

}
