package com.ralvivan.support.openapi;

/**
 * Types of the module's network-layer tests (ping, traceroute, route, ifconfig), as
 * app.net.diag.NetworkLayerManager sends and reports them.
 */
public class GigaMNetworkLayerTestApi {

    /**
     * overtime is read as whole seconds (Integer.parseInt).
     */
    public static class NetworkLayerTestParamBean {
        public String ipAddr;
        public String pingTime;
        public String pingPackageLen;
        public String routeparam;
        public String ifconfigparam;
        public String overtime;
    }

    public static abstract class NetLayerTestResultCallBack {
        public abstract void pingResultRve(int state, String result);

        public abstract void tracertResultRve(int state, String result);

        public abstract void routeResultRve(int state, String result);

        public abstract void ifconfigResultRve(int state, String result);

        public abstract void stateReport(int type, String info);
    }
}
