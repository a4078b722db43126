package com.ralvivan.speedtest.upgrade.bean;

/**
 * 查询APP升级的请求参数
 */
public class ApkUpdateAskBean {
    public String meid;
    public String method;
    public String region113_type;
    public String ver;
    public String software_marker;
}
