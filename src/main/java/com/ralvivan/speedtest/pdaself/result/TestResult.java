/*
 * Plain holder of display text for one test: the names identifying operator, region, device and
 * hardware, a region code, and the speed and status strings.
 */
package com.ralvivan.speedtest.pdaself.result;

public class TestResult {
    public String operatorName;
    public String regionName;
    public String deviceTypeName;
    public  String hardwareName;
    public String regionCode;
    // 当前速率、下行文字、上行文字、状态/错误信息、弹窗信息
    public String speedText;
    public String downloadText;
    public String summary;
    public String message;
    public String detail;
}
