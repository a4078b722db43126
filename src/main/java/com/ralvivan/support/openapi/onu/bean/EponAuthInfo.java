package com.ralvivan.support.openapi.onu.bean;

/**
 * <p>EPON认证信息：基础MAC</p>
 */
public final class EponAuthInfo {

    private final String mac;

    public EponAuthInfo(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }
}
