/*
 * Static facade over the DialTestManager singleton for network configuration. startConfig passes a
 * NetConfig and its StatusCallback to startDial, queryStatus runs a task built from default
 * DialTaskParams and returns its int result, and getState returns the result of stopBoce.
 * NetConfig is a Gson-mapped bean whose fields carry serialized keys equal to their Java names.
 */
package app.device.api;

import app.module.DialTestManager;
import com.google.gson.annotations.SerializedName;

public class NetConfigApi {
    /**
     * Level codes grouped by high nibble: 0x1_ for the low and mid levels, 0x2_ for the high pair,
     * and zero for none.
     */
    public static final int NET_LEVEL_NONE = 0;
    public static final int NET_LEVEL_LOW = 0x10;
    public static final int NET_LEVEL_MID = 0x11;
    public static final int NET_LEVEL_MID_ALT = 0x12;
    public static final int NET_LEVEL_HIGH = 0x20;
    public static final int NET_LEVEL_HIGH_ALT = 0x21;

    public static class NetConfig {

        /**
         * The public no-argument constructor lets Gson build the bean; a key absent from the JSON
         * leaves its field at the Java default, null for strings and zero for netType.
         */
        public NetConfig() {

        }

        @SerializedName("taskId")
        public String taskId;       //任务id
        @SerializedName("account")
        public String account;      //宽带账号
        @SerializedName("pppoePassword")
        public String pppoePassword;      //宽带密码
        @SerializedName("apChannel")
        public String apChannel;
        @SerializedName("apPassword")
        public String apPassword;    //ssid密码
        @SerializedName("apSsid")
        public String apSsid;
        @SerializedName("netType")
        public int netType;
        @SerializedName("apFrequency")
        public String apFrequency;
        @SerializedName("apMac")
        public String apMac;
        @SerializedName("apSecurityPolicy")
        public String apSecurityPolicy;

    }

    public static abstract class StatusCallback {
        public abstract void onResult(int status, String resp);
    }

    public static void startConfig(NetConfig netConfig, StatusCallback callback) {
        DialTestManager.getInstance().startDial(netConfig, callback);
    }

    /**
     * Each call builds a new DialTaskParams with its own defaults, so nothing from the NetConfig
     * given to startConfig is passed along here.
     */
    public static int queryStatus(){
        return DialTestManager.getInstance().runTask(new DialTestManager.DialTaskParams());
    }

    /**
     * Sends the BoCe stop order and returns the state the module replies.
     */
    public static int getState(){
        return DialTestManager.getInstance().stopBoce();
    }

    public static void reset() {

    }
}
