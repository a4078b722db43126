/*
 * Immutable record of how the transfer for one URL ended, holding an end-state value and an error
 * code, with a text form meant for logs.
 */
package com.ralvivan.speedtest.pdaself.result;

/**
 * 记录下线程信息
 */

public final class SpeedReport {
    @org.jetbrains.annotations.NotNull
    public final String url;
    public final int endState;
    public final int errCode;

    public SpeedReport(@org.jetbrains.annotations.NotNull String url, int endState, int errCode) {
        this.url = url;
        this.endState = endState;
        this.errCode = errCode;
    }

    @Override
    public String toString() {
        // Prints endState as upper-case hex with an 0x prefix, so 255 shows as 0xFF, while errCode
        // stays decimal.
        return "\nThreadErrorReport{" +
                "endState=0x" + Integer.toHexString(endState).toUpperCase() +
                ", url='" + url + '\'' +
                ", errCode=" + errCode +
                '}';
    }
}
