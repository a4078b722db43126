package app.device;

/**
 * Turns detection on or off. Each call may block until interrupted.
 */
public interface CableControl extends Initializer {
	/**
	 * 开启侦测
	 * 
	 * @return
	 * @throws InterruptedException
	 */
	public boolean turnCableOn() throws InterruptedException;

	/**
	 * 关闭侦测
	 * 
	 * @return
	 * @throws InterruptedException
	 */
	public boolean turnCableOff() throws InterruptedException;
}
