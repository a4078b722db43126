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

    /** A URL's origin (scheme://host[:port]) is replaced by the property "addr.ORIGIN", e.g. -Daddr.http://203.0.113.24:4401=http://127.0.0.1:8080. */
    public static String url(String url) {
        int slash = url.indexOf('/', url.indexOf("//") + 2);
        String origin = slash < 0 ? url : url.substring(0, slash);
        return System.getProperty("addr." + origin, origin) + url.substring(origin.length());
    }
}
