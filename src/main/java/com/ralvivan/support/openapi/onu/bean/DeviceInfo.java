/*
 * Describes the ONU as returned by IConfigure.getDeviceInfo, mapped by ORMLite to tb_deviceInfo.
 */
package com.ralvivan.support.openapi.onu.bean;

import app.device.support.onu.bean.OnuBean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvivan.support.openapi.onu.OnuConst;

/**
 * <p>设备信息</p>
 */
@DatabaseTable(tableName = "tb_deviceInfo")
public final class DeviceInfo extends OnuBean {

    /**
     * ponType and hardwareVersion carry no DatabaseField annotation, so ORMLite does not store
     * them and a loaded row keeps these defaults.
     */
    public OnuConst.PonType ponType = OnuConst.PonType.GPON;

    public String hardwareVersion = "V2.0";

    /**
     * The three stored strings start null but are declared non-null columns, so each must be
     * assigned before the bean is saved.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String extendVersion;

    /**
     * The carrier is held here as free text, unlike the Operator enum in AreaCodeInfo.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String operator;

    @Deprecated
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String areaCode;

    public DeviceInfo() {
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "ponType=" + ponType +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", extendVersion='" + extendVersion + '\'' +
                ", operator='" + operator + '\'' +
                ", areaCode='" + areaCode + '\'' +
                '}';
    }
}
