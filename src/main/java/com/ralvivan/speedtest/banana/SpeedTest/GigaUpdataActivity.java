/*
 * Runs a two-stage upgrade screen. A button click asks the apk update manager to check for a newer
 * speed-test apk. Every result comes back as a message to messageHandler, which appends a line to
 * the on-screen log and then either starts the next step or ends the run. On devices whose speed
 * type is GEQ, the run goes on to a module upgrade driven by ModelUpdateManager: server check,
 * file download, module power-up, file delete and load, permission scripts, repair and reboot.
 * upgradeReady records whether an apk was downloaded, so each ending branch either installs the
 * cached Bigspeedtest.apk or only logs. Module callbacks reach uiCallback off the main thread and
 * are moved back to it with runOnUiThread.
 */
package com.ralvivan.speedtest.banana.SpeedTest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.speedtest.banana.AppRootActivity;
import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.banana.SpeedTest.a.AlertDialogUtil;
import com.ralvivan.speedtest.banana.SpeedTest.a.WaitDialog;
import com.ralvivan.speedtest.banana.SpeedTest.dialog.PopSetDialog;
import com.ralvivan.speedtest.ftp.ApkDownloadThread;
import com.ralvivan.speedtest.ftp.ApkUpdateManager;
import com.ralvivan.speedtest.ftp.ModelUpdateManager;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.speedtest.util.SpeedTestConfig;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.StPowerMnger;

import java.io.IOException;

import org.json.JSONObject;

public class GigaUpdataActivity extends AppRootActivity {
    /**
     * Dialog type whose OK button finishes the activity; module init errors and the abnormal
     * power-off dialog use it.
     */
    public final int exitCode = 8;// 结束code
    /**
     * Dialog type whose OK button only closes the dialog and the wait dialog; ReportTest code 17
     * uses it for results 2 to 5 and for any unknown result.
     */
    public final int errorCode = 44;// 异常code
    public static String TAG = "P2plusSpeedTestActivity";
    public Activity activity;
    public Context context;

    public String speedUnit = "Mbps";// 默认测速
    // 测速样本数
    public int speedSampleCount = 20;
    private TextView stateView;
    private Button wifiUpdateButton;
    /**
     * Set to 1 by speedModulePropertyReport, to 2 by networkCallback and back to 0 in onDestroy.
     */
    public int moduleState = 0;// 模块状态 0==未初始化，1==正常状态 2==网络配置

    /**
     * Starts at 0, so the first back press always takes the toast branch and records its time
     * here.
     */
    private long lastBackPressTime = 0;

    /**
     * powerOffReport reads this when the module powers off: 1 shows the abnormal power-off dialog,
     * 0 takes the normal completion path.
     */
    public int powerOffFlag = 0;// 0==内部销毁，1==标识非法断电
    /**
     * Set before a shutdown starts so that a later screen-off does not start a second one.
     */
    public boolean shuttingDown = false;
    /**
     * Set when the apk download completes (code 75) and cleared when it fails (code 65); every
     * ending branch checks it to decide whether to install the cached apk.
     */
    public boolean upgradeReady = false;


    /**
     * Acts only on screen-off, although screen-on is also registered: a screen-off during a run
     * marks the power loss as abnormal and shuts the module down.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {// 屏幕熄灭
                if (!shuttingDown) {
                    powerOffFlag = 1;
                    shutdown();
                }
            }
        }
    };

    /**
     * Binds the log view and the check button; each click starts a fresh apk check with the
     * identifier Giga327 and shows a wait dialog until the handler ends the run.
     */
    public void initViews() {
        wifiUpdateButton = (Button) findViewById(R.id.speed_wifiupdate_button);
        stateView = (TextView) findViewById(R.id.speed_wifiupdate_state);
        wifiUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadManager.requestApkUpdate("Giga327");
                // Clears the log so each run starts from an empty log; every handler branch
                // appends to it and then redisplays the whole string.
                logText = "";
                WaitDialog.showWaitDialog(context, "正在检测升级", progressListener);
            }
        });
    }
    /**
     * Hooks screenReceiver to the screen broadcasts, so a screen-off during an upgrade is treated
     * as a power loss.
     */
    public void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        // 开屏
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // 锁屏
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }
    @Override
    public void onBackPressed() {
        long currentTime = System
                .currentTimeMillis();
        // A second press within 2000 ms of the toast finishes the activity. Example: presses at 0
        // ms and 1500 ms exit, while presses at 0 ms and 2500 ms only show the toast again and
        // reset the timer.
        if ((currentTime - lastBackPressTime) > (2 * 1000)) {
            Toast.makeText(getApplicationContext(),
                    R.string.key_double_click_exit_test,
                    Toast.LENGTH_SHORT)
                    .show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 运行过程中不锁屏
        this.setContentView(R.layout.activity_gigaupdate);
        context = GigaUpdataActivity.this;
        activity = this;
        // Both managers post their results to messageHandler, which is a field initialiser and so
        // already exists here; they must be created before initViews lets the button call
        // downloadManager.
        downloadManager = new ApkUpdateManager(context, activity, messageHandler);
        updateController = new ModelUpdateManager(context, activity, messageHandler);
        initViews();
    }
    @Override
    protected void onDestroy() {
        // Closes any open dialogs so they do not outlive the activity window; the module itself is
        // not powered down here.
        super.onDestroy();
        // 销毁对话框
        AlertDialogUtil.dismissDialog();
        WaitDialog.dismissWaitDialog();
        moduleState = 0;
    }
    public ModelUpdateManager updateController;
    public ApkUpdateManager downloadManager;
    /**
     * Run log shown in stateView; each entry is added with a leading line break.
     */
    public String logText = "";
    /**
     * Dialog type that powers the module down on OK and only closes the dialog on cancel.
     */
    public static final int SHUTDOWN_CODE = 69;
    /**
     * Dialog type used by the module-failure branches when an apk is already downloaded.
     */
    final public static int INSTALL_APK_ONLY_CODE = 149;
    // 协议核心操作句柄
    Handler messageHandler = new Handler() {
        // Runs on the main thread and receives every result code from the two update managers and
        // from uiCallback's property report. Most cases log a line and either call the next
        // manager step or close the wait dialog. Codes 76, 74 and 2006 only change the wait dialog
        // text. Unknown codes are ignored.
        @Override
        public void handleMessage(Message msg) {
            String toastInfo = null;
            switch (msg.what) {
                // Apk download failed: clears upgradeReady so that no later branch installs the
                // apk.
                case 65:
                    toastInfo = getString(R.string.key_downloaderr);
                    logText += "\r\n下载失败,请检查网络是否畅通";
                    stateView.setText(logText);
                    Toast.makeText(context, toastInfo, Toast.LENGTH_LONG).show();
                    WaitDialog.dismissWaitDialog();
                    upgradeReady = false;
                    break;
                // A newer apk exists: the message bundle carries updateInfo, downloadUrl and
                // fileSize, and these are handed to the manager's update dialog.
                case 78:
                    toastInfo = "测速apk检测到更新";
                    logText += "\r\n"+toastInfo;
                    stateView.setText(logText);
                    WaitDialog.showWaitDialog(context, toastInfo, progressListener);
                    Bundle info = msg.getData();
                    String updateInfo = info.getString("updateInfo");
                    String back = info.getString("downloadUrl");
                    long size = info.getLong("fileSize");
                    downloadManager.showUpdateDialog(updateInfo, back, size);
                    break;
                // An arg1 of 1 means no newer apk was found, so the module check may follow; any
                // other value is logged as a cancelled upgrade and ends the run.
                case 79:
                    if (msg.arg1 != 1) {
                        logText += "\r\n升级操作取消";
                        stateView.setText(logText);
                        WaitDialog.dismissWaitDialog();
                        return;
                    }
                    // Only GEQ devices continue to the module upgrade; other types end the run
                    // here.
                    if (SpeedTestConfig.deviceSpeedType != SpeedTestOpenApi.DeviceSpeedType.GEQ) {
                        toastInfo = "测速apk未检测到升级";
                        logText += "\r\n"+toastInfo;
                        stateView.setText(logText);
                        WaitDialog.dismissWaitDialog();
                        return;
                    }
                    toastInfo = "检测底层模块升级...";
                    logText += "\r\n测速apk未检测到升级"+"\n"+toastInfo;
                    stateView.setText(logText);
                    WaitDialog.updateMessage(toastInfo);
                    // Starts the module check while the wait dialog stays open.
                    updateController.pingUpdateServer();
                    break;
                case 76:
                    toastInfo = getString(R.string.key_pleasewaiting);
                    // Example: arg1 = 40 gives the download text, then 40% and a comma, then the
                    // please-wait text.
                    toastInfo = "测速apk " + getString(R.string.key_downloadnow) + msg.arg1 + "% ," + toastInfo;
                    WaitDialog.updateMessage(toastInfo);
                    break;
                case 74:
                    toastInfo = getString(R.string.key_willdownload);
                    WaitDialog.updateMessage(toastInfo);
                    break;
                // Apk downloaded: upgradeReady is set first so that every later ending branch
                // installs it.
                case 75:
                    upgradeReady = true;
                    if (SpeedTestConfig.deviceSpeedType != SpeedTestOpenApi.DeviceSpeedType.GEQ) {
                        toastInfo = "测速apk下载完成";
                        logText += "\r\n"+toastInfo;
                        stateView.setText(logText);
                        WaitDialog.dismissWaitDialog();
                        // upgradeReady was set a few lines above, so on non-GEQ devices the
                        // install always runs right after the download.
                        if (upgradeReady) {
                            logText += " \r\n升级检测完成，apk准备升级";
                            stateView.setText(logText);
                            ApkDownloadThread.installApk(context, ApkDownloadThread.getApkCacheDir(context, "Bigspeedtest.apk"));
                        }
                        return;
                    }
                    // On GEQ the apk install waits until the module upgrade ends, so the update server
                    // is pinged first.
                    toastInfo = "\n测速apk下载完成" +
                            "\r\n检测底层模块升级...";
                    logText += toastInfo;
                    stateView.setText(logText);
                    WaitDialog.updateMessage("检测底层模块升级...");
                    updateController.pingUpdateServer();
                    break;
                // Network reachable; only the log and the dialog text change, and the manager
                // carries on by itself.
                case 2000:
                    toastInfo = "网络畅通,下载远端程序，请勿断电";
                    logText += "\r\n网络畅通,下载远端程序...";
                    stateView.setText(logText);
                    WaitDialog.updateMessage(toastInfo);
                    break;
                // Network unreachable: ends the run without installing, even if an apk was
                // downloaded.
                case 2001:
                    WaitDialog.dismissWaitDialog();
                    logText += "\r\n网络不通，请检查网络";
                    stateView.setText(logText);
                    break;
                case 2004:
                    // msg.obj is joined to the log by string concatenation but cast for the
                    // dialog, so senders must pass a String.
                    logText += "\r\n" + msg.obj;
                    stateView.setText(logText);
                    WaitDialog.updateMessage((String) msg.obj);
                    break;
                // Module file download failed; the message includes the device identifier from
                // NetTool.getMeid so that support can find the device.
                case 2005:
                    toastInfo = "底层文件下载失败，设备识别码：" + NetTool.getMeid(context) + "，联系技术支持。";
                    logText += " \r\n" + toastInfo;
                    stateView.setText(logText);
                    WaitDialog.dismissWaitDialog();
                    // With a downloaded apk the user is offered an install-only dialog; without
                    // one the run just ends with a log line.
                    if (upgradeReady) {
                        logText += " \r\n升级检测完成，apk准备升级，底层模块程序升级失败";
                        stateView.setText(logText);
                        // Type INSTALL_APK_ONLY_CODE makes the OK button install only the downloaded apk.
                        AlertDialogUtil.showDialog(context, "FTP连接失败，\r\n请联系技术支持排查FTP功能故障\r\n点击确定仅升级apk", getString(R.string.idPrompt), null,
                                getString(R.string.idOk), null, dialogListener, INSTALL_APK_ONLY_CODE);
                    } else {
                        logText += "\r\n升级检测完成，apk未检测到升级，底层模块程序升级失败";
                        stateView.setText(logText);
                    }
                    break;
                case 2006:
                    WaitDialog.updateMessage((String) msg.obj);
                    break;
                // Module binary downloaded; the module is upgraded only if its version is newer.
                case 2007:
                    logText += "\r\n二进制文件下载成功";
                    stateView.setText(logText);
                    WaitDialog.updateMessage("二进制文件下载成功");
                    if (updateController.isNewerVersion()) {
                        logText += "\r\n检测到模块程序有更新";
                        stateView.setText(logText);
                        // InitSpeedManager can throw, so it runs on a worker thread. Its failures
                        // are posted back to the UI thread as exitCode dialogs, whose OK finishes
                        // the activity.
                        new Thread() {
                            public void run() {
                                try {
                                    SpeedTestOpenApi.InitSpeedManager();
                                } catch (IllegalStateException e) {
                                    // String.valueOf turns a null exception message into the text
                                    // null instead of failing.
                                    final String errorMsg = String.valueOf(e.getMessage());
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            AlertDialogUtil.showDialog(context, errorMsg, getString(R.string.idPrompt), null,
                                                    getString(R.string.idOk), null, dialogListener, exitCode);
                                        }
                                    });
                                    // Returning here skips initSpeedModule after a failed manager
                                    // init.
                                    return;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            AlertDialogUtil.showDialog(context, "模块异常", getString(R.string.idPrompt), null,
                                                    getString(R.string.idOk), null, dialogListener, exitCode);
                                        }
                                    });
                                    return;
                                }
                                // Later module events arrive through uiCallback; a property report
                                // then continues the flow by posting 2013.
                                SpeedTestOpenApi.initSpeedModule(uiCallback);
                            }

                            ;
                        }.start();
                        // Runs as soon as the thread starts, not after the module init has
                        // finished.
                        logText += "\r\n模块上电，准备升级";
                        stateView.setText(logText);
                        WaitDialog.updateMessage(toastInfo = "底层模块程序开始升级...");
                    } else {
                        // No newer module version: the run ends here and installs the apk if one
                        // was downloaded.
                        WaitDialog.dismissWaitDialog();
                        if (upgradeReady) {
                            logText += "\r\n升级检测完成，apk准备升级，模块程序无须升级";
                            stateView.setText(logText);
                            ApkDownloadThread.installApk(context, ApkDownloadThread.getApkCacheDir(context, "Bigspeedtest.apk"));
                        } else {
                            logText += "\r\n升级检测完成，apk无须升级，模块程序无须升级";
                            stateView.setText(logText);
                        }
                    }
                    break;
                // Ping succeeded; only the log and the dialog change.
                case 2008:
                    logText += "\r\nping成功，系统启动成功";
                    stateView.setText(logText);
                    WaitDialog.updateMessage(toastInfo = "ping成功，系统启动成功");
                    break;
                // Ping failed: both the speed-test and the net-card power are switched off before
                // the user is offered the install-only dialog.
                case 2009:
                    logText += "\r\nping失败，系统启动失败，请联系技术支持排查系统故障";
                    stateView.setText(logText);
                    WaitDialog.dismissWaitDialog();
                    StPowerMnger.speedTestFuncPowerShutdown();
                    StPowerMnger.netcardFuncPowerShutdown();

                    if (upgradeReady) {
                        logText += " \r\n升级检测完成，apk准备升级，底层模块程序升级失败";
                        stateView.setText(logText);
                        AlertDialogUtil.showDialog(context, "ping不通，系统启动失败\r\n请联系技术支持排查系统故障\n点击确定仅升级apk", getString(R.string.idPrompt), null,
                                getString(R.string.idOk), null, dialogListener, INSTALL_APK_ONLY_CODE);
                    } else {
                        logText += "\r\n升级检测完成，apk未检测到升级，底层模块程序升级失败";
                        stateView.setText(logText);
                    }
                    break;
                // Port 22 check passed; only logged.
                case 2010:
                    logText += " \r\n22端口检测成功";
                    stateView.setText(logText);
                    break;
                // Port 22 check failed: the same power-off and install-only handling as a failed
                // ping.
                case 2011:
                    logText += " \r\n22端口检测失败，请联系技术支持排查系统故障";
                    stateView.setText(logText);
                    WaitDialog.dismissWaitDialog();
                    StPowerMnger.speedTestFuncPowerShutdown();
                    StPowerMnger.netcardFuncPowerShutdown();
                    if (upgradeReady) {
                        logText += " \r\n升级检测完成，apk准备升级，底层模块程序升级失败";
                        stateView.setText(logText);
                        AlertDialogUtil.showDialog(context, "22端口检测失败\r\n请联系技术支持排查系统故障\r\n点击确定仅升级apk", getString(R.string.idPrompt), null,
                                getString(R.string.idOk), null, dialogListener, INSTALL_APK_ONLY_CODE);
                    } else {
                        logText += "\r\n升级检测完成，apk未检测到升级，底层模块程序升级失败";
                        stateView.setText(logText);
                    }
                    break;
                // New files are loaded; the chmod script is run with first argument 1, while the
                // chown step in 2013 passes 0.
                case 2012:
                    logText += "\r\n新文件加载成功";
                    stateView.setText(logText);
                    WaitDialog.updateMessage("新文件加载成功");
                    updateController.runDeviceCommand(1, SpeedTestConfig.chmodScript);
                    break;
                // No module upgrade file on the server: the run ends and installs the apk if one
                // was downloaded.
                case 2003:
                    logText += "\r\n未检测到底层升级文件";
                    stateView.setText(logText);
                    WaitDialog.dismissWaitDialog();
                    if (upgradeReady) {
                        logText += " \r\n升级检测完成，apk准备升级，底层模块程序未检测到升级";
                        stateView.setText(logText);
                        ApkDownloadThread.installApk(context, ApkDownloadThread.getApkCacheDir(context, "Bigspeedtest.apk"));
                    } else {
                        logText += "\r\n升级检测完成，apk无须升级，底层模块程序未检测到升级";
                        stateView.setText(logText);
                    }
                    break;
                // Old files deleted; the local files are uploaded next.
                case 2015:
                    logText += "\r\n旧文件删除成功，开始加载新文件";
                    stateView.setText(logText);
                    WaitDialog.updateMessage("删除旧文件成功");
                    updateController.uploadLocalFiles();
                    break;
                // FTP connection failed: powers off the module functions and offers the
                // install-only dialog if an apk is waiting.
                case 2021:
                    logText += " \r\nFTP连接失败,请联系技术支持排查FTP功能故障";
                    stateView.setText(logText);
                    WaitDialog.dismissWaitDialog();
                    StPowerMnger.speedTestFuncPowerShutdown();
                    StPowerMnger.netcardFuncPowerShutdown();
                    if (upgradeReady) {
                        logText += " \r\n升级检测完成，apk准备升级，底层模块程序升级失败";
                        stateView.setText(logText);
                        AlertDialogUtil.showDialog(context, "FTP连接失败，\r\n请联系技术支持排查FTP功能故障\r\n点击确定仅升级apk", getString(R.string.idPrompt), null,
                                getString(R.string.idOk), null, dialogListener, INSTALL_APK_ONLY_CODE);
                    } else {
                        logText += "\r\n升级检测完成，apk未检测到升级，底层模块程序升级失败";
                        stateView.setText(logText);
                    }
                    break;
                // Starts the FTP sync step, logged as deleting old files.
                case 2022:
                    logText += "\r\n正在删除旧文件";
                    stateView.setText(logText);
                    WaitDialog.updateMessage("正在删除旧文件");
                    updateController.syncFtpFiles();
                    break;
                // Permissions set; system repair follows.
                case 2020:
                    logText += " \r\n系统文件权限添加成功";
                    stateView.setText(logText);
                    WaitDialog.updateMessage("系统文件权限添加成功");
                    updateController.repairSystem();
                    break;
                case 2018:
                    // The manager's own text is logged and the device is rebooted next.
                    logText += "\r\n" + msg.obj;
                    stateView.setText(logText);
                    updateController.rebootDevice();
                    break;
                // Module started: runs the chown script with first argument 0; the log lines after
                // it are written at once, not when the script finishes.
                case 2013:
                    logText += "\r\n模块启动成功，准备删除旧文件";
                    stateView.setText(logText);
                    WaitDialog.updateMessage("模块启动成功");
                    updateController.runDeviceCommand(0, SpeedTestConfig.chownScript);
                    logText += "\r\n对路径修改权限";
                    stateView.setText(logText);
                    break;
                // Upgrade done: stores the new module version in prefs, then shuts down with
                // powerOffFlag left as it was, so powerOffReport normally takes the completion
                // path and installs any downloaded apk.
                case 2019:
                    toastInfo = "升级成功,断电中...";
                    logText += "\r\n"+toastInfo;
                    stateView.setText(logText);
                    Prefs.putPrefString(context, "speetSoftVer", "Ver"+ModelUpdateManager.latestVersion);
                    WaitDialog.showWaitDialog(context, toastInfo, progressListener);
                    shutdown();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 销毁模块，销毁后如需要使用请重新初始化
     */
    public synchronized void shutdown() {
        // Marks the shutdown first so the screen-off receiver cannot start another one.
        // destroySpeedModule runs on a worker thread, and an IOException there is only printed,
        // leaving the wait dialog open. synchronized stops two callers from interleaving these
        // steps on the same activity.
        shuttingDown = true;
        WaitDialog.showWaitDialog(context, getString(R.string.key_shutdowning),
                progressListener);
        AlertDialogUtil.dismissDialog();
        new Thread() {
            public void run() {
                try {
                    SpeedTestOpenApi.destroySpeedModule();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            ;
        }.

                start();

    }

    /**
     * Result of the network settings dialog: moves moduleState to 2 and shows a wait dialog.
     */
    public PopSetDialog.ResultCallback networkCallback = new PopSetDialog.ResultCallback() {
        @Override
        public void onResult(JSONObject object) {
            moduleState = 2;
            WaitDialog.showWaitDialog(context, "正在网络设置", progressListener);
        }
    };
    // 弹窗监听
    AlertDialogUtil.AlertCallback dialogListener = new AlertDialogUtil.AlertCallback() {
        // Chooses the action from AlertDialogUtil.type, a static value set by the last showDialog
        // call, so only the most recently shown dialog's type is seen.
        @Override
        public void onPositiveClick() {
            switch (AlertDialogUtil.type) {
                case errorCode:
                    AlertDialogUtil.dismissDialog();
                    WaitDialog.dismissWaitDialog();
                    break;
                // Types 0 (must-upgrade dialog), 17 (module upgrade result) and SHUTDOWN_CODE
                // power the module down when OK is pressed.
                case 0:
                case 17:
                case SHUTDOWN_CODE:
                    // 关闭模块
                    shuttingDown = true;
                    WaitDialog.updateMessage(getString(R.string.key_shutdowning));
                    shutdown();
                    break;
                case exitCode:
                    AlertDialogUtil.dismissDialog();
                    GigaUpdataActivity.this.finish();
                    break;
                // Type 195 uploads the speed-test result.
                case 195:
                    SpeedTestOpenApi.upLoadSpeedTestResult();
                    break;
                // Installs the cached apk without waiting for the module.
                case INSTALL_APK_ONLY_CODE:
                    Context ctx = context;
                    ApkDownloadThread.installApk(ctx, ApkDownloadThread.getApkCacheDir(ctx, "Bigspeedtest.apk"));
                    break;
                // Dialogs of type 225 (from ReportTest code 226) check the module board by
                // pinging it.
                case 225:
                    updateController.pingDevice();
                    break;
                // Also covers type 115, the upgrade-error dialog, which is only dismissed.
                default:
                    AlertDialogUtil.dismissDialog();
                    break;
            }
        }

        @Override
        public void onNegativeClick() {
            switch (AlertDialogUtil.type) {
                case SHUTDOWN_CODE:
                case 195:
                    AlertDialogUtil.dismissDialog();
                    break;
            }
        }
    };


    /**
     * Empty handler, so the back key does nothing while the wait dialog is shown.
     */
    WaitDialog.BackKeyCallback progressListener = new WaitDialog.BackKeyCallback() {
        @Override
        public void onBack() {
        }
    };
    // 模块回调
    SpeedTestOpenApi.UICallback uiCallback = new SpeedTestOpenApi.UICallback() {
        // Left empty: this screen runs no speed tests.
        @Override
        public void speedTestResultReport(int testId,
                                          SpeedTestOpenApi.SpeedTestResult speedTestResults) {

        }

        @Override
        public void speedModulePropertyReport(SpeedTestOpenApi.SpeedModuleProperty speedModuleProperty) {
            // Stores the module's region, software version and MAC, then continues the upgrade on
            // the UI thread by marking the module ready and posting 2013.
            Prefs.putPrefString(context, "region", speedModuleProperty.getRegion());
            Prefs.putPrefString(context, "speetSoftVer", "Ver"+speedModuleProperty.getSpeedModuleSoftVersion());
            Prefs.putPrefString(context, "speedmoduleMac", speedModuleProperty.getSpeedModuleMac());
            runOnUiThread(new Runnable() {
                public void run() {
                    moduleState = 1;
                    AlertDialogUtil.dismissDialog();
                    messageHandler.sendEmptyMessage(2013);
                }
            });
        }

        @Override
        public void ReportTest(final int code, final String text) {
            Runnable runnable;
            if (code == 0) {
                runnable = new Runnable() {
                    public void run() {
                        AlertDialogUtil.showDialog(context, getString(R.string.key_must_upgrade),
                                getString(R.string.idPrompt), null, getString(R.string.idOk), null,
                                dialogListener, 0);

                    }
                };
            } else if (code == 17) {
                // Parsed on the callback thread before posting; text must be a decimal integer, or
                // parseInt throws here.
                final int result = Integer.parseInt(text);
                runnable = new Runnable() {
                    public void run() {
                        switch (result) {
                            case 0: // 无升级
                                AlertDialogUtil.showDialog(context, "无须升级",
                                        getString(R.string.idPrompt), null,
                                        getString(R.string.idOk), null,
                                        dialogListener, 17);
                                break;
                            case 1:
                                AlertDialogUtil.showDialog(context, "升级成功", getString(R.string.idPrompt), null,
                                        getString(R.string.idOk), null, dialogListener, 17);

                                break;
                            case 2:
                                AlertDialogUtil.showDialog(context, "连不上服务器", getString(R.string.idPrompt), null,
                                        getString(R.string.idOk), null, dialogListener, errorCode);
                                break;
                            case 3:
                                AlertDialogUtil.showDialog(context, "服务器无响应", getString(R.string.idPrompt), null,
                                        getString(R.string.idOk), null, dialogListener, errorCode);
                                break;
                            case 4:
                                AlertDialogUtil.showDialog(context, "下载文件异常", getString(R.string.idPrompt), null,
                                        getString(R.string.idOk), null, dialogListener, errorCode);
                                break;
                            case 5:
                                AlertDialogUtil.showDialog(context, "服务端响应异常", getString(R.string.idPrompt), null,
                                        getString(R.string.idOk), null, dialogListener, errorCode);
                                break;
                            default:// 未知异常
                                AlertDialogUtil.showDialog(context, "未知异常", getString(R.string.idPrompt), null,
                                        getString(R.string.idOk), null, dialogListener, errorCode);
                                break;
                        }

                    }
                };
            } else if (code == 114) {
                // 114 开始升级
                runnable = new Runnable() {
                    public void run() {
                        // Code 114 starts the module's own upgrade and shows a progress dialog.
                        SpeedTestOpenApi.updateAgency();
                        WaitDialog.showWaitDialog(context, "正在升级...", progressListener);
                    }
                };
            } else if (code == 115) {
                // 115 升级异常
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Upgrade error: closes the wait dialog and shows the module's text in a
                        // dialog of type 115, which OK only dismisses.
                        WaitDialog.dismissWaitDialog();
                        AlertDialogUtil.showDialog(context, text, getString(R.string.idPrompt), null,
                                getString(R.string.idOk), null, dialogListener, 115);
                    }
                });
                return;
            } else if (code == 225) {
                runnable = new Runnable() {
                    public void run() {
                        logText += "\r\n测速模块初始化失败,检测失败原因...";
                        stateView.setText(logText);
                        WaitDialog.updateMessage("测速模块初始化失败");
                        // An init failure is not shown as a dialog. The module board is pinged to
                        // find the cause, and the result arrives as handler codes.
                        updateController.pingDevice();
                    }
                };
            } else if (code == 226) {
                runnable = new Runnable() {
                    public void run() {
                        AlertDialogUtil.showDialog(context, "协议未获有效匹配,请退出功能重新进入", getString(R.string.idPrompt), null,
                                getString(R.string.idOk), null, dialogListener, 225);

                    }
                };
            } else {
                return;
            }
            runOnUiThread(runnable);
        }

        @Override
        public void powerOffReport() {
            // 销毁模块
            SpeedTestOpenApi.destroySpeedManager();
            runOnUiThread(powerOffFlag == 1 ? new Runnable() {
                // Abnormal power-off (flag 1): shows a dialog of type exitCode, whose OK finishes
                // the activity.
                public void run() {
                    WaitDialog.dismissWaitDialog();
                    PopSetDialog.instance.dismiss();
                    AlertDialogUtil.showDialog(context, getString(R.string.key_checkunusual_cutdown_restart),
                            getString(R.string.idPrompt), null, getString(R.string.idOk), null,
                            dialogListener, exitCode);
                }
            } : new Runnable() {
                public void run() {
                    WaitDialog.dismissWaitDialog();
                    // Normal completion: installs the downloaded apk if there is one; otherwise it
                    // only logs that the module upgrade finished.
                    if (upgradeReady) {
                        logText += " \r\n升级检测完成，apk准备升级，底层模块程序升级完成";
                        stateView.setText(logText);
                        ApkDownloadThread.installApk(context, ApkDownloadThread.getApkCacheDir(context, "Bigspeedtest.apk"));
                    } else {
                        logText += "\r\n升级检测完成，apk未检测到升级，底层模块程序升级完成";
                        stateView.setText(logText);
                    }
                }
            });
        }
    };

}
