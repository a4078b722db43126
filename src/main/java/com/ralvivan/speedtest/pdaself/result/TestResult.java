package com.ralvivan.speedtest.pdaself.result;

/**
 * Plain mutable holder; every field stays null until a caller assigns it.
 */
public class TestResult {
    public String operatorName;
    public String regionName;
    public String deviceTypeName;
    public  String hardwareName;
    public String regionCode;
}
