package com.ralvivan.speedtest.pdaself;

import java.io.IOException;

import standin.HttpSpeedPeer;

/**
 * The HTTP speed stand-in as the PDA tests start it for a test class: on a free port, with the given addresses
 * pointed at it, and a handheld root of the class's own sandbox.
 */
public final class HttpSpeedPeers {
    private HttpSpeedPeers() {
    }

    /** An address with a scheme is pointed at the peer's origin, a bare HOST:PORT at 127.0.0.1 and the peer's port. */
    public static HttpSpeedPeer start(String... addresses) throws IOException {
        System.clearProperty("device.root"); // a handheld root of this sandbox's own, not one another sandbox serves
        HttpSpeedPeer peer = new HttpSpeedPeer().start(0);
        for (String address : addresses) {
            if (address.contains("://")) {
                System.setProperty("addr." + address, peer.origin());
            } else {
                System.setProperty("addr." + address.substring(0, address.indexOf(':')), "127.0.0.1");
                System.setProperty("addr." + address, "" + peer.port());
            }
        }
        return peer;
    }

    public static void stop(HttpSpeedPeer peer, String... addresses) {
        peer.stop();
        for (String address : addresses) {
            System.clearProperty("addr." + address);
            if (!address.contains("://")) {
                System.clearProperty("addr." + address.substring(0, address.indexOf(':')));
            }
        }
        System.clearProperty("device.root");
    }
}
