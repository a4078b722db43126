/*
 * Device identity fields passed to IConfigure.setItmsAuthInfo and read back by getItmsAuthInfo,
 * stored in tb_itmsInfo.
 */
package com.ralvivan.support.openapi.onu.bean;

import app.device.support.onu.bean.OnuBean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * <p>ITMS认证信息</p>
 */
@DatabaseTable(tableName = "tb_itmsInfo")
public final class ItmsAuthInfo extends OnuBean {

    /**
     * All five public strings are non-null columns that start null, and no constructor fills them,
     * so each must be set before saving.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String manufacturerOUI;

    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String serialNumber;

    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String modelName;

    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String hardwareVersion;

    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String softwareVersion;


    /**
     * Prints all five fields in declaration order.
     */
    @Override
    public String toString() {
        return "ItmsAuthInfo{" +
                "manufacturerOUI='" + manufacturerOUI + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", modelName='" + modelName + '\'' +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", softwareVersion='" + softwareVersion + '\'' +
                '}';
    }
}
