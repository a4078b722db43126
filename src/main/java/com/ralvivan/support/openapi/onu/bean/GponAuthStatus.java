package com.ralvivan.support.openapi.onu.bean;

/**
 * <p>GPON注册认证状态</p>
 */
public final class GponAuthStatus extends XPonAuthCommon {

    /**
     * ONU状态机O1..O8
     */
    public enum RegStatus {
        REG_INIT, REG_STANDBY, REG_SN, REG_RANGING, REG_OPERATION, REG_POPUP, REG_EMERGENCY_STOP, REG_INVALID_STATE
    }

    private String ponId;

    private RegStatus regStatus;

    public String getPonId() {
        return ponId;
    }

    public void setPonId(String ponId) {
        this.ponId = ponId;
    }

    public RegStatus getRegStatus() {
        return regStatus;
    }

    public void setRegStatus(RegStatus regStatus) {
        this.regStatus = regStatus;
    }
}
