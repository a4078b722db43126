package com.ralvivan.speedtestsdk.bean;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

/**
 * A speed-test report of the module (0x0C "param", or the 0xA8 stop notice): the test state
 * (0 = running, other values end the test) and the result the region formatters parse, kept as
 * JSON text in SpeedTestResult.speedResult.
 */
public class SpeedTestResultBean {

    @SerializedName(value = "testState", alternate = {"teststate"})
    private int testState;

    @SerializedName(value = "result", alternate = {"zjresult", "speedTestResult"})
    private JsonElement result;

    public int getResultCode() {
        return testState;
    }

    /**
     * The result as text: a string value as it is, an object as its JSON, "" when absent.
     */
    public String getResultData() {
        if (result == null || result.isJsonNull()) {
            return "";
        }
        return result.isJsonPrimitive() ? result.getAsString() : result.toString();
    }

    /**
     * The Zhejiang and box handlers pass their reports through here, the seed handlers through
     * adaptResult: both keep the report as it came.
     */
    public SpeedTestResultBean normalize(SpeedTestResultBean bean) {
        return bean;
    }

    public SpeedTestResultBean adaptResult(SpeedTestResultBean bean) {
        return bean;
    }

    public SpeedTestOpenApi.SpeedTestResult toSpeedTestResult(SpeedTestResultBean bean) {
        SpeedTestOpenApi.SpeedTestResult speedTestResult = new SpeedTestOpenApi.SpeedTestResult();
        speedTestResult.speedResult = bean.getResultData();
        return speedTestResult;
    }

    public String getDownloadSpeed() {
        return field("downAvgSpeed");
    }

    public String getUploadSpeed() {
        return field("upAvgSpeed");
    }

    public String getPrimaryText() {
        return getDownloadSpeed();
    }

    public String getSecondaryText() {
        return getUploadSpeed();
    }

    private String field(String name) {
        if (result == null || !result.isJsonObject()) {
            return "";
        }
        JsonElement value = ((JsonObject) result).get(name);
        return value == null ? "" : value.getAsString();
    }

    @Override
    public String toString() {
        return "testState=" + testState + ", result=" + getResultData();
    }
}
