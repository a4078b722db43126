package com.ralvivan.support.openapi;

/**
 * Types of the module's packet capture (app.net.diag.TcpDumpManager).
 */
public class GigaMTcpDumpApi {

    public enum DumpType {
        monitor
    }

    public static abstract class TcpDumpCallBack {
        public abstract void resultRve(int type, int code, String info);
    }
}
