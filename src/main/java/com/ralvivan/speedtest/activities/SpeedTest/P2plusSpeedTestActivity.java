/*
 * Runs a network speed test through a speed module reached via SpeedTestOpenApi, showing live
 * readings on a gauge, a chart and text views. onCreate initializes the module, builds the panel
 * and chart from saved settings, then starts an update check whose reports arrive on
 * messageHandler; its code 79 reinitializes the module with uiCallback. From there the module
 * drives the flow: a property report opens the settings dialog, configListener turns its JSON into
 * netTestConfig, ReportTest code 114 starts the test, and result reports update the display until
 * a final state. Confirmed exits and screen-off go through shutDown and end in powerOffReport, and
 * the exiting flag stops a screen-off from starting it again.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.speedtest.banana.SpeedTest.a.AlertDialogUtil;
import com.ralvivan.speedtest.banana.SpeedTest.format.RegionControl;
import com.ralvivan.speedtest.banana.SpeedTest.dialog.PopSetDialog;
import com.ralvivan.DebugLog;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.speedtest.banana.SpeedTest.a.WaitDialog;
import com.ralvivan.speedtest.banana.SpeedTest.a.SpeedChart;
import com.ralvivan.support.util.JsonUtils;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.speedtest.ftp.ApkUpdateManager;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.banana.AppRootActivity;
import com.ralvivan.speedtest.controls.gauge.SpeedometerGauge;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.SenterLog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog ids passed to AlertDialogUtil.showDialog are shared with dialogListener, which switches
 * on AlertDialogUtil.type, so a new dialog's id decides what its OK and Cancel buttons do.
 */
public class P2plusSpeedTestActivity extends AppRootActivity {
    /**
     * Static, so it lives beyond one instance of the activity; within this class it is only
     * forwarded to PopSetDialog.showDialog.
     */
    public static int connectMode = 0;
    /**
     * Built in loadSettings, so it stays null if onCreate returned early after a failed module
     * init.
     */
    private SpeedTestPanel panel;
    /**
     * Set in onCreate and used by the callbacks for dialogs, toasts and preferences; onDestroy
     * sets it back to null.
     */
    public Context context = null;
    public Activity activity = null;
    public static String TAG = "P2plusSpeedTestActivity";
    public SpeedChart speedGauge;
    public ApkUpdateManager updateChecker;
    /**
     * Dialog id 0x45 (69) for the exit confirmation; on OK dialogListener starts shutDown, on
     * Cancel it only dismisses.
     */
    public static final int EXIT_REQUEST = 0x45;
    /**
     * Time of the last back press that showed the hint toast; starting at 0 makes the first press
     * always count as a first press.
     */
    private long lastBackPressTime = 0;
    /**
     * Stays null until configListener parses the settings dialog's JSON; startSpeedTest hands it
     * to the module as it is, and a failed parse keeps the previous value.
     */
    public SpeedTestOpenApi.NetSpeedTestConfigBean netTestConfig = null;
    /**
     * Replaced on every result report by parsing result.speedResult.
     */
    public SpeedBoxActivity.BoxResult speedTestResult = null;
    /**
     * Speeds are held in the module's raw units and converted for display with
     * NetTool.convertSpeedF(unit, value, 1024); panel.reset zeroes the three speeds.
     */
    double currentSpeed = 0, avgSpeed = 0, maxSpeed = 0, cpuRate = 0,
            memoryRate = 0;

    final public int retryCount = 8;
    /**
     * Only "Mbps" and "KB/s" select a gauge scale in setUnit; the same string is appended to every
     * displayed value.
     */
    public String unit = "Mbps";
    /**
     * Upper end of the chart's x range and the value startSpeedTest is called with; read from
     * preferences (default 20) and replaced by configListener.
     */
    public int    testTime    = 20;
    /**
     * Set to 1 after the module's properties arrive, 2 after settings are applied, 3 after the
     * start command is sent, and 0 in onDestroy.
     */
    public  int testStage = 0;
    /**
     * 1 once a screen-off started the shutdown; powerOffReport then shows a dialog instead of
     * finishing straight away.
     */
    public int screenOff = 0;
    public boolean moduleReady = false;
    /**
     * Once true it stays true: it stops a screen-off from calling shutDown again and stops Back on
     * a wait dialog from offering the exit prompt.
     */
    public boolean exiting = false;
    /**
     * X coordinate of the next chart point; startSpeedTest sets it to 0 and each result report
     * uses and then increments it.
     */
    public int sampleIndex = 0;


    /**
     * Two presses within 2000 ms open the exit dialog. Example: a press at 10000 ms shows the
     * toast and stores 10000; one at 11500 (gap 1500) opens the dialog; one at 13000 instead (gap
     * 3000) shows the toast again.
     */
    @Override
    public void onBackPressed() {
        // 双击（间隔2秒）退出程序功能
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(),
                    R.string.key_double_click_exit_test,
                    Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // lastBackPressTime is not updated here, so a further quick press opens the dialog
            // again.
            AlertDialogUtil
                    .showDialog(context, getString(R.string.key_areyousure_exit),
                            getString(R.string.idPrompt),
                            getString(R.string.idCancel),
                            getString(R.string.idOk), null,
                            dialogListener, EXIT_REQUEST);
            Log.v(TAG, "onBackPressed");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before loadSettings, because building the panel looks its views
        // up with findViewById.
        super.onCreate(savedInstanceState);
        //屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //主布局
        setContentView(R.layout.activity_speettest);
        // 设置全局ContexT
        RegionControl.appContext = getApplicationContext();
        // Both references point at this activity; the anonymous callbacks below use them for
        // dialogs, toasts and preferences.
        context = this;
        activity = this;
        // 注册屏幕监听
        registerScreenReceiver();

        // Either exception shows a dialog with id 8, whose OK finishes the activity, and the early
        // return leaves panel, chart and update check unset.
        try{
            // 初始化模块端
            SpeedTestOpenApi.InitSpeedManager();
        }catch (IllegalStateException e){
            // The exception's own message becomes the dialog text.
            AlertDialogUtil.showDialog(context, e.getMessage().toString(), getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogListener, 8);
            return;
        }catch (IOException e){
            e.printStackTrace();
            AlertDialogUtil.showDialog(context, getString(R.string.key_moduleAbnormal), getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogListener, 8);
            return;
        }
        // 模块初始化成功
        moduleReady = true;
        if(moduleReady){
            // The if never fails here because moduleReady was just set. connectMode stays 0 if
            // init throws, and it is the mode later passed to PopSetDialog.showDialog.
            connectMode = 358;
        }
        // 读取所有设置项，进入速度测试界面
        loadSettings();
        //加载框
        WaitDialog.showWaitDialog(context,getString(R.string.key_checkupdata), progressListener);
        //软件更新用的
        updateChecker = new ApkUpdateManager(context, activity, messageHandler);
        // The result comes back as messages to messageHandler; the wait dialog shown above stays
        // until a later message or module callback dismisses it.
        updateChecker.requestApkUpdate("Giga327");
    }

    /**
     * The handler is created while the activity is being constructed, so its messages are handled
     * on that (main) thread. ApkUpdateManager reports through it by message code.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Codes come from ApkUpdateManager: 78 carries update details, 74 and 76 change the
            // wait text, 75 and 65 close the activity, and 79 starts module initialization; other
            // codes are ignored.
            switch (msg.what) {
                case 78:
                    Log.d(TAG, "软件需要更新");
                    // Bundle lookups for missing keys give null strings and 0 for fileSize, which
                    // are passed on to showUpdateDialog unchanged.
                    Bundle bundle = msg.getData();
                    String updateInfo = bundle.getString("updateInfo");
                    String downloadUrl = bundle.getString("downloadUrl");
                    long fileSize = bundle.getLong("fileSize");
                    updateChecker.showUpdateDialog(updateInfo, downloadUrl, fileSize);
                    break;
                case 74:
                    WaitDialog
                            .updateMessage(getString(R.string.key_willdownload));
                    break;
                case 76:
                    // arg1 is shown as the percentage, so arg1 = 42 produces a line ending in
                    // "42%".
                    WaitDialog.showWaitDialog(context,
                            getString(R.string.key_downloadnow) + "\r\n"
                                    + getString(R.string.key_downloadpersent)
                                    + msg.arg1 + "%\r\n"
                                    + getString(R.string.key_pleasewaiting),

                            progressListener);
                    break;
                case 75:
                    // The wait dialog is dismissed before finish so it does not outlive the
                    // activity's window.
                    WaitDialog.dismissWaitDialog();
                    finish();
                    break;
                case 65:
                    // Same close path as code 75, with a download-error toast shown first.
                    Toast.makeText(
                            context,
                            getString(R.string.key_downloaderr),
                            Toast.LENGTH_LONG).show();
                    WaitDialog.dismissWaitDialog();
                    finish();
                    break;
                case 79:
                    // Re-init runs off the UI thread. An I/O failure shows the id 8 dialog, which
                    // finishes the activity; after other failures the progress dialog stays until a
                    // module callback dismisses it.
                    new Thread(){
                        public void run() {
                            try{
                            SpeedTestOpenApi.InitSpeedManager();
                            // uiCallback is registered here, so every later property, result,
                            // error and power-off report reaches this activity through it; the
                            // returned flag is only logged.
                            boolean initSpeedModule = SpeedTestOpenApi.initSpeedModule(uiCallback);
                            Log.e(TAG,"初始化是否成功"+initSpeedModule);
                            }catch (IOException e){
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        AlertDialogUtil.showDialog(context, getString(R.string.key_moduleAbnormal), getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogListener, 8);
                                    }
                                });
                            }catch (IllegalStateException e){
                                e.getMessage();
                            }
                        }
                    }.start();
                    // Runs right after start() without waiting for the thread, replacing the
                    // update-check text with the module-initialization message.
                    WaitDialog.showWaitDialog(context, getString(R.string.key_speedModuleInitialization), progressListener);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取网络配置
     */
    public PopSetDialog.ResultCallback configListener = new PopSetDialog.ResultCallback() {
        @Override
        public void onResult(JSONObject  jsonObject) {
            try {
                String newUnit     = unit;
                // Absent keys fall back differently: unit keeps its current value, but testTime
                // becomes 15, not the previous value. Example: {"unit":"KB/s"} yields unit KB/s
                // and testTime 15.
                int    newTestTime = 15;
                // hasJsonKey guards against missing keys; a key holding the wrong type still
                // throws JSONException, which skips every step below.
                if (NetTool.hasJsonKey(jsonObject, "unit")) {
                    newUnit = jsonObject.getString("unit");
                }
                if (NetTool.hasJsonKey(jsonObject,"threadNumber")){
                    jsonObject.getInt("threadNumber");
                }

                if (NetTool.hasJsonKey(jsonObject, "testTime")) {
                    newTestTime = jsonObject.getInt("testTime");
                }
                if (NetTool.hasJsonKey(jsonObject, "url")) {
                    jsonObject.getString("url");
                }
                // 更新测试界面
                unit = newUnit;
                // The fields change only after every read above has succeeded, so a bad value
                // leaves unit and testTime as they were.
                testTime = newTestTime;
                // The chart's x range follows the new testTime, and panel.reset re-applies the
                // unit to the gauge scale.
                speedGauge.setupChart(0,testTime, 0, 100,unit);
                panel.reset();
                // 更新网络测试参数
                 try {
                   // The whole JSON, including keys not read above, goes to the module's parser;
                   // any failure is printed and leaves netTestConfig unchanged.
                   netTestConfig=SpeedTestOpenApi.NetSpeedTestConfigBean.getParamToNetST(jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //设置界面设置网络
                testStage = 2;
                // 提示正在下发配置页面
                WaitDialog.showWaitDialog(context,
                        getString(R.string.key_configuringTheNetwor),
                        progressListener);
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    };
    /**
     * 弹框的回调
     */
    AlertDialogUtil.AlertCallback dialogListener = new AlertDialogUtil.AlertCallback() {
        @Override
        public void onPositiveClick() {
            // AlertDialogUtil.type holds the id passed as the last argument of the most recent
            // showDialog; ids 0, EXIT_REQUEST, 225 and 226 all lead to shutDown.
            switch (AlertDialogUtil.type) {
                // 手动退出或需要断电的提示确定
                case 0:
                case EXIT_REQUEST:
                case 225:
                case 226:
                    exiting = true;
                    WaitDialog.updateMessage(getString(R.string.key_shutdowning));
                    shutDown();
                    break;
                // Id 8 marks dialogs after which the activity cannot go on: failed module init and
                // the screen-off power-off prompt.
                case 8:
                    AlertDialogUtil.dismissDialog();
                    finish();
                    break;
                // On OK, id 195 asks the module to upload the result again; on Cancel it clears
                // the region name instead.
                case 195:
                    // 再次重发
                    SpeedTestOpenApi.upLoadSpeedTestResult();
                    break;
                // 确定对话框
                default:
                    // Other ids, such as 115, 227 and most result states used as ids, are only
                    // dismissed.
                    AlertDialogUtil.dismissDialog();
                    break;
            }
        }

        @Override
        public void onNegativeClick() {
            // Cancel acts only for the exit prompt and id 195; for any other id nothing is done
            // here.
            switch (AlertDialogUtil.type) {
                case EXIT_REQUEST:
                    AlertDialogUtil.dismissDialog();
                    break;
                case 195:
                    RegionControl.INSTANCE.regionName = "";
                    AlertDialogUtil.dismissDialog();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     *  进度框的回调
     */
    WaitDialog.BackKeyCallback progressListener = new WaitDialog.BackKeyCallback() {
        // Back on a wait dialog opens the exit confirmation, except once a shutdown is under way,
        // when it does nothing.
        @Override
        public void onBack() {
            //是否确定退出
            if (!exiting) {

                AlertDialogUtil.showDialog(
                        context,
                        getString(R.string.key_areyousure_exit),
                        getString(R.string.idPrompt),
                        getString(R.string.idCancel),
                        getString(R.string.idOk),
                        null, dialogListener, EXIT_REQUEST);
            }
        }
    };

    /**
     * 模块监听
     */
    SpeedTestOpenApi.UICallback uiCallback = new SpeedTestOpenApi.UICallback() {

        // Module reports may come from another thread, so all view work runs inside runOnUiThread;
        // result is read for logging before that.
        @Override
        public void speedTestResultReport(final int state,final  SpeedTestOpenApi.SpeedTestResult result) {
            // 速度测试状态回调
            SenterLog.info(TAG, "测速处于" + state
                    + "阶段" + result.speedResult);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 关闭进度提示
                    WaitDialog.dismissWaitDialog();
                    // Every report first sets param off, start off and stop on; only the final
                    // report below turns param and start back on and stop off.
                    panel.setButtonsEnabled(false, false, true);

                    // 速度测试结果运算
                    speedTestResult = JsonUtils.fromJson(result.speedResult,
                            SpeedBoxActivity.BoxResult.class);

                    // State 0 is a running sample; any other value ends the test and is also used
                    // as the result dialog's id, so OK on it follows dialogListener's case for
                    // that number.
                    if (state == 0) {
                        // 更新速度
                        currentSpeed = speedTestResult.currentSpeed; // 下载速率
                        avgSpeed = speedTestResult.downAvgSpeed; // 下载平均速率
                        maxSpeed = speedTestResult.downPeakSpeed; // 下载峰值速率
                        cpuRate = speedTestResult.cpuRate; // cpu
                        memoryRate = speedTestResult.memoryRate; // 内存占比
                        double sp = currentSpeed;
                        // The current speed goes to the gauge and tip text; cpu and memory rates
                        // are written to views the panel keeps invisible.
                        panel.updateSpeed((float) sp, (float) avgSpeed,
                                (float) maxSpeed, cpuRate, memoryRate);
                        // 显示在debug上
                        DebugLog.e(
                                "> CurrentSpeed:"
                                        + NetTool.convertSpeedF(unit,
                                        (float) sp, 1024)
                                        + unit
                                        + ";avgspeed:"
                                        + NetTool.convertSpeedF(unit,
                                        (float) avgSpeed, 1024)
                                        + unit
                                        + " ;maxSpeed:"
                                        + NetTool.convertSpeedF(unit,
                                        (float) maxSpeed, 1024)
                                        + unit);
                    } else {
                        Log.v(TAG, "测速结束表盘归零");
                        // Re-enables param and start and disables stop, overriding the setting
                        // made at the top of this runnable.
                        panel.setButtonsEnabled(true, true, false);
                        // The dialog text combines the state, the raw result and the current unit.
                        String tmpResult = RegionControl.INSTANCE.formatResultWithSuffix(

                                state, result, unit);
                        // 弹出测试结果
                        AlertDialogUtil.showDialog(context, tmpResult,
                                getString(R.string.idPrompt), null,
                                getString(R.string.idOk), null,
                                dialogListener, state);
                        // 停止测试关闭
                        panel.updateSpeed(0f, (float) avgSpeed,
                                (float) maxSpeed, 0, 0);
                    }
                    // Runs for both branches; after a final state currentSpeed still holds the
                    // last sample, so one more point at that speed is added. Example: samples at x
                    // = 0..19, then the end report adds x = 20.
                    speedGauge.addPoint(sampleIndex++, NetTool.convertSpeedF(unit,
                            (float) currentSpeed, 1024));
                }
            });
        }

        // Preferences are written on the reporting thread; only the dialog work is posted to the
        // UI thread.
        @Override
        public void speedModulePropertyReport(final SpeedTestOpenApi.SpeedModuleProperty property) {
            //获取速度模块基本信息
            Prefs.putPrefString(context, "region",
                    property.getRegion());
            // Stored with a "Ver" prefix, so version 2.1 is saved as "Ver2.1".
            Prefs.putPrefString(context, "speetSoftVer", "Ver"
                    + property.getSpeedModuleSoftVersion());
            Prefs.putPrefString(context, "speedmoduleMac",
                    property.getSpeedModuleMac());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Both dialogs are dismissed so the settings dialog opens alone; its result
                    // goes to configListener.
                    testStage = 1;
                    WaitDialog.dismissWaitDialog();
                    AlertDialogUtil.dismissDialog();
                    //开始获取测速配置
                    PopSetDialog
                            .showDialog(context,connectMode,
                                    configListener, null);
                }
            });
        }

        public void moduleInitStateReport(int errorCode) {

        }

        @Override
        public void ReportTest(final int errorCode, final String descripition) {
            // 错误回调
            Log.v(TAG, "ReportTest" + descripition);
            // Codes not listed are only logged. Code 114 starts a test with the current testTime;
            // the others show a dialog whose id picks the OK action.
            switch (errorCode) {
                case 114:
                    //开始测速
                    runOnUiThread(new Runnable() {
                        public void run() {
                            startSpeedTest(testTime);
                        }
                    });
                    break;
                // Dialog id 0 makes OK run shutDown.
                case 0:
                    //版本太低
                    runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialogUtil.showDialog(context,
                                    getString(R.string.key_must_upgrade),
                                    getString(R.string.idPrompt), null,
                                    getString(R.string.idOk), null,
                                    dialogListener, 0);
                        }
                    });
                    break;
                // Id 227 has no case in dialogListener, so OK only dismisses; the module's
                // description is appended to the message.
                case 227:
                    //模块解析失败
                    runOnUiThread(new Runnable() {
                        public void run() {
                            WaitDialog.dismissWaitDialog();
                            AlertDialogUtil.showDialog(context,
                                    getString(R.string.key_agencyanalysisErr)
                                            + descripition,
                                    getString(R.string.idPrompt), null,
                                    getString(R.string.idOk), null,
                                    dialogListener, 227);

                        }
                    });
                    break;
                // Shown with id 225 rather than 226, so OK shuts the module down just as for code
                // 225.
                case 226:
                    //服务协议不匹配
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialogUtil.showDialog(context,
                                    getString(R.string.key_protocolNotMatch),
                                    getString(R.string.idPrompt), null,
                                    getString(R.string.idOk), null,
                                    dialogListener, 225);
                        }
                    });
                    break;
                // The module's description is the whole message, and id 115 is only dismissed on
                // OK.
                case 115:
                    //测试异常
                    runOnUiThread(new Runnable() {
                        public void run() {
                            WaitDialog.dismissWaitDialog();
                            AlertDialogUtil.showDialog(
                                    context,
                                    descripition,
                                    getString(R.string.idPrompt),
                                    null, getString(R.string.idOk),
                                    null, dialogListener,
                                    115);
                        }
                    });
                    break;
                case 225:
                    //模块错误请重启
                    runOnUiThread(new Runnable() {
                        // Id 225 makes OK run shutDown.
                        public void run() {
                            WaitDialog.dismissWaitDialog();
                            AlertDialogUtil.showDialog(context,
                                    getString(R.string.key_modeerr_restart),
                                    getString(R.string.idPrompt), null,
                                    getString(R.string.idOk), null,
                                    dialogListener, 225);
                        }
                    });
                    break;
            }
        }

        // Ends the exit started by shutDown; the manager is destroyed on the reporting thread
        // before any UI work is posted.
        @Override
        public void powerOffReport() {
            //可以断电退出回调测试完毕模块
            // 释放模块类
            SpeedTestOpenApi.destroySpeedManager();
            // A screen-off shutdown closes the settings dialog and shows a prompt with id 8, whose
            // OK finishes; otherwise the activity finishes straight away.
            if (screenOff == 1) {
                // 息屏导致退出的断电提示用户断电
                runOnUiThread(new Runnable() {
                    public void run() {
                        Log.e(TAG, "收到可以断电退出消息");
                        WaitDialog.dismissWaitDialog();
                        // 清理网卡
                        PopSetDialog.instance
                                .dismiss();
                        AlertDialogUtil
                                .showDialog( context,
                                        getString(R.string.key_checkunusual_cutdown_restart),
                                        getString(R.string.idPrompt),
                                        null,
                                        getString(R.string.idOk), null,
                                        dialogListener,
                                        8);
                    }
                });
            } else {
                // 正常退出关闭提示框关闭界面
                runOnUiThread(new Runnable() {
                    public void run() {
                        WaitDialog.dismissWaitDialog();
                        finish();
                    }
                });
            }
        }
    };

    /**
     * 开始测速
     */
    public void startSpeedTest(int values) {
        // 起始采样位置为0
        sampleIndex = 0;
        // 重置速度仪
        speedGauge.setupChart(0, values, 0, 100, unit);
        // 重置表盘，给右下角初始速度设置为0
        panel.reset();
        //开始测速
        try {
            // Any exception from the start call shows a toast and returns before testStage and the
            // wait dialog change, leaving the gauge and chart already reset.
            SpeedTestOpenApi.startSpeedTest(netTestConfig);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
            Toast.makeText(context, R.string.key_param_err_order_send_false,
                    Toast.LENGTH_LONG).show();
            return;
        }
        testStage = 3;
        // This wait dialog stays up until the first result report dismisses it.
        WaitDialog
                .showWaitDialog(context,
                        "测速指令下发", progressListener);
    }
    /**
     * 向面板接收信息
     */
    private class SpeedTestPanel {
        // 底部状态
        private LinearLayout charLayout = (LinearLayout) findViewById(R.id.char_speet);
        /**
         * Panel fields are looked up with findViewById when the panel is built; charLayout hosts
         * the SpeedChart and stateLayout starts hidden.
         */
        private LinearLayout stateLayout = (LinearLayout) findViewById(R.id.layout_state);
        // 显示模块的CPU百分比
        private TextView cpuRateText = (TextView) findViewById(R.id.idcpurate);
        // 显示模块的内存百分比
        private TextView memoryRateText = (TextView) findViewById(R.id.idmemoryrate);
        //模块测速CPU
        private TextView cpuRateTsText = (TextView) findViewById(R.id.idcpurate_ts);
        //模块测速内存
        private TextView memoryRateTsText = (TextView) findViewById(R.id.idmemoryrate_ts);
        // 当前测试设置的单位
        private TextView unitText = (TextView) findViewById(R.id.textView_meter_Uint);
        // 显示平均速度值
        private TextView avgText = (TextView) findViewById(R.id.idSpeedTestMainActivity_Head_Speed_tvAverage);
        // 显示最大速度值
        private TextView maxText = (TextView) findViewById(R.id.idSpeedTestMainActivity_Head_Speed_tvMax);

        // 网络参数设置
        private Button paramButton = (Button) findViewById(R.id.idSpeedTestMainActivity_action_btnParamset);

        // 速度测试-仪表
        private SpeedometerGauge gauge = (SpeedometerGauge) findViewById(R.id.idSpeedTestMainActivity_GraphicInfo_speedometer);

        // 当前速度提示
        private TextView tipText = (TextView) findViewById(R.id.idSpeedTestMainActivity_tip_tvTip);

        /**
         * The calls to setButtonsEnabled in this class keep exactly one of start and stop enabled
         * at a time.
         */
        private Button startButton = (Button) findViewById(R.id.idSpeedTestMainActivity_action_btnStartTest);
        private Button stopButton = (Button) findViewById(R.id.idSpeedTestMainActivity_action_btnStopTest);

        /**
         * Hides the CPU and memory texts and the state bar; updateSpeed still writes the CPU and
         * memory values, which stay hidden.
         */
        public SpeedTestPanel() {
            cpuRateText.setVisibility(View.INVISIBLE);
            memoryRateText.setVisibility(View.INVISIBLE);
            cpuRateTsText.setVisibility(View.INVISIBLE);
            memoryRateTsText.setVisibility(View.INVISIBLE);
            stateLayout.setVisibility(View.INVISIBLE);
            //设置点击监听方法
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each listener passes its view id to checkClickInterval, so repeated clicks
                    // are filtered per button before any action runs.
                    int id = view.getId();
                    SenterLog.debug(TAG, "点击KEY" + id);
                    // 筛选有效点击的重复
                    if (NetTool.checkClickInterval(id)) {
                        startSpeedTest(testTime);
                    }
                }
            });
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = view.getId();
                    Log.e(TAG, "点击KEY" + id);
                    if (NetTool.checkClickInterval(id)) {
                        // Stop only sends the command; the buttons and gauge change when the
                        // module's final result report arrives.
                        SpeedTestOpenApi.stopSpeedTest();
                    }
                }
            });
            paramButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = view.getId();
                    Log.e(TAG, "点击KEY" + id);
                    if (NetTool.checkClickInterval(id)) {
                        // Any open alert is dismissed before the settings dialog reopens; its
                        // result runs configListener again, which resets the display and rebuilds
                        // netTestConfig.
                        AlertDialogUtil.dismissDialog();
                        PopSetDialog
                                .showDialog(context, connectMode, configListener, null);
                    }
                }
            });
            // 初始化仪表盘
            this.reset();
        }

        /**
         * 表盘归零
         */
        public void reset() {
            // runOnUiThread runs at once when already on the main thread and posts otherwise, so
            // reset works from any caller; zeroing the speeds also resets the value the chart
            // plots next.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentSpeed = 0;
                    avgSpeed = 0;
                    maxSpeed = 0;
                    gauge.setSpeed(0);
                    tipText.setText("");
                    avgText.setText("-");
                    maxText.setText("-");
                    cpuRateText.setText("-");
                    memoryRateText.setText("-");
                    // setUnit changes views and does not post itself, so it is called inside this
                    // runnable.
                    setUnit(unit);
                }
            });
        }

        /**
         * 表盘更新
         */
        public void updateSpeed(final Float speed, final Float avg,
                               final Float max, final double cpu, final double memory) {
            // avg and max are boxed so null shows "-"; the callers in this class pass floats,
            // which box to non-null values.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each value is converted with the same unit and factor 1024 as the chart, so
                    // gauge, texts and chart agree.
                    final float sp = NetTool.convertSpeedF(unit, speed, 1024);
                    gauge.setSpeed(sp);
                    // 更新当前速度
                    tipText.setText(getString(R.string.key_current_speet)
                            + String.format("%.2f " + unit, sp));
                    // %.2f gives two decimals in the default locale, so 12.5 with Mbps shows
                    // "12.50 Mbps".
                    avgText.setText(avg != null ? String.format("%.2f "
                            + unit, NetTool.convertSpeedF(unit, avg, 1024)) : "-");
                    maxText.setText(max != null ? String.format("%.2f "
                            + unit, NetTool.convertSpeedF(unit, max, 1024)) : "-");
                    // Raw doubles are shown unformatted, so 12.5 becomes "12.5".
                    cpuRateText.setText(cpu + "");
                    memoryRateText.setText(memory + "");

                }
            });
        }

        /**
         * 单位更改
         *
         * @param unit 单位
         */
        public void setUnit(String unit) {
            // The parameter shadows the field unit; reset passes the field's value.
            unitText.setText(unit);
            gauge.setLabelConverter(new SpeedometerGauge.LabelConverter() {
                @Override
                public String getLabelFor(double minorTickSpeed,
                                     double majorTickStep) {
                    // Tick labels are the tick's speed rounded to a whole number.
                    return String.valueOf((int) Math.round(minorTickSpeed));
                }
            });
            // Mbps uses 1080 with a 90 step, giving 12 major intervals; KB/s uses 76800 with a
            // 12800 step, giving 6; any other unit keeps the gauge's previous scale.
            if (unit.equals("Mbps")) {
                gauge.setMaxSpeed(1080);
                gauge.setMajorTickStep(90);
                gauge.setMinorTicks(1);
            } else if (unit.equals("KB/s")) {
                gauge.setMaxSpeed(76800);
                gauge.setMajorTickStep(12800);
                gauge.setMinorTicks(1);
            }
        }

        /**
         * 设置界面启用不启用
         */
        public void setButtonsEnabled(final boolean param, final boolean start,
                               final boolean stop) {
            // Arguments are in the order param, start, stop, and are applied on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    paramButton.setEnabled(param);
                    startButton.setEnabled(start);
                    stopButton.setEnabled(stop);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is registered before module init in onCreate, so it is registered here even
        // when onCreate returned early.
        super.onDestroy();
        //注销广播接收者
        unregisterReceiver(screenReceiver);
        // 关闭弹框和进度框
        AlertDialogUtil.dismissDialog();
        WaitDialog.dismissWaitDialog();
        // Dialogs are closed before context is set to null.
        context = null;
        testStage = 0;
    }

    /**
     * 注册屏幕监听广播
     */
    public void registerScreenReceiver() {
        // Both screen on and screen off are registered, but onReceive acts only on screen off.
        IntentFilter filter = new IntentFilter();

        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);

    }

    /**
     * 监听广播
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A screen-off outside an exit records screenOff = 1 and starts shutDown, so
            // powerOffReport later shows the restart prompt instead of finishing.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {// 屏幕变黑
                //避免多次关断电
                if (!exiting) {
                    Log.e(TAG, "屏灭了");
                    screenOff = 1;
                    shutDown();
                }
            }
        }
    };

    /**
     * 关断电同步锁
     */
    public synchronized void shutDown() {
        // synchronized keeps two calls from running these steps at the same time; setting exiting
        // first also makes Back on the wait dialog shown next do nothing.
        exiting = true;
        WaitDialog.showWaitDialog(context,
                getString(R.string.key_shutdowning), progressListener);
        AlertDialogUtil.dismissDialog();
        // destroySpeedModule runs off the UI thread; completion arrives later through
        // powerOffReport, which destroys the manager and then finishes or shows the restart
        // prompt.
        new Thread() {
            public void run() {
                try {
                    //执行模块关闭
                    Log.v(TAG, "destroySpeedModule模块销毁");
                    SpeedTestOpenApi.destroySpeedModule();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 读取默认设置项
     */
    public void loadSettings() {
        // 获取单位
        unit = Prefs.getPrefString(context, "whichUnit",
                "Mbps");
        // 获取测速时间
        testTime = Prefs.getPrefInt(context, "testtime",20);

        // The panel reads its views with findViewById at construction, so it must be built after
        // setContentView. It must also exist before SpeedChart, which uses panel.charLayout.
        panel = new SpeedTestPanel();
        // 初始化速度仪
        speedGauge = new SpeedChart(context, panel.charLayout);
        // 初始化速度仪参数
        speedGauge.setupChart(0, testTime, 0, 100, unit);
        // 初始化测试界面
        panel.setButtonsEnabled(true, true, false);

    }


}
