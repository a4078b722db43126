package com.ralvivan.support.util;

import app.transport.Connection;

/**
 * Helpers for the links that several helpers share.
 */
public final class ChannelUtils {

    private ChannelUtils() {
    }

    /**
     * The link to use for a channel held across calls. A Bluetooth session that was closed keeps
     * its address and opens a new socket on openStream, so the same object serves again.
     */
    public static Connection refresh(Connection channel) {
        return channel;
    }
}
