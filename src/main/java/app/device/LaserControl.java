package app.device;

public interface LaserControl extends Initializer {
	/**
	 * 检查机器是否准备好
	 * 
	 * @return
	 * @throws InterruptedException
	 */
	public boolean isReady() throws InterruptedException;

	/**
	 * 打开激光
	 * 
	 * @return
	 * @throws InterruptedException
	 */
	public boolean start() throws InterruptedException;

	/**
	 * 关闭激光
	 */
	void stop();

	/**
	 * 读取返回数据
	 * 
	 * @return
	 * @throws InterruptedException
	 */
	public String readResponse() throws InterruptedException;

	/**
	 * Reports whether the laser is running. Like the other calls, it may block and be interrupted.
	 */
	boolean isRunning() throws InterruptedException;
}
