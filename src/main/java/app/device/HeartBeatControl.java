package app.device;

/**
 * Switches the periodic Bluetooth heartbeat on or off; setup comes from init.
 */
public interface HeartBeatControl extends Initializer {
	/**
	 * 设置心跳的开关
	 * 
	 * @param enable
	 */
	public void setEnabled(boolean enable);
}
