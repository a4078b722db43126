package com.ralvivan.support.openapi.onu.bean;

/**
 * <p>LOID认证状态</p>
 */
public final class LoidAuthStatus {

    public enum AuthStatus {
        SUCCESS, FAIL, FAIL_AUTH_INIT, FAIL_AUTH_LOID_NOT_EXIST, FAIL_AUTH_PASSWORD_ERROR,
        FAIL_AUTH_LOID_CONFLICT, FAIL_AUTH_REGISTER_COMPLETE
    }

    private AuthStatus authStatus;

    public AuthStatus getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(AuthStatus authStatus) {
        this.authStatus = authStatus;
    }
}
