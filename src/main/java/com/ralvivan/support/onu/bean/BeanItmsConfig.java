/*
 * Holds eight string settings with no defaults, so each starts as null: an ACS URL with its user
 * and password, a separate request user and password, a name, and the tr069OUI and tr069Sn values.
 * Every field is public and also has a plain getter and setter. Reading or writing a field
 * directly has the same effect as calling its accessor, and nothing is checked on the way in.
 */
package com.ralvivan.support.onu.bean;

public class BeanItmsConfig {
    public String acsUrl;
    public String acsUser;
    public String acsPwd;
    public String requestUser;
    public String requestPwd;
    public String name;
    public String tr069OUI;
    public String tr069Sn;

    public String getAcsUrl() {
        return acsUrl;
    }

    public void setAcsUrl(String acsUrl) {
        this.acsUrl = acsUrl;
    }

    public String getAcsUser() {
        return acsUser;
    }

    public void setAcsUser(String acsUser) {
        this.acsUser = acsUser;
    }

    public String getAcsPwd() {
        return acsPwd;
    }

    public void setAcsPwd(String acsPwd) {
        this.acsPwd = acsPwd;
    }

    public String getRequestUser() {
        return requestUser;
    }

    public void setRequestUser(String requestUser) {
        this.requestUser = requestUser;
    }

    public String getRequestPwd() {
        return requestPwd;
    }

    public void setRequestPwd(String requestPwd) {
        this.requestPwd = requestPwd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTr069OUI() {
        return tr069OUI;
    }

    public void setTr069OUI(String tr069OUI) {
        this.tr069OUI = tr069OUI;
    }

    public String getTr069Sn() {
        return tr069Sn;
    }

    public void setTr069Sn(String tr069Sn) {
        this.tr069Sn = tr069Sn;
    }
}
