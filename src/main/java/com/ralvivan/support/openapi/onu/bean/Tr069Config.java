/*
 * Holds the TR-069 settings passed to IConfigure.setItmsConfig and returned by getItmsConfig: the
 * ACS user and password, plus the connection request URL, user and password. ORMLite stores it in
 * tb_itmsConfig, and all five columns are declared non-null. The no-argument constructor leaves
 * every field null, so the setters must fill all five before a save, while the five-argument
 * constructor fills them in one step.
 */
package com.ralvivan.support.openapi.onu.bean;

import app.device.support.onu.bean.OnuBean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * <p>ITMS用户或者发起端的配置信息</p>
 */
@DatabaseTable(tableName = "tb_itmsConfig")
public final class Tr069Config extends OnuBean {

    public Tr069Config() {

    }

    /**
     * Parameter order is url, acsUser, acsPassword, requestUser, requestPassword, which differs
     * from the field order; swapped strings still compile, so check the order at each call.
     */
    public Tr069Config(String url, String acsUser, String acsPassword, String requestUser, String requestPassword) {
        this.url = url;
        this.acsUser = acsUser;
        this.acsPassword = acsPassword;
        this.requestUser = requestUser;
        this.requestPassword = requestPassword;
    }

    /**
     * Acs User
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String acsUser;

    /**
     * Acs Password
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String acsPassword;

    /**
     * Connection Request Url
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String url;

    /**
     * Connection Request User
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String requestUser;

    /**
     * Connection Request Password
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String requestPassword;

    public String getAcsPassword() {
        return acsPassword;
    }

    public String getAcsUser() {
        return acsUser;
    }

    public String getRequestPassword() {
        return requestPassword;
    }

    public String getRequestUser() {
        return requestUser;
    }

    public String getUrl() {
        return url;
    }

    public void setAcsPassword(String acsPassword) {
        this.acsPassword = acsPassword;
    }

    public void setAcsUser(String acsUser) {
        this.acsUser = acsUser;
    }

    public void setRequestPassword(String requestPassword) {
        this.requestPassword = requestPassword;
    }

    public void setRequestUser(String requestUser) {
        this.requestUser = requestUser;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
