package com.ralvivan.support.openapi;

import app.device.system.SystemOper;

/**
 * ONU电源控制
 */
public final class StOnuUtil {

	
	/**
	 * 默认ONU电源开
	 * */
	public static void PowerOn(){
		// The capitalized names forward to the lower-case methods and behave the same.
		powerOn();
	}
	
	/**
	 * 默认ONU电源关
	 * */
	public static void PowerOff(){
		powerOff();
	}
	
	/**
	 * ONU电源开
	 */
	public static void powerOn() {
		enable(true);
	}

	/**
	 * ONU电源关
	 */
	public static void powerOff() {
		enable(false);
	}

	/**
	 * true applies the ONU3Pin mode through onuPowerOnWith, and false passes the same mode to
	 * setPinMode. Nothing happens when no instance is available.
	 */
	private static void enable(boolean enable) {

		SystemOper oper = SystemOper.getInstance();
		if (null == oper)
			return;

		if (enable) {
			oper.onuPowerOnWith((SystemOper.OnuPinMode.ONU3Pin));
		} else {
			oper.setPinMode((SystemOper.OnuPinMode.ONU3Pin));
		}
	}
}
