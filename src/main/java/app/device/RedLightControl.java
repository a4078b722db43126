package app.device;

/**
 * Switches the red light. Each call returns whether the command went out.
 */
public interface RedLightControl extends Initializer {
	/**
	 * 开启红光
	 * 
	 * @return
	 * @throws InterruptedException
	 */
	public boolean turnRedLightOn() throws InterruptedException;

	/**
	 * 关闭红光
	 * 
	 * @return
	 * @throws InterruptedException
	 */
	public boolean turnRedLightOff() throws InterruptedException;
}
