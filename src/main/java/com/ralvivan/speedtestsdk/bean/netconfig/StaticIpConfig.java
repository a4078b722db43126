/*
 * Holds static IPv4 settings in public fields: address, subnet mask, gateway and DNS, plus a host
 * name, a retry count and a retry interval. The four-argument constructor rejects any input that
 * is not a valid IPv4 address. The seven-argument constructor takes any values, including nulls,
 * and stores them unchanged.
 */
package com.ralvivan.speedtestsdk.bean.netconfig;

import app.net.NetworkUtil;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

/**
 * 静态IP 的配置信息
 */

public class StaticIpConfig extends SpeedTestOpenApi.Netconfigurate {

        /**
         * The host name stays empty, and retries and interval keep 5 and 20, unless the
         * seven-argument constructor replaces them.
         */
        public String hostname = "";
        public String ip; //静态IP
        public String mask; //子网掩码
        public String gateway; //网关
        public String  dns; //DNS
        public int retries = 5; //重试次数
        public long interval = 20; //重试间隔

    public StaticIpConfig(String ip, String mask, String gateway, String dns) {

        // Throws IllegalStateException unless all four values pass NetworkUtil.isIpv4Address and
        // none is blank per NetworkUtil.isBlank; hostname stays empty, retries 5, interval 20.
        if (!(NetworkUtil.isIpv4Address(ip) && NetworkUtil.isIpv4Address(mask) && NetworkUtil.isIpv4Address(gateway) && NetworkUtil.isIpv4Address(dns))
                ||
                NetworkUtil.isBlank(ip)||
                NetworkUtil.isBlank(mask)||
                NetworkUtil.isBlank(gateway)||
                NetworkUtil.isBlank(dns)
                ) {
            // The exception carries no message, so a caller cannot tell which of the four values
            // failed.
            throw new IllegalStateException();
        }
        this.ip = ip;
        this.mask = mask;
        this.gateway = gateway;
        this.dns = dns;
    }



    /**
     * Performs neither the IPv4 check nor the blank check, so whatever is passed, null included,
     * is stored as it is.
     */
    public StaticIpConfig(String ip, String mask, String gateway, String dns, String hostname, int retries, long interval) {
        this.ip = ip;
        this.mask = mask;
        this.gateway = gateway;
        this.dns = dns;
        this.hostname = hostname;
        this.retries = retries;
        this.interval = interval;
    }
}
