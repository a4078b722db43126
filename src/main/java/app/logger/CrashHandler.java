/*
 * Installs a process-wide handler for uncaught exceptions. It shows a toast, logs the app version
 * and the Build fields, logs the exception message and stack, then kills the process. init must
 * run first: it stores the Context used for the toast and the package lookup, and it saves the
 * previous default handler. getInstance returns the single eagerly created instance.
 */
package app.logger;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";

    //使用Context来获取信息
    private Context context;
    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;
    //CrashHandler实例
    private static CrashHandler INSTANCE = new CrashHandler();
    //用于存储设备信息
    private Map<String, String> deviceInfo = new HashMap<>();

    private CrashHandler() {
    }

    //获取CrashHandler实例 ,单例模式
    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 处理未捕获的异常信息
     *
     * @param ex 抛出的异常
     * @return 返回 true 则表示处理了该异常信息，否则返回 false。
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }

        //使用Toast显示异常信息
        new Thread() {
            @Override
            public void run() {
                // The toast runs on a new thread that prepares its own Looper, since Toast needs
                // one; Looper.loop keeps that thread alive until the process dies.
                Looper.prepare();
                Toast.makeText(context, "很抱歉,程序出现异常,即将退出.", Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
        //收集设备信息
        collectDeviceInfo(context);

        //打印异常信息
        String message = "";
        message += ex.getMessage() + "\r\n";
        // Stack frames are appended after the message line, back to back with no separator between
        // frames.
        for (int i = 0; i < ex.getStackTrace().length; i++) {
            // 输出异常栈信息（包含类名、方法名、源文件、行数）
            message += ex.getStackTrace()[i].toString();
        }
        Logger.logInfo(TAG, message);
        return true;
    }

    //收集设备信息
    private void collectDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logInfo(TAG, ":an error occured when collect package info\n" + e);
        }
        String message = "";
        // Each Build field is read reflectively with a null receiver. A field that is null or
        // unreadable throws, is logged, and the loop moves on to the next field.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                message = message + field.getName() + ":" + field.get(null).toString() + "\r\n";
            } catch (Exception e) {
                Logger.logInfo(TAG, ":an error occured when collect crash info\n" + e);
            }
        }
        Logger.logObject(TAG, message);

    }

    public void init(Context context) {
        this.context = context;
        //获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, so the saved default handler
        // runs only in that case. Every other case sleeps 3000 ms, which gives the toast thread
        // time to show, then kills the process and exits with status 1.
        if (!handleException(ex) && defaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            ex.printStackTrace();
            //否则杀现在应用自己
            SystemClock.sleep(3000);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }

    }
}
