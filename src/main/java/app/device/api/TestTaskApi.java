/*
 * Describes a speed-test task and starts it: startTask hands a Gson-mapped TaskConfig and a
 * TaskCallback to the startSpeedTest method of the SuperModuleController singleton. Results come
 * back through onData with a code and a TaskResult holding one string, and failures through
 * onError with a code and a message.
 */
package app.device.api;

import app.module.SuperModuleController;
import com.google.gson.annotations.SerializedName;

public class TestTaskApi {

    /**
     * Each field is bound to the JSON key of the same name; the int fields stay zero and the
     * strings null when their key is missing.
     */
    public static class TaskConfig {
        @SerializedName("serialNumber")
        public String serialNumber; //流水号
        @SerializedName("workNo")
        public String workNo; //工单号
        @SerializedName("account")
        public String account;      //宽带账号
        @SerializedName("password")
        public String password;      //宽带密码
        @SerializedName("serverUrl")
        public String serverUrl;    //服务器地址
        @SerializedName("initiationTime")
        public String initiationTime;   //任务创建时间
        @SerializedName("city")
        public String city; //地市
        @SerializedName("downLoadBand")
        public int downLoadBand;    //下载带宽
        @SerializedName("upLoadBand")
        public int upLoadBand;      //上传带宽
        @SerializedName("testTime")
        public int testTime;        //测试时长
        @SerializedName("threadNumber")
        public int threadNumber;    //线程数
        @SerializedName("netType")
        public int netType; //网络类型
    }

    public static class TaskResult {
        public String data;
    }

    public static abstract class TaskCallback {
        public abstract void onData(int code, TaskResult result);
        public abstract void onError(int code, String error);
    }

    public static void startTask(TaskConfig taskConfig, TaskCallback taskCallback) {
        SuperModuleController.getInstance().startSpeedTest(taskConfig, taskCallback);
    }
}
