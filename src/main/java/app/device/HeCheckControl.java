package app.device;

import com.ralvivan.support.openapi.HeCheckApi;

/**
 * 用于HE测试
 */
public interface HeCheckControl extends Initializer {

	/**
	 * 核查上电
	 * 
	 * @param callback
	 * @return
	 */
	public boolean powerOnHeCheck(HeCheckApi.HeCheckResultCallback callback);

	/*
	 * 开始核查
	 */
	public boolean startHeCheck();

	/**
	 * 核查断电
	 */
	public boolean powerOffHeCheck();

}
