package app.device;

/**
 * Both calls return success as a boolean and may block.
 */
public interface LookForControl extends Initializer {
	/**
	 * 打开放大光源
	 * 
	 * @return
	 * @throws InterruptedException
	 */
	public boolean turnLookForOn() throws InterruptedException;

	/**
	 * 关闭放大光源
	 * 
	 * @return
	 * @throws InterruptedException
	 */
	public boolean turnLookForOff() throws InterruptedException;
}
