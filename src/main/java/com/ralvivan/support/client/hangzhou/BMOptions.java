package com.ralvivan.support.client.hangzhou;

/**
 * Options of one BandwidthMeterAPI run: the download URL, the run time in seconds and, in bridge
 * mode, the PPPoE account to dial first (otherwise DHCP).
 */
public class BMOptions {

    private final String url;
    private final int timeout;
    private final boolean bridge;
    private final String user;
    private final String pwd;

    public BMOptions(String url, int timeout, boolean bridge, String user, String pwd) {
        this.url = url;
        this.timeout = timeout;
        this.bridge = bridge;
        this.user = user;
        this.pwd = pwd;
    }

    public String getUrl() {
        return url;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isBridge() {
        return bridge;
    }

    public String getUser() {
        return user;
    }

    public String getPwd() {
        return pwd;
    }
}
