package app.device;

public interface LaserControl extends Initializer {
	/**
	 * 关闭激光（下电）
	 * 
	 * @return
	 * @throws InterruptedException
	 */
	public boolean powerOff() throws InterruptedException;

	/**
	 * 打开激光
	 * 
	 * @return
	 * @throws InterruptedException
	 */
	public boolean start() throws InterruptedException;

	/**
	 * 发送扫码触发指令，不等待回复
	 */
	void trigger();

	/**
	 * 读取返回数据
	 * 
	 * @return
	 * @throws InterruptedException
	 */
	public String readResponse() throws InterruptedException;

	/**
	 * Powers the laser on and then keeps reading bar codes. Like the other calls, it may block and
	 * be interrupted.
	 */
	boolean startContinuousRead() throws InterruptedException;
}
