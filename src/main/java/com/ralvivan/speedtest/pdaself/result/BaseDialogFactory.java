package com.ralvivan.speedtest.pdaself.result;

import b.c.b.z.c_2;
import java.util.List;

public class BaseDialogFactory {
    @c_2("rows")
    public List<Row> rows;
    /**
     * Package-private and unannotated, unlike rows.
     */
    int total;

    public BaseDialogFactory() {
    }

    /**
     * Non-static inner class, so creating a Row needs an enclosing BaseDialogFactory instance.
     */
    public  class Row{
        @c_2("operator_name")
        public String operatorName;
        @c_2("regionNo")
        public int regionNo;
        @c_2("region_name")
        public String regionName;
        @c_2("deviceType_name")
        public String deviceTypeName;
        @c_2("hardwarecomSet_name")
        public String hardwareName;
    }



}
