/*
 * Switches the line mode through the LineModeSwitch singleton. Each public method fetches the
 * instance, stores it in mIFuncPowerOff and calls one setter: FSM, LAN, ONU, speed test or xDSL.
 * No other work is done.
 */
package com.ralvivan.support.openapi;

import app.linemode.LineModeControl;
import app.linemode.LineModeSwitch;

public class StPowerMnger {

    /**
     * Public and reassigned on every call, so it holds whatever getInstance returned most
     * recently.
     */
    public static LineModeControl mIFuncPowerOff;

    /**
     * fsm模式功放设置
     */
    public static void fsmFuncPowerShutdown() {
        mIFuncPowerOff = LineModeSwitch.getInstance();
        mIFuncPowerOff.setFsm();
    }

    /**
     * netcard模式功放设置
     */
    public static void netcardFuncPowerShutdown() {
        mIFuncPowerOff = LineModeSwitch.getInstance();
        mIFuncPowerOff.setLan();
    }

    /**
     * onu模式功放设置
     */
    public static void onuFuncPowerShutdown() {
        mIFuncPowerOff = LineModeSwitch.getInstance();
        mIFuncPowerOff.setOnu();
    }

    /**
     * speedtest模式功放设置
     */
    public static void speedTestFuncPowerShutdown() {
        mIFuncPowerOff = LineModeSwitch.getInstance();
        mIFuncPowerOff.setSpeed();
    }

    /**
     * xdsl模式功放设置
     */
    public static void xDSLFuncPowerShutdown() {
        mIFuncPowerOff = LineModeSwitch.getInstance();
        mIFuncPowerOff.setXdsl();
    }

}
