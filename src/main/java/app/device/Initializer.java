/*
 * Common one-method setup contract that every device controller here implements.
 */
package app.device;

public interface Initializer {
	/**
	 * 初始化
	 */
	public abstract void init();
}
