package com.ralvivan.support.util;

/**
 * Points a fixed address that the code names at another host, e.g. a stand-in on this machine: the system property
 * "addr.ADDRESS" replaces the address, "addr.ADDRESS:PORT" the port (-Daddr.192.168.2.1=127.0.0.1).
 */
public final class Endpoints {
    private Endpoints() {
    }

    public static String host(String address) {
        return System.getProperty("addr." + address, address);
    }

    public static int port(String address, int port) {
        return Integer.getInteger("addr." + address + ":" + port, port);
    }
}
