package com.ralvivan.support.openapi;

import app.device.system.SystemOper;

/**
 * 用以控制红光的对象
 */
public final class StRedLight {
    /**
     * Created eagerly. powerOff calls redLightOff and powerOn calls redLightOn on the SystemOper instance.
     */
    private static final StRedLight SINGLTON = new StRedLight();

    private StRedLight() {
    }

    public static final StRedLight getInstance() {
        return SINGLTON;
    }

    /**
     * 灭灯
     */
    public void powerOff() {
        SystemOper.getInstance().redLightOff();
    }

    /**
     * 亮灯
     */
    public void powerOn() {
        SystemOper.getInstance().redLightOn();
    }
}
