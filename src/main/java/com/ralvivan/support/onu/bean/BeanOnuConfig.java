/*
 * Gathers one ONU's identity and provisioning data: manufacture and type values from aki, version
 * strings, SN and LOID credentials, a MAC, a list of BeanOnuWanInstance entries and a nested
 * BeanItmsConfig. Most fields are public with matching accessors. The WAN list is private and
 * owned by this object, so setWans copies into it rather than replacing it.
 */
package com.ralvivan.support.onu.bean;

import com.ralvivan.aki;

import java.util.ArrayList;

public class BeanOnuConfig {

    /**
     * manufacture starts as aki.b.UNKNOWN and onuType as aki.c.GPON, so neither is null unless a
     * setter passes null.
     */
    public aki.b manufacture = aki.b.UNKNOWN;
    public aki.c onuType = aki.c.GPON;
    public String onuVer;
    public String onuExtVer;

    public String sn;
    public String snPwd;
    public String loid = null;
    public String loidPwd = null;
    public String mac;
    /**
     * This one list instance lives as long as the object; getWans hands out that same instance, so
     * edits made through it change this config directly.
     */
    private ArrayList<BeanOnuWanInstance> wans = new ArrayList<BeanOnuWanInstance>();
    public BeanItmsConfig itmsConfig = new BeanItmsConfig();


    public String getOnuVer() {
        return onuVer;
    }

    public void setOnuVer(String onuVer) {
        this.onuVer = onuVer;
    }

    public String getOnuExtVer() {
        return onuExtVer;
    }

    public void setOnuExtVer(String onuExtVer) {
        this.onuExtVer = onuExtVer;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSnPwd() {
        return snPwd;
    }

    public void setSnPwd(String snPwd) {
        this.snPwd = snPwd;
    }

    public String getLoid() {
        return loid;
    }

    public void setLoid(String loid) {
        this.loid = loid;
    }

    public String getLoidPwd() {
        return loidPwd;
    }

    public void setLoidPwd(String loidPwd) {
        this.loidPwd = loidPwd;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public ArrayList<BeanOnuWanInstance> getWans() {
        return wans;
    }

    public void setWans(ArrayList<BeanOnuWanInstance> wans) {
        // Clearing and then copying means the caller's list is never kept. A null argument throws
        // NullPointerException from addAll after the old entries are already gone. Passing the
        // list returned by getWans empties it.
        this.wans.clear();
        this.wans.addAll(wans);
    }

    public BeanItmsConfig getItmsConfig() {
        return itmsConfig;
    }

    public void setItmsConfig(BeanItmsConfig itmsConfig) {
        this.itmsConfig = itmsConfig;
    }

    public aki.b getManufacture() {
        return manufacture;
    }

    public void setManufacture(aki.b manufacture) {
        this.manufacture = manufacture;
    }

    /**
     * Accessors for onuType, under the names getOnyType and setOnyType.
     */
    public aki.c getOnyType() {
        return onuType;
    }

    public void setOnyType(aki.c onuType) {
        this.onuType = onuType;
    }
}
