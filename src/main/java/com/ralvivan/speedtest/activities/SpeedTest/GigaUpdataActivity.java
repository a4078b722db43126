/*
 * Runs a two-stage upgrade screen. The button checks for a newer app package, and once that step
 * is downloaded or declined, the screen checks for and upgrades the lower speed-test module.
 * Progress arrives as integer codes on messageHandler, which both UpdateChecker and ModuleManager
 * receive at creation. Each code appends a line to logText, shows it in stateView and usually
 * calls the next ModuleManager step. apkUpgradeNeeded records whether the package was downloaded,
 * so every finishing branch either installs it or only logs. The module is powered up on a worker
 * thread, reports through speedTestCallback, and ends by powering off, whose report triggers the
 * final install.
 */
package com.ralvivan.speedtest.activities.SpeedTest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.AlertDialogHelper;
import com.ralvivan.ApkInstaller;
import com.ralvivan.ConfigHelper;
import com.ralvivan.ModuleManager;
import com.ralvivan.PreferenceUtil;
import com.ralvivan.ProgressHelper;
import com.ralvivan.SettingsStore;
import com.ralvivan.SpeedGaugeHelper;
import com.ralvivan.UpdateChecker;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.activities.AppRootActivity;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.StPowerMnger;

import java.io.IOException;

import org.json.JSONObject;

public class GigaUpdataActivity extends AppRootActivity {

    private TextView stateView;
    /**
     * Request codes passed to AlertDialogHelper.showDialog. dialogCallback switches on them
     * together with the literal codes 0, 17, 115, 195 and 225 used in this class, so all values
     * must stay distinct. They also must stay compile-time constants because they are used as case
     * labels.
     */
    public final int finishRequestCode = 8;
    public final int errorRequestCode = 44;
    public final static int apkUpgradeRequestCode = 149;
    public final static int shutdownRequestCode = 69;
    public Context context;
    public Activity activity;
    public SettingsStore settingsStore;
    public UpdateChecker updateManager;
    private Button upgradeButton;
    /**
     * Tag used for every Log call in this class.
     */
    public static String logTag = "P2plusSpeedTestActivity";
    public SpeedGaugeHelper taskHelper;
    public String speedUnit = "Mbps";
    public SpeedTestOpenApi.NetSpeedTestConfigBean speedTestConfig = null;
    public SpeedTestOpenApi.SpeedTestResult speedTestResult = null;
    public int retryLimit = 20;
    /**
     * Set to 1 once the module reports its properties, to 2 by networkCallback, and back to 0 in
     * onDestroy.
     */
    public int moduleState = 0;
    /**
     * Set to 1 only by screenReceiver before it powers the module down. powerOffReport reads it to
     * choose between a restart prompt and finishing the upgrade.
     */
    public int screenOff = 0;
    /**
     * Set before any power-down starts, so a later screen-off broadcast does not start a second
     * shutdown.
     */
    public boolean shuttingDown = false;
    /**
     * Marks moduleState as 2 and shows a progress dialog; the JSON result is not read.
     */
    public ConfigHelper.ConfigListener networkCallback = new ConfigHelper.ConfigListener() {
        @Override
        public void onResult(JSONObject object) {
            moduleState = 2;
            ProgressHelper.show(context, "正在网络设置", progressCallback);
        }
    };
    /**
     * Becomes true only when the package download completes (code 75) and false on download
     * failure (code 65). Every finishing branch reads it to decide whether to call
     * ApkInstaller.install.
     */
    public boolean apkUpgradeNeeded = false;
    public ModuleManager moduleManager;
    /**
     * Cleared on each button press, then grows one "\r\n"-separated line per handled code.
     */
    public String logText = ""; //状态栏日志信息
    /**
     * Starts at 0, so the first back press always falls outside the two-second window and only
     * shows the toast.
     */
    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        // Example: a press at 10000 ms shows the toast and stores 10000. A second press at 11500
        // ms gives a gap of 1500, which is not over 2000, so the activity finishes. A press at
        // 12500 ms instead gives 2500 and only shows the toast again.
        long timeThreshold = 2 * 1000;
        if ((System.currentTimeMillis() - lastBackPressTime) > timeThreshold) {
            Toast.makeText(getApplicationContext(), R.string.key_double_click_exit_test, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
            Log.v(logTag, "onBackPressed");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display from turning off while the upgrade runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_gigaupdate);
        // Both fields point at this activity and are what the helpers and the anonymous callbacks
        // below use as their context.
        this.context = this;
        this.activity = this;
        this.settingsStore = new SettingsStore(context);
        // Both helpers get messageHandler. They are built before initViews wires the button, so a
        // click always finds updateManager set.
        this.updateManager = new UpdateChecker(context, activity, messageHandler);
        this.moduleManager = new ModuleManager(context, activity, messageHandler);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any alert or progress dialog still open and resets moduleState; the module itself
        // is not powered off here.
        AlertDialogHelper.dismiss();
        ProgressHelper.dismiss();
        moduleState = 0;
    }

    /**
     * Binds the upgrade button and the status text view; the button is the only way the upgrade
     * flow starts on this screen.
     */
    public void initViews() {
        upgradeButton = (Button) findViewById(R.id.speed_wifiupdate_button);
        stateView = (TextView) findViewById(R.id.speed_wifiupdate_state);

        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateManager.checkUpdate("Giga327");
                // Clearing logText on every press restarts the status log. The progress dialog
                // shown next stays up until a later code updates or dismisses it.
                logText = "";
                ProgressHelper.show(context, "正在检测升级", progressCallback);
            }
        });
    }

    /**
     * Created as a field during activity construction on the main thread, so handleMessage runs
     * there and may touch views directly. Each case is one step of the upgrade; most append to
     * logText and then call the next ModuleManager method or end the flow.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle;
            switch (msg.what) {
                // Reads updateInfo, downloadUrl and fileSize from the message bundle and hands
                // them to showUpdateDialog. A missing fileSize key reads as 0.
                case 78:
                    logText += "\r\n测速apk检测到更新";
                    stateView.setText(logText);

                    Log.d(logTag, "软件需要更新");
                    ProgressHelper.show(context, "测速apk检测到更新", progressCallback);
                    bundle = msg.getData();
                    String updateInfo = bundle.getString("updateInfo");
                    String downloadUrl = bundle.getString("downloadUrl");
                    long fileSize = bundle.getLong("fileSize");
                    updateManager.showUpdateDialog(updateInfo, downloadUrl, fileSize);
                    break;
                case 74:
                    //下载开始
                    ProgressHelper.setMessage(getString(R.string.key_willdownload));
                    break;
                case 76:
                    //下载进度
                    ProgressHelper.setMessage("测速apk " + getString(R.string.key_downloadnow) + msg.arg1 + "% ," + getString(R.string.key_pleasewaiting));
                    break;
                case 75:
                    //下载完成
                    //检测固件版本
                    apkUpgradeNeeded = true;
                    logText += "\n测速apk下载完成\r\n检测底层模块升级...";
                    stateView.setText(logText);
                    ProgressHelper.setMessage("检测底层模块升级...");
                    moduleManager.checkModuleUpgrade();

                    break;
                case 65:
                    //下载失败
                    logText += "\r\n下载失败,请检查网络是否畅通";
                    stateView.setText(logText);
                    Toast.makeText(context, getString(R.string.key_downloaderr), Toast.LENGTH_LONG).show();
                    ProgressHelper.dismiss();
                    // Clearing the flag keeps any later step from installing a package that failed
                    // to download.
                    apkUpgradeNeeded = false;
                    break;
                case 79:
                    //拒绝升级
                    if (msg.arg1 == 1) {
                        logText += "\r\n测速apk未检测到升级\n检测底层模块升级...";
                        stateView.setText(logText);
                        ProgressHelper.setMessage("检测底层模块升级...");
                        moduleManager.checkModuleUpgrade();
                    } else {
                        logText += "\r\n升级操作取消";
                        stateView.setText(logText);
                        ProgressHelper.dismiss();
                    }
                    break;
                case 2000:
                    logText += "\r\n网络畅通,下载远端程序...";
                    stateView.setText(logText);
                    ProgressHelper.setMessage("网络畅通,下载远端程序，请勿断电");
                    break;
                case 2001:
                    //网络设置失败
                    ProgressHelper.dismiss();
                    logText += "\r\n网络不通，请检查网络";
                    stateView.setText(logText);

                    break;
                // Codes 2015, 2012 and 2020 form a chain in which each success calls the next
                // ModuleManager step: loadNewFiles, then addFilePermission, then finishUpgrade.
                // Changing these calls changes the upgrade order.
                case 2012:
                    logText += "\r\n新文件加载成功";
                    stateView.setText(logText);
                    ProgressHelper.setMessage("新文件加载成功");
                    moduleManager.addFilePermission();
                    break;
                case 2015:
                    logText += "\r\n旧文件删除成功，开始加载新文件";
                    stateView.setText(logText);
                    ProgressHelper.setMessage("删除旧文件成功");
                    moduleManager.loadNewFiles();
                    break;
                case 2020:
                    logText += " \r\n系统文件权限添加成功";
                    stateView.setText(logText);
                    ProgressHelper.setMessage("系统文件权限添加成功");
                    moduleManager.finishUpgrade();
                    break;
                // Only logs; the flow waits for the next code.
                case 2010:
                    logText += " \r\n22端口检测成功";
                    stateView.setText(logText);
                    break;
                case 2011:
                    logText += " \r\n22端口检测失败，请联系技术支持排查系统故障";
                    stateView.setText(logText);
                    // Failure path shared with codes 2009 and 2021. It closes progress, powers off
                    // both module functions, then lets the user install the downloaded package
                    // alone.
                    ProgressHelper.dismiss();
                    StPowerMnger.speedTestFuncPowerShutdown(); //断电
                    StPowerMnger.netcardFuncPowerShutdown(); //断电
                    if (apkUpgradeNeeded) {
                        logText += " \r\n升级检测完成，apk准备升级，底层模块程序升级失败";
                        stateView.setText(logText);
                        // apkUpgradeRequestCode makes the dialog's confirm call
                        // ApkInstaller.install.
                        AlertDialogHelper.showDialog(context, "22端口检测失败\r\n请联系技术支持排查系统故障\r\n点击确定仅升级apk", getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, apkUpgradeRequestCode);
                    } else {
                        Log.v(logTag, "apk未检测到升级，底层未升级");
                        logText += "\r\n升级检测完成，apk未检测到升级，底层模块程序升级失败";
                        stateView.setText(logText);
                    }
                    break;
                case 2003:
                    logText += "\r\n未检测到底层升级文件";
                    stateView.setText(logText);
                    // No module files were found. Unlike the failure branches, no power-off calls
                    // are made here, and the package is installed straight away if it was
                    // downloaded.
                    ProgressHelper.dismiss();
                    if (apkUpgradeNeeded) {
                        logText += " \r\n升级检测完成，apk准备升级，底层模块程序未检测到升级";
                        stateView.setText(logText);
                        ApkInstaller.install(context, "/storage/sdcard0/Bigspeedtest.apk");
                    } else {
                        Log.v(logTag, "apk无须升级，底层无须升级");
                        logText += "\r\n升级检测完成，apk无须升级，底层模块程序未检测到升级";
                        stateView.setText(logText);
                    }
                    break;
                case 2007:
                    logText += "\r\n二进制文件下载成功";
                    stateView.setText(logText);
                    ProgressHelper.setMessage("二进制文件下载成功");
                    // When no module update is available, the flow ends here: it installs the
                    // package if one was downloaded, otherwise it only logs.
                    if (!moduleManager.isModuleUpdateAvailable()) {
                        ProgressHelper.dismiss();
                        if (apkUpgradeNeeded) {
                            logText += "\r\n升级检测完成，apk准备升级，模块程序无须升级";
                            stateView.setText(logText);
                            ApkInstaller.install(context, "/storage/sdcard0/Bigspeedtest.apk");
                        } else {
                            Log.v(logTag, "apk无须升级，底层无须升级");
                            logText += "\r\n升级检测完成，apk无须升级，模块程序无须升级";
                            stateView.setText(logText);
                        }
                    } else {
                        logText += "\r\n检测到模块程序有更新";
                        stateView.setText(logText);
                        // Module power-up runs on a worker thread. If InitSpeedManager fails, a
                        // dialog with finishRequestCode is posted to the UI thread (its confirm
                        // finishes the activity), and return skips initSpeedModule.
                        new Thread() {
                            @Override
                            public void run() {
                                //测速对象初始化
                                try {
                                    SpeedTestOpenApi.InitSpeedManager();
                                } catch (IllegalStateException e) {
                                    // String.valueOf turns a null exception message into the text
                                    // "null" so the dialog still has a message.
                                    final String errorMsg = String.valueOf(e.getMessage());
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertDialogHelper.showDialog(context, errorMsg, getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, finishRequestCode);
                                        }
                                    });
                                    return;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertDialogHelper.showDialog(context, "模块异常", getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, finishRequestCode);
                                        }
                                    });
                                    return;
                                }
                                //测速模块初始化
                                try {
                                    // speedTestCallback receives the module's later reports.
                                    // speedModulePropertyReport in it continues the upgrade with
                                    // code 2013 and deleteOldFiles.
                                    SpeedTestOpenApi.initSpeedModule(speedTestCallback);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                        // These lines run right after start(), before the worker has done
                        // anything, so the log shows power-up as begun, not finished.
                        logText += "\r\n模块上电，准备升级";
                        stateView.setText(logText);
                        ProgressHelper.setMessage("底层模块程序开始升级...");
                    }
                    break;
                case 2013:
                    // Only logs. deleteOldFiles has already been called by
                    // speedModulePropertyReport, which sent this code.
                    logText += "\r\n模块启动成功，准备删除旧文件";
                    stateView.setText(logText);
                    ProgressHelper.setMessage("模块启动成功");
                    break;
                case 2008:
                    logText += "\r\nping成功，系统启动成功";
                    stateView.setText(logText);
                    ProgressHelper.setMessage("ping成功，系统启动成功");
                    break;
                case 2009:
                    // Same power-off and install-only choice as code 2011, for a failed ping after
                    // module start.
                    logText += "\r\nping失败，系统启动失败，请联系技术支持排查系统故障";
                    stateView.setText(logText);
                    ProgressHelper.dismiss();
                    StPowerMnger.speedTestFuncPowerShutdown(); //断电
                    StPowerMnger.netcardFuncPowerShutdown(); //断电
                    if (apkUpgradeNeeded) {
                        logText += " \r\n升级检测完成，apk准备升级，底层模块程序升级失败";
                        stateView.setText(logText);
                        AlertDialogHelper.showDialog(context, "ping不通，系统启动失败\r\n请联系技术支持排查系统故障\n点击确定仅升级apk", getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, apkUpgradeRequestCode);
                    } else {
                        Log.v(logTag, "apk无须升级，底层未升级");
                        logText += "\r\n升级检测完成，apk未检测到升级，底层模块程序升级失败";
                        stateView.setText(logText);
                    }
                    break;
                //FTP连接失败
                case 2021:

                    // Same power-off and install-only choice as code 2011, for a failed FTP
                    // connection.
                    logText += " \r\nFTP连接失败,请联系技术支持排查FTP功能故障";
                    stateView.setText(logText);
                    ProgressHelper.dismiss();
                    StPowerMnger.speedTestFuncPowerShutdown(); //断电
                    StPowerMnger.netcardFuncPowerShutdown(); //断电
                    if (apkUpgradeNeeded) {
                        logText += " \r\n升级检测完成，apk准备升级，底层模块程序升级失败";
                        stateView.setText(logText);
                        AlertDialogHelper.showDialog(context, "FTP连接失败，\r\n请联系技术支持排查FTP功能故障\r\n点击确定仅升级apk", getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, apkUpgradeRequestCode);
                    } else {
                        Log.v(logTag, "apk无须升级，底层未升级");
                        logText += "\r\n升级检测完成，apk未检测到升级，底层模块程序升级失败";
                        stateView.setText(logText);
                    }
                    break;
                //日志打印显示
                case 2004:
                    // msg.obj must be a String. Code 2004 shows it in both the log and the
                    // progress dialog, 2018 logs it and resumes with continueUpgrade, and 2006
                    // only updates the progress dialog.
                    logText += "\r\n" + (String) msg.obj;
                    stateView.setText(logText);
                    ProgressHelper.setMessage((String) msg.obj);
                    break;
                case 2018:
                    logText += "\r\n" + (String) msg.obj;
                    stateView.setText(logText);
                    moduleManager.continueUpgrade();
                    break;
                case 2006:
                    ProgressHelper.setMessage((String) msg.obj);
                    break;
                case 2005:
                    //下载失败
                    logText += " \r\n底层文件下载失败，请检查网络连接是否正常";
                    stateView.setText(logText);
                    ProgressHelper.dismiss();
                    if (apkUpgradeNeeded) {
                        logText += " \r\n升级检测完成，apk准备升级，底层模块程序升级失败";
                        stateView.setText(logText);
                        AlertDialogHelper.showDialog(context, "FTP连接失败，\r\n请联系技术支持排查FTP功能故障\r\n点击确定仅升级apk", getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, apkUpgradeRequestCode);
                    } else {
                        Log.v(logTag, "apk无须升级，底层未升级");
                        logText += "\r\n升级检测完成，apk未检测到升级，底层模块程序升级失败";
                        stateView.setText(logText);
                    }
                    break;

                case 2019:
                    logText += "\r\n升级成功,断电中...";
                    stateView.setText(logText);

                    // Stores the new module version read from ModuleManager.moduleVersion under
                    // "speetSoftVer" with a "Ver" prefix, then powers the module down. The package
                    // install for this path happens in powerOffReport.
                    PreferenceUtil.putString(context, "speetSoftVer", "Ver" + ModuleManager.moduleVersion);
                    ProgressHelper.show(context, "升级成功,断电中...", progressCallback);
                    shutdownSpeedModule();
                    break;
            }
        }
    };
    /**
     * On screen-off, unless a shutdown is already running, it marks screenOff and powers the
     * module down; powerOffReport then shows a restart prompt instead of installing. Screen-on
     * broadcasts pass through with no effect.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action) && !shuttingDown) {
                Log.e(logTag, "屏灭了");
                screenOff = 1;
                shutdownSpeedModule();
            }
        }

    };

    /**
     * Registers screenReceiver for both screen-on and screen-off broadcasts.
     */
    public void registerScreenReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, intentFilter);
    }

    /**
     * Synchronized and sets shuttingDown first, so the receiver and dialog paths do not overlap a
     * running power-down. It shows progress, closes any alert, and calls destroySpeedModule on a
     * worker thread, whose exceptions are only printed.
     */
    public synchronized void shutdownSpeedModule() {
        shuttingDown = true;
        ProgressHelper.show(context, getString(R.string.key_shutdowning), progressCallback);
        AlertDialogHelper.dismiss();
        new Thread() {
            @Override
            public void run() {
                try {
                    Log.v(logTag, "destroySpeedModule模块销毁");
                    SpeedTestOpenApi.destroySpeedModule();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * onDismiss does nothing, so closing a progress dialog triggers no further step.
     */
    ProgressHelper.ProgressCallback progressCallback = new ProgressHelper.ProgressCallback() {

        @Override
        public void onDismiss() {

        }
    };
    /**
     * Picks the action from AlertDialogHelper.requestCode, matching the codes this class passes to
     * showDialog. Codes 115 and any other unlisted value fall to default and only dismiss.
     */
    AlertDialogHelper.DialogCallback dialogCallback = new AlertDialogHelper.DialogCallback() {
        @Override
        public void onConfirm() {
            switch (AlertDialogHelper.requestCode) {
                case finishRequestCode:
                    AlertDialogHelper.dismiss();
                    finish();
                    break;
                case errorRequestCode:
                    AlertDialogHelper.dismiss();
                    ProgressHelper.dismiss();
                    break;
                // Installs the downloaded package; the dialog is not dismissed here.
                case apkUpgradeRequestCode:
                    ApkInstaller.install(context, "/storage/sdcard0/Bigspeedtest.apk");
                    break;
                // shutdownRequestCode, 0 and 17 all mark shuttingDown and power the module down.
                // Code 0 comes from ReportTest type 0, and 17 from its upgrade-success or
                // no-upgrade results.
                case shutdownRequestCode:
                    shuttingDown = true;
                    ProgressHelper.setMessage(getString(R.string.key_shutdowning));
                    shutdownSpeedModule();
                    break;
                case 0:
                    shuttingDown = true;
                    ProgressHelper.setMessage(getString(R.string.key_shutdowning));
                    shutdownSpeedModule();
                    break;
                case 17:
                    shuttingDown = true;
                    ProgressHelper.setMessage(getString(R.string.key_shutdowning));
                    shutdownSpeedModule();
                    break;
                // Code 195 uploads the result on confirm; on cancel it clears
                // settingsStore.pendingResult instead.
                case 195:
                    SpeedTestOpenApi.upLoadSpeedTestResult();
                    break;
                // Code 225 comes from the ReportTest type 226 dialog; confirming it reruns the
                // init-failure diagnosis.
                case 225:
                    moduleManager.diagnoseInitFailure();
                    break;
                default:
                    AlertDialogHelper.dismiss();
                    break;
            }
        }

        @Override
        public void onCancel() {
            // Only shutdownRequestCode and 195 react to cancel; any other code leaves the dialog
            // as it is.
            switch (AlertDialogHelper.requestCode) {
                case shutdownRequestCode:
                    AlertDialogHelper.dismiss();
                    break;
                case 195:
                    settingsStore.pendingResult = "";
                    AlertDialogHelper.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Receives the module's reports after initSpeedModule. Every UI change in these methods is
     * posted through runOnUiThread.
     */
    SpeedTestOpenApi.UICallback speedTestCallback = new SpeedTestOpenApi.UICallback() {
        @Override
        public void speedModulePropertyReport(SpeedTestOpenApi.SpeedModuleProperty speedModuleProperty) {
            // Region, software version and MAC are saved before any UI work, so they are stored
            // even if the UI step does not run.
            PreferenceUtil.putString(context, "region", speedModuleProperty.getRegion());
            PreferenceUtil.putString(context, "speetSoftVer", "Ver" + speedModuleProperty.getSpeedModuleSoftVersion());
            PreferenceUtil.putString(context, "speedmoduleMac", speedModuleProperty.getSpeedModuleMac());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Marks the module as running, posts code 2013 for the log, then starts the
                    // delete, load, permission and finish chain with deleteOldFiles.
                    moduleState = 1;
                    AlertDialogHelper.dismiss();
                    messageHandler.sendEmptyMessage(2013);
                    moduleManager.deleteOldFiles();
                }
            });
        }

        @Override
        public void speedTestResultReport(int i, SpeedTestOpenApi.SpeedTestResult speedTestResult) {

        }

        @Override
        public void moduleInitStateReport(int speedModuleInitState) {

        }

        // type picks the report kind. For type 17, testCode must be numeric, because
        // Integer.parseInt throws NumberFormatException otherwise.
        @Override
        public void ReportTest(int type, final String testCode) {
            Log.v(logTag, "ReportTest" + testCode);
            switch (type) {
                case 0:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialogHelper.showDialog(context, getString(R.string.key_must_upgrade), getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, 0);
                        }
                    });
                    break;
                case 17:
                    // Example: testCode "1" or "0" shows a dialog with code 17, whose confirm
                    // powers the module down. "4" shows a dialog with errorRequestCode, whose
                    // confirm closes the alert and progress dialogs, and so does any unlisted
                    // value such as "9".
                    switch (Integer.parseInt(testCode)) {
                        case 4:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialogHelper.showDialog(context, "下载文件异常", getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, errorRequestCode);
                                }
                            });
                            break;
                        case 0:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialogHelper.showDialog(context, "无须升级", getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, 17);
                                }
                            });
                            break;
                        case 1:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialogHelper.showDialog(context, "升级成功", getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, 17);
                                }
                            });
                            break;
                        case 2:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialogHelper.showDialog(context, "连不上服务器", getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, errorRequestCode);
                                }
                            });
                            break;
                        case 3:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialogHelper.showDialog(context, "服务器无响应", getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, errorRequestCode);
                                }
                            });
                            break;

                        case 5:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialogHelper.showDialog(context, "服务端响应异常", getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, errorRequestCode);
                                }
                            });
                            break;
                        default:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialogHelper.showDialog(context, "未知异常", getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, errorRequestCode);
                                }
                            });
                            break;
                    }
                    break;
                // Initialization failed: logs it and asks ModuleManager to diagnose why; its
                // findings come back as messageHandler codes.
                case 225:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            logText += "\r\n测速模块初始化失败,检测失败原因...";
                            stateView.setText(logText);
                            ProgressHelper.setMessage("测速模块初始化失败");
                            moduleManager.diagnoseInitFailure();
                        }
                    });
                    break;
                case 226:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Uses request code 225, so confirming reruns diagnoseInitFailure.
                            AlertDialogHelper.showDialog(context, "协议未获有效匹配,请退出功能重新进入", getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, 225);
                        }
                    });
                    break;
                case 115:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressHelper.dismiss();
                            // Shows testCode itself as the message. Code 115 has no case in
                            // dialogCallback, so confirming only dismisses.
                            AlertDialogHelper.showDialog(context, testCode, getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, 115);
                        }
                    });

                    break;
                case 114:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // updateAgency is called on the UI thread before the progress dialog
                            // is shown.
                            SpeedTestOpenApi.updateAgency();
                            ProgressHelper.show(context, "正在升级...", progressCallback);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        @Override
        public void powerOffReport() {
            // Destroys the speed manager before either branch, so both the screen-off and the
            // normal path end with it torn down.
            SpeedTestOpenApi.destroySpeedManager();

            if (screenOff == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(logTag, "收到可以断电退出消息");
                        ProgressHelper.dismiss();
                        // The screen-off path cleans the network setup and offers only a
                        // finishRequestCode dialog. Confirming it finishes the activity without
                        // installing the package.
                        ConfigHelper.NetworkCleaner.clean();
                        AlertDialogHelper.showDialog(context, getString(R.string.key_checkunusual_cutdown_restart), getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, finishRequestCode);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressHelper.dismiss();
                        // Normal end of a module upgrade: the downloaded package is installed now
                        // if apkUpgradeNeeded is set, otherwise the flow only logs completion.
                        if (apkUpgradeNeeded) {
                            logText += " \r\n升级检测完成，apk准备升级，底层模块程序升级完成";
                            stateView.setText(logText);
                            ApkInstaller.install(context, "/storage/sdcard0/Bigspeedtest.apk");
                        } else {
                            Log.v(logTag, "apk未升级，升级完成");
                            logText += "\r\n升级检测完成，apk未检测到升级，底层模块程序升级完成";
                            stateView.setText(logText);
                        }
                    }
                });
            }
        }
    };

}
