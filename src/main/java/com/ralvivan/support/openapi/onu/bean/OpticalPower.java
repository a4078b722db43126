package com.ralvivan.support.openapi.onu.bean;

/**
 * <p>光功率（dBm，无光时为"NA"）</p>
 */
public final class OpticalPower {

    private String rxPower;

    private String txPower;

    public String getRxPower() {
        return rxPower;
    }

    public void setRxPower(String rxPower) {
        this.rxPower = rxPower;
    }

    public String getTxPower() {
        return txPower;
    }

    public void setTxPower(String txPower) {
        this.txPower = txPower;
    }
}
