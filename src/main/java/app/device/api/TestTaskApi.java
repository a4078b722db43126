package app.device.api;

import app.module.SuperModuleController;
import b.c.b.z.c_2;

/**
 * Static facade that starts speed tests through the SuperModuleController singleton.
 */
public class TestTaskApi {

    /**
     * Unset int fields stay 0 and unset strings stay null; nothing here checks or fills them.
     */
    public static class TaskConfig {
        @c_2("serialNumber")
        public String serialNumber; //流水号
        @c_2("workNo")
        public String workNo; //工单号
        @c_2("account")
        public String account;      //宽带账号
        @c_2("password")
        public String password;      //宽带密码
        @c_2("serverUrl")
        public String serverUrl;    //服务器地址
        @c_2("initiationTime")
        public String initiationTime;   //任务创建时间
        @c_2("city")
        public String city; //地市
        @c_2("downLoadBand")
        public int downLoadBand;    //下载带宽
        @c_2("upLoadBand")
        public int upLoadBand;      //上传带宽
        @c_2("testTime")
        public int testTime;        //测试时长
        @c_2("threadNumber")
        public int threadNumber;    //线程数
        @c_2("netType")
        public int netType; //网络类型
    }

    public static class TaskResult {
        public String data;
    }

    /**
     * onData carries a code alongside the result; TaskResult.data is passed as a raw string.
     */
    public static abstract class TaskCallback {
        public abstract void onData(int code, TaskResult result);
        public abstract void onError(int code, String error);
    }

    /**
     * Config and callback go straight to the controller; this method neither checks nor copies
     * them.
     */
    public static void startTask(TaskConfig taskConfig, TaskCallback taskCallback) {
        SuperModuleController.getInstance().startSpeedTest(taskConfig, taskCallback);
    }
}
