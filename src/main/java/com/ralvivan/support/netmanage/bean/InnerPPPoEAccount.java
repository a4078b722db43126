package com.ralvivan.support.netmanage.bean;

/**
 * A PPPoE account as the vendor network service takes it.
 */
public class InnerPPPoEAccount {
    private final String user;
    private final String pwd;

    public InnerPPPoEAccount(String user, String pwd) {
        this.user = user;
        this.pwd = pwd;
    }
}
