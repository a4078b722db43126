package com.ralvivan.support.openapi.onu;

/**
 * <p>ONU常量</p>
 */
public final class OnuConst {

    private OnuConst() {
    }

    /**
     * PON类型
     */
    public enum PonType {GPON, EPON}

    /**
     * 业务仿真模式
     */
    public enum SimulationMode {INTERNET, IPTV, NONE, UNKNOWN}

    /**
     * 初始化结果
     */
    public enum ErrorNO {
        SUCCESS, FAIL, FAIL_ALREADY_IN_USE, FAIL_POWER_ON_ERROR, FAIL_CHANNEL_ERROR,
        FAIL_BOX_BOOT_ERROR1, FAIL_BOX_BOOT_ERROR2, FAIL_BOX_BOOT_ERROR3, FAIL_INTERRUPT,
        FAIL_SET_PON_TYPE, FAIL_RESTORE_CONFIG, FAIL_RECOGNISE_ERROR, FAIL_INIT_TIMEOUT
    }

    /**
     * ONU模块类型
     */
    public enum OnuType {UnKnown, TypeA, TypeB, TypeBBosa, TypeC, TypeCSmart}
}
