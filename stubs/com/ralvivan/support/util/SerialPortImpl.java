package com.ralvivan.support.util;

/**
 * Stand-in for the line-setting types of the handheld's native serial-port library. No caller
 * names a value: they pass null, the port's defaults.
 */
public final class SerialPortImpl {

    public static final class TermiosHelper {

        public enum CSize { }

        public enum Parity { }

        public enum StopBits { }
    }
}
