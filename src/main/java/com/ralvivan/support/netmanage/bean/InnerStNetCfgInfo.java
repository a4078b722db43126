package com.ralvivan.support.netmanage.bean;

/**
 * eth0's static settings as the vendor network service takes and reports them.
 */
public class InnerStNetCfgInfo {
    private final String IP;
    private final String Netmask;
    private final String Gateway;
    private final String DNS1;
    private final String DNS2;

    public InnerStNetCfgInfo(String ip, String netmask, String gateway, String dns1, String dns2) {
        this.IP = ip;
        this.Netmask = netmask;
        this.Gateway = gateway;
        this.DNS1 = dns1;
        this.DNS2 = dns2;
    }

    public String getIP() {
        return IP;
    }

    public String getNetmask() {
        return Netmask;
    }

    public String getGateway() {
        return Gateway;
    }

    public String getDNS1() {
        return DNS1;
    }

    public String getDNS2() {
        return DNS2;
    }
}
