package app.device.api;

import app.module.DialTestManager;
import b.c.b.z.c_2;

/**
 * Static facade over the DialTestManager singleton; this class keeps no state of its own.
 */
public class NetConfigApi {
    public static final int NET_LEVEL_NONE = 0;
    public static final int NET_LEVEL_LOW = 0x10;
    public static final int NET_LEVEL_MID = 0x11;
    public static final int NET_LEVEL_MID_ALT = 0x12;
    public static final int NET_LEVEL_HIGH = 0x20;
    public static final int NET_LEVEL_HIGH_ALT = 0x21;

    public static class NetConfig {

        public NetConfig() {

        }

        @c_2("taskId")
        public String taskId;       //任务id
        @c_2("account")
        public String account;      //宽带账号
        @c_2("pppoePassword")
        public String pppoePassword;      //宽带密码
        @c_2("apChannel")
        public String apChannel;
        @c_2("apPassword")
        public String apPassword;    //ssid密码
        @c_2("apSsid")
        public String apSsid;
        @c_2("netType")
        public int netType;
        @c_2("apFrequency")
        public String apFrequency;
        @c_2("apMac")
        public String apMac;
        @c_2("apSecurityPolicy")
        public String apSecurityPolicy;

    }

    public static abstract class StatusCallback {
        public abstract void onResult(int status, String resp);
    }

    /**
     * The callback is handed on to startDial unchanged, so results arrive however DialTestManager
     * delivers them.
     */
    public static void startConfig(NetConfig netConfig, StatusCallback callback) {
        DialTestManager.getInstance().startDial(netConfig, callback);
    }

    /**
     * Each call builds a fresh default DialTaskParams, so none of the caller's NetConfig reaches
     * runTask.
     */
    public static int queryStatus(){
        return DialTestManager.getInstance().runTask(new DialTestManager.DialTaskParams());
    }

    /**
     * Only reads the dial state; nothing is started or changed.
     */
    public static int getState(){
        return DialTestManager.getInstance().getDialState();
    }

    public static void reset() {

    }
}
