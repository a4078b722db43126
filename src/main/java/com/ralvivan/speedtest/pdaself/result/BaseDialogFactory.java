/*
 * Gson fills this from JSON, where the key "rows" gives a list of entries naming an operator,
 * region, device type and hardware set under the keys in their annotations.
 */
package com.ralvivan.speedtest.pdaself.result;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class BaseDialogFactory {
    @SerializedName("rows")
    public List<Row> rows;
    /**
     * Has no annotation, so Gson matches it by the field name total, and it is package-private.
     */
    int total;

    public BaseDialogFactory() {
    }

    public  class Row{
        @SerializedName("operator_name")
        public String operatorName;
        @SerializedName("regionNo")
        public int regionNo;
        @SerializedName("region_name")
        public String regionName;
        @SerializedName("deviceType_name")
        public String deviceTypeName;
        @SerializedName("hardwarecomSet_name")
        public String hardwareName;
    }



}
