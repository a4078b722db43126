/*
 * Holds the settings for joining a wireless access point (name, password, security policy,
 * frequency, MAC and channel), all as strings. Gson's SerializedName maps each field to an
 * "ap"-prefixed JSON key, so renaming a Java field leaves the serialized form unchanged. Because
 * it extends SpeedTestOpenApi.Netconfigurate, it can be passed wherever that type is accepted.
 */
package com.ralvivan.speedtestsdk.bean.netconfig;

import com.google.gson.annotations.SerializedName;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

/**
 * 配置Ap
 */

public class ApConnectBean extends SpeedTestOpenApi.Netconfigurate {


    /**
     * The annotation string, not the field name, is the JSON key, so editing it changes the format
     * any reader of this object must expect.
     */
    @SerializedName("apEssid")
    private String essid;

    @SerializedName("apPassword")
    private String password;

    @SerializedName("apSecurityPolicy")
    private String securityPolicy;


    @SerializedName("apFrequency")
    private String frequency;

    @SerializedName("apMac")
    private String mac;

    @SerializedName("apChannel")
    private String channel;


    /**
     * Stores all six values as given with no checks, so null or empty strings are kept and
     * serialized as they are.
     */
    public ApConnectBean(String essid, String password, String securityPolicy, String frequency, String mac, String channel) {
        this.essid = essid;
        this.password = password;
        this.securityPolicy = securityPolicy;
        this.frequency = frequency;
        this.mac = mac;
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getEssid() {
        return essid;
    }

    public void setEssid(String essid) {
        this.essid = essid;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSecurityPolicy() {
        return securityPolicy;
    }

    public void setSecurityPolicy(String securityPolicy) {
        this.securityPolicy = securityPolicy;
    }

    @Override
    public String toString() {
        // Labels mirror the JSON keys rather than the field names, and a null field prints as the
        // text null inside the quotes.
        return "ApConnectBean{" +
                "apEssid='" + essid + '\'' +
                ", apPassword='" + password + '\'' +
                ", apSecurityPolicy='" + securityPolicy + '\'' +
                ", apFrequency='" + frequency + '\'' +
                ", apMac='" + mac + '\'' +
                ", apChannel='" + channel + '\'' +
                '}';
    }
}
