package com.ralvivan.support.openapi.onu.bean;

/**
 * <p>GPON/EPON注册认证的公共状态</p>
 */
public class XPonAuthCommon {

    public enum RegisterAuthState {ONU_REGISTERED_AUTHENTICATED, ONU_REGISTERED_UNAUTHENTICATED, ONU_UNREGISTERED_UNAUTHENTICATED}

    private RegisterAuthState registerAuthState;

    public RegisterAuthState getRegisterAuthState() {
        return registerAuthState;
    }

    public void setRegisterAuthState(RegisterAuthState registerAuthState) {
        this.registerAuthState = registerAuthState;
    }
}
