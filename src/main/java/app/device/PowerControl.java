package app.device;

/**
 * Switches the red-light pen. Each call returns whether the command went out, and may block.
 */
public interface PowerControl extends Initializer {

	/**
	 * 关闭红光笔
	 * 
	 * @return
	 */
	boolean turnFlashLightOff() throws InterruptedException;

	/**
	 * 开启红光笔
	 */
	boolean turnFlashLightOn() throws InterruptedException;

}
