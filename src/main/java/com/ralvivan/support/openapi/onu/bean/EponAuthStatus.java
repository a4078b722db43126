package com.ralvivan.support.openapi.onu.bean;

/**
 * <p>EPON注册认证状态</p>
 */
public final class EponAuthStatus extends XPonAuthCommon {
}
