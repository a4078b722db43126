package app.device;

/**
 * Reports module presence and enabled state. Both queries may block.
 */
public interface PowerControl extends Initializer {

	/**
	 * 是否在位
	 * 
	 * @return
	 */
	boolean isPresent() throws InterruptedException;

	/**
	 * 使能
	 */
	boolean isEnabled() throws InterruptedException;

}
