/*
 * Holds the GPON serial number and password for IConfigure's GPON auth calls, persisted in
 * tb_gponAuthInfo.
 */
package com.ralvivan.support.openapi.onu.bean;

import app.device.support.onu.bean.OnuBean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * <p>GPON认证信息</p>
 */
@DatabaseTable(tableName = "tb_gponAuthInfo")
public final class GponAuthInfo extends OnuBean {

    /**
     * The serial number is a non-null column, while the password below may be null.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String sn;

    @DatabaseField(dataType = DataType.STRING)
    private String password;

    public GponAuthInfo() {
        super();
    }

    public GponAuthInfo(String sn, String password) {
        super();
        this.sn = sn;
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getSn() {
        return sn;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * Prints the password as stored, so the output contains the credential.
     */
    @Override
    public String toString() {
        return "GponAuthInfo{" +
                "sn='" + sn + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}
