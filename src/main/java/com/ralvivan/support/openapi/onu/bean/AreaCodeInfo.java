/*
 * Persisted pair of region code and carrier, stored by ORMLite in tb_areaCodeInfo with defaults
 * Common and CTCC. IConfigure.prepareRegisterConfig takes it together with GPON or LOID
 * credentials.
 */
package com.ralvivan.support.openapi.onu.bean;

import app.device.support.onu.bean.OnuBean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * <p>区域码信息</p>
 */
@DatabaseTable(tableName = "tb_areaCodeInfo")
public final class AreaCodeInfo extends OnuBean {

    public enum Operator {CTCC, CUCC, CMCC}

    /**
     * Each constant carries a four-digit code that toString returns, while name() gives the
     * constant name: HeBei.toString() is "1300" but HeBei.name() is "HeBei".
     */
    public enum AreaCode {
        None("0000"), Common("9999"), YunNan("5300"), HeBei("1300"), JiLin("2200"), SiChuan("5100"), HuNan("4300");
        /**
         * The constructor overwrites this initializer, so each constant ends up with its own code.
         */
        private String areaCode = "0000";

        AreaCode(String code) {
            this.areaCode = code;
        }

        @Override
        public String toString() {
            return areaCode;
        }
    }

    /**
     * ENUM_STRING stores the constant name, such as Common, not the code string that toString
     * returns.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
    private AreaCode areaCode = AreaCode.Common;

    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
    private Operator operator = Operator.CTCC;    //默认电信

    public AreaCode getAreaCode() {
        return areaCode;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setAreaCode(AreaCode areaCode) {
        this.areaCode = areaCode;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    /**
     * Calls name() on both fields, so a null passed to either setter makes this throw
     * NullPointerException.
     */
    @Override
    public String toString() {
        return "AreaCodeInfo{" +
                "areaCode=" + areaCode.name() +
                ", operator=" + operator.name() +
                '}';
    }
}
