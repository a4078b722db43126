/*
 * Collects download and upload speed figures and byte counts, which Gson serializes under the
 * annotated keys. reset() puts the fields back to their start values so the same object can be
 * reused. There are two text forms: describe() prints the raw numbers, while toString() passes
 * each number through toMbps first.
 */
package com.ralvivan.speedtest.pdaself.result;

import com.google.gson.annotations.SerializedName;

public class SpeedResult {
    /**
     * Values for method, which records which direction a run measured.
     */
    public static final int DOWNLOAD =0;
    public static final int UPLOAD =1;
    @SerializedName("upOrDownMethod")
    public int method = 0 ;
//    下载速度
    @SerializedName("downAvgSpeed")
    public int downAvgSpeed = 0;
    @SerializedName("downMaxSpeed")
    public int downMaxSpeed = Integer.MIN_VALUE;
    @SerializedName("currentSpeed")
    public int currentSpeed = 0;
//    上传速度
    @SerializedName("upAvgSpeed")
    public int upAvgSpeed = 0;
    @SerializedName("upMaxSpeed")
    public int upMaxSpeed = Integer.MIN_VALUE;
//    下载速度
    @SerializedName("downMinSpeed")
    public int downMinSpeed = Integer.MAX_VALUE;
    @SerializedName("upMinSpeed")
    public int upMinSpeed = Integer.MAX_VALUE;

    @SerializedName("downLoadByte")
    public long downLoadByte = 0;
    @SerializedName("upLoadByte")
    public long upLoadByte = 0;

    @SerializedName("errorStatistics")
    public ErrorStatistics errorStatistics;

    public SpeedResult() {
    }
    /**
     * Treats B as bytes: it multiplies by 8 to get bits, then divides by 1024 twice with
     * truncating integer division, so 1310720 becomes 10485760, then 10240, then 10.
     */
    private static long toMbps(long B){
        return B*8/1024/1024;
    }

    /**
     * Sets every field back to its declared start value except errorStatistics, which keeps
     * whatever it held.
     */
    public void reset() {
        method = 0 ;
        currentSpeed = 0;
        this.downAvgSpeed = 0;
        this.downMinSpeed = Integer.MAX_VALUE;
        this.downMaxSpeed = Integer.MIN_VALUE;
        this.downLoadByte = 0;

        this.upAvgSpeed = 0;
        this.upMinSpeed = Integer.MAX_VALUE;
        this.upMaxSpeed = Integer.MIN_VALUE;
        this.upLoadByte = 0;
    }

    public String describe() {
        return "SpeedResult{" +
                "upOrDownMethod=" + method +
                ", downAvgSpeed=" + downAvgSpeed +
                ", downMaxSpeed=" + downMaxSpeed +
                ", currentSpeed=" + currentSpeed +
                ", upAvgSpeed=" + upAvgSpeed +
                ", upMaxSpeed=" + upMaxSpeed +
                ", downMinSpeed=" + downMinSpeed +
                ", upMinSpeed=" + upMinSpeed +
                ", downLoadByte=" + downLoadByte +
                ", upLoadByte=" + upLoadByte +
                ", errorStatistics=" + errorStatistics +
                '}';
    }

    @Override
    public String toString() {
        // Runs byte counts through toMbps as well as speeds. An untouched min field prints as
        // 16383 and an untouched max as -16384, and small speeds round down to 0.
        return "SpeedResult{" +
                "currentSpeed=" + toMbps(currentSpeed) +
                ", downAvgSpeed=" + toMbps(downAvgSpeed) +
                ", downMaxSpeed=" + toMbps(downMaxSpeed) +
                ", downMinSpeed=" + toMbps(downMinSpeed) +
                ", downLoadByte=" + toMbps(downLoadByte) +
                ", upAvgSpeed=" + toMbps(upAvgSpeed) +
                ", upMaxSpeed=" + toMbps(upMaxSpeed) +
                ", upMinSpeed=" + toMbps(upMinSpeed) +
                ", upLoadByte=" + toMbps(upLoadByte) +
                ", upOrDownMethod=" + method +
                '}';
    }

    /**
     * Error details attached to a result, all kept as plain strings.
     */
    public class ErrorStatistics {
            public String type;
            public String device;
            public String region;
            public String operator;
            public String code;
            public String message;
    }
}
