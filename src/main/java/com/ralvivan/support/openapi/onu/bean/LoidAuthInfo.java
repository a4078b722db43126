/*
 * Holds a LOID and its password, used by IConfigure for LOID auth, prepareRegisterConfig and
 * register, and persisted in tb_loidInfo.
 */
package com.ralvivan.support.openapi.onu.bean;

import app.device.support.onu.bean.OnuBean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * <p>LOID认证信息</p>
 */
@DatabaseTable(tableName = "tb_loidInfo")
public final class LoidAuthInfo extends OnuBean {

    /**
     * Unlike the GPON bean, both columns are nullable, so a row can be stored with either value
     * missing.
     */
    @DatabaseField(dataType = DataType.STRING)
    private String loid;

    @DatabaseField(dataType = DataType.STRING)
    private String password;

    public LoidAuthInfo() {
    }

    public LoidAuthInfo(String loid, String password) {
        this.loid = loid;
        this.password = password;
    }

    public String getLoid() {
        return loid;
    }

    public String getPassword() {
        return password;
    }

    public void setLoid(String loid) {
        this.loid = loid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Prints the password as stored, so the output contains the credential.
     */
    @Override
    public String toString() {
        return "LoidAuthInfo{" +
                "loid='" + loid + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}
