package com.ralvivan.support.openapi.onu.bean;

/**
 * <p>无线终端（DHCP租约）</p>
 */
public final class WirelessDevice {

    public String ip;

    public String mac;

    /**
     * 租约到期时间，毫秒
     */
    public long expire;
}
