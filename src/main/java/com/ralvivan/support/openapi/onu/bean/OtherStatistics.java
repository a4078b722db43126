package com.ralvivan.support.openapi.onu.bean;

/**
 * <p>光模块温度、电压、偏置电流</p>
 */
public final class OtherStatistics {

    private String temperature;

    private String voltage;

    private String bias;

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getVoltage() {
        return voltage;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public String getBias() {
        return bias;
    }

    public void setBias(String bias) {
        this.bias = bias;
    }
}
