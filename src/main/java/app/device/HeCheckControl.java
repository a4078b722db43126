package app.device;

import com.ralvivan.support.openapi.HeCheckApi;

/**
 * 用于HE测试
 */
public interface HeCheckControl extends Initializer {

	/**
	 * 开始HE测试
	 * 
	 * @param callback
	 * @return
	 */
	public boolean startHeCheck(HeCheckApi.HeCheckResultCallback callback);

	/*
	 * 是否处理完毕
	 */
	public boolean isHeCheckDone();

	/**
	 * 是否再测试HE状态
	 */
	public boolean isHeCheckRunning();

}
