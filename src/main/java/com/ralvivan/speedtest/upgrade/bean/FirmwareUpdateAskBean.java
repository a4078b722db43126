package com.ralvivan.speedtest.upgrade.bean;

/**
 * 查询模块固件升级的请求参数
 */
public class FirmwareUpdateAskBean {
    public String meid;
    public String method;
    public String region113_type;
    public String software_marker;
    public String ver;
    public String sover;
    public String sysver;
    public String ISSUCCESS;
}
