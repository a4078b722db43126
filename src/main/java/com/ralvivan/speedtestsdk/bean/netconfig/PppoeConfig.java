/*
 * Holds PPPoE dial settings in public fields: user name and password, plus a label, a retry count
 * and a retry interval. The two-argument constructor rejects blank credentials, while the
 * five-argument one stores anything it is given.
 */
package com.ralvivan.speedtestsdk.bean.netconfig;

import app.net.NetworkUtil;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

/**
 * Pppoe 的配置信息
 */

public class PppoeConfig extends SpeedTestOpenApi.Netconfigurate {


    public String label = "";
    public String user; //用户名
    public String password; //密码
    /**
     * The defaults of 5 and 20 apply only through the two-argument constructor, because the
     * five-argument one overwrites both.
     */
    public int retries = 5; //重试次数
    public long interval = 20; //重试间隔


    public PppoeConfig(String user, String password) {
        // Throws an IllegalStateException without a message when either credential counts as blank
        // under NetworkUtil.isBlank.
        if (NetworkUtil.isBlank(user) || NetworkUtil.isBlank(password)) {
            throw new IllegalStateException();
        }
        this.user = user;
        this.password = password;
    }


    /**
     * Skips the blank check, so null or empty credentials are stored as given.
     */
    public PppoeConfig(String user, String password, String label, int retries, long interval) {
        this.user = user;
        this.password = password;
        this.label = label;
        this.retries = retries;
        this.interval = interval;
    }
}
