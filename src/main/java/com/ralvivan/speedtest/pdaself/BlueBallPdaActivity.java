/*
 * Runs a network speed test from one screen. The user fills a settings dialog, and an outside
 * component brings the network up and reports back through notifyHandler. On success, startTest
 * sends the saved parameters and thread counts to RegionControl.ACTIVE_HANDLER, which reports
 * progress to stateListener. Both callbacks switch to the UI thread and drive the private
 * StepViewController, which shows up to four step rows (network setup, download, upload, finish)
 * and records the current step in the shared stage field. Alert dialogs route their button presses
 * to alertListener, keyed by the code passed when the dialog was shown. Leaving goes through
 * shutdown, which stops the test and disconnects on a background executor; the screen turning off
 * triggers the same path.
 */
package com.ralvivan.speedtest.pdaself;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.logger.Logger;

import com.ralvivan.speedtest.GpioControlService;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.SpeedTestApplication;
import com.ralvivan.speedtest.banana.AppRootActivity;
import com.ralvivan.speedtest.banana.SpeedTest.ServerSetDialog;
import com.ralvivan.speedtest.banana.SpeedTest.ThreadNumberDialog;
import com.ralvivan.speedtest.banana.SpeedTest.a.AlertDialogUtil;
import com.ralvivan.speedtest.banana.SpeedTest.a.WaitDialog;
import com.ralvivan.speedtest.banana.SpeedTest.dialog.PopSetDialog;
import com.ralvivan.speedtest.banana.SpeedTest.format.RegionControl;
import com.ralvivan.speedtest.pdaself.result.SpeedResult;
import com.ralvivan.speedtest.pdaself.result.TestResult;
import com.ralvivan.speedtest.pdaself.task.ProgressListener;
import com.ralvivan.speedtest.pdaself.task.SpeedCodes;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.speedtest.util.SpeedTestConfig;
import com.ralvivan.support.openapi.IHandlerLikeNotify;
import com.ralvivan.support.openapi.StPowerMnger;
import com.ralvivan.support.util.JsonUtils;

import org.json.JSONObject;

public class BlueBallPdaActivity extends AppRootActivity {
    public static String TAG = "BlueActivity";
    /**
     * Step currently on screen. It starts at 1 for network setup and is set to 2, 3 and 4 by
     * showNetSetSuccess, showDownloadOver and showUploadOver; showError picks which row gets the
     * error message from this value.
     */
    public int stage;
    public Activity activity;
    /**
     * Set by shutdown and never cleared here. Once set, it stops startTest, further screen-off
     * shutdowns and the back-key exit prompt on the wait dialog.
     */
    public boolean exiting;
    /**
     * Settings JSON from the last PopSetDialog result, replaced on each onResult; startTest adds
     * the two thread counts to it before passing it on.
     */
    private JSONObject params;
    private StepViewController viewController;
    public Context context;
    /**
     * Time of the back press that opened the two-second double-press window in onBackPressed.
     */
    private long lastBackTime;
    /**
     * These codes are passed as the dialog type to AlertDialogUtil.showDialog, and alertListener
     * switches on AlertDialogUtil.type to decide what the OK button does.
     */
    public static final int CODE_EXIT_CONFIRM = 0x45;
    public static final int CODE_CLOSE_ONLY = 0x47;//只退出程序
    public static final int CODE_POWER_OFF = 0x46;//退出并关闭网卡电源
    /**
     * Read from the "who" intent extra in onCreate and passed to every PopSetDialog.showDialog
     * call; two of its values also pick the window title.
     */
    public static int testMode;
    /**
     * Last progress state reported to stateListener; it starts at 0xA, the same value
     * stateListener treats as test finished.
     */
    public int lastState;
    /**
     * Set to 1 only by the screen-off receiver, so a later disconnect notification (what == 4)
     * shows the power-off prompt instead of just finishing.
     */
    public int screenOffFlag = 0;
    /**
     * Registered for both screen on and screen off, but only screen off acts. It starts a full
     * shutdown unless one is already running.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (!BlueBallPdaActivity.this.exiting) {
                    Logger.logInfo(TAG, "屏灭了");
                    screenOffFlag = 1;
                    shutdown();
                }
            }
        }
    };

    /**
     * Becomes true only in a notify branch that reports the network is up; startTest refuses to
     * run without it, and the stop button only resets the handler when it is true.
     */
    public boolean netReady;
    IHandlerLikeNotify notifyHandler;

    /**
     * Creating the controller binds every view and shows the initializing text, so this must run
     * after setContentView. Setup and start are enabled, stop is disabled.
     */
    public void initViews() {
        this.viewController = new StepViewController();
        this.viewController.setButtonsEnabled(true, true, false);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; both calls must stay paired or the
     * receiver leaks or unregistering throws.
     */
    public void registerScreenReceiver() {
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(this.screenReceiver, screenFilter);
    }

    /**
     * Called from the start button and from each network-success branch of notifyHandler. It does
     * nothing while exiting, and shows a toast instead of testing while netReady is false.
     */
    public void startTest() {
        int threadNum, uploadThreadNum;
        String msg;
        if (this.exiting) {
            return;
        }
        try {
            if (this.netReady) {
                // Thread counts come from preferences each time, falling back to SpeedTestConfig
                // defaults, so a change made in ThreadNumberDialog applies to the next run.
                threadNum = Prefs.getPrefInt(this.context, "threadnumber", SpeedTestConfig.defaultThreadCount);
                uploadThreadNum = Prefs.getPrefInt(this.context, "threadNumberUp", SpeedTestConfig.defaultUploadThreadCount);
                this.params.put("threadnumber", threadNum);
                this.params.put("threadNumberUp", uploadThreadNum);
                msg = JsonUtils.toJson(this.params);
                Logger.logObject(this.TAG, msg);
                // During a run only the stop button is enabled; stateListener enables setup and
                // start again when the run ends or fails.
                this.viewController.setButtonsEnabled(false, false, true);
                this.viewController.showDownloadStart();
                // Starts the test. Progress, the end of the run and errors come back through
                // stateListener.
                RegionControl.ACTIVE_HANDLER.parseConfig(this.params, this.stateListener);
                return;
            }
            Toast.makeText(this.context, R.string.key_pleaseSetNetWork, Toast.LENGTH_LONG).show();
        } catch (Exception exc) {
            Logger.logInfo(this.TAG, exc.toString());
            exc.printStackTrace();
            Toast.makeText(this.context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * All callbacks are built here because they capture this activity; the fields start with the
     * network not ready and the view on step 1.
     */
    public BlueBallPdaActivity() {
        this.exiting = false;
        this.netReady = false;
        this.stage = 1;
        this.lastBackTime = 0;
        this.lastState = 0xA;
        // onNotify may arrive on any thread. The settle delays run on that calling thread before
        // any UI work, and all state changes are then posted to the UI thread.
        this.notifyHandler = new IHandlerLikeNotify() {
            @Override
            public void onNotify(final int what, final int arg1, final int arg2, final Object obj) {
                // After a successful PPPoE report (what 0xA2, arg1 0) the caller sleeps 8000 ms
                // before the UI reacts, giving the link time to settle.
                if (what == 0xA2 && arg1 == 0) {
                    Logger.logObject(TAG, "pppoe成功，等5s后再执行网络操作");
                    try {
                        Thread.sleep(8000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if (what == 0xA3 && arg1 == 0) {
                    Logger.logObject(TAG, "DHCP成功，等3s后再执行网络操作");
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every notification first sets the code to 2; the what == 4 branch and
                        // the PPPoE success branch then overwrite it with 4 and 34.
                        SpeedCodes.currentCode = 2;
                        BlueBallPdaActivity activity;
                        // Static IP result: arg1 0 marks the network ready and starts the test,
                        // while -1 or any other value leaves it not ready.
                        if (what == 0xA4) {
                            if (arg1 == -1) {
                                Logger.logError(BlueBallPdaActivity.this.TAG, "onNotify: 静态IP设置失败");
                                BlueBallPdaActivity.this.netReady = false;
                            } else if (arg1 == 0) {
                                Logger.logObject(BlueBallPdaActivity.this.TAG, "onNotify: 静态IP设置成功");
                                BlueBallPdaActivity.this.netReady = true;
                                BlueBallPdaActivity.this.startTest();
                            } else {
                                Logger.logInfo(BlueBallPdaActivity.this.TAG, "onNotify: 静态IP异常");
                                BlueBallPdaActivity.this.netReady = false;
                            }
                            // On failure the setup row shows the generic error and the setup and
                            // start buttons are enabled again, so the user can retry.
                            activity = BlueBallPdaActivity.this;
                            if (!activity.netReady) {
                                activity.viewController.showNetSetError(0);
                                activity.viewController.setButtonsEnabled(true, true, false);
                            }
                        } else if (what == 0xA3) {
                            activity = BlueBallPdaActivity.this;
                            if (arg1 == -1) {
                                Toast.makeText(activity.context, "动态IP获取失败", Toast.LENGTH_SHORT).show();
                                BlueBallPdaActivity.this.netReady = false;
                            } else if (arg1 == 0) {
                                activity.netReady = true;
                                BlueBallPdaActivity.this.startTest();
                            } else {
                                Toast.makeText(activity.context, "动态IP异常", Toast.LENGTH_SHORT).show();
                                BlueBallPdaActivity.this.netReady = false;
                            }
                            activity = BlueBallPdaActivity.this;
                            if (!activity.netReady) {
                                activity.viewController.showNetSetError(0);
                                activity.viewController.setButtonsEnabled(true, true, false);
                            }
                        } else if (what != 0xA2) {
                            // what 4 ends the session. After a screen-off shutdown the power-off
                            // prompt appears and its OK button finishes the activity; otherwise
                            // the activity finishes at once.
                            if (what == 4) {
                                SpeedCodes.currentCode = 4;
                                if (screenOffFlag == 1) {
                                    Logger.logInfo(TAG, "收到可以断电退出消息");
                                    WaitDialog.dismissWaitDialog();
                                    PopSetDialog.instance.dismiss();
                                    AlertDialogUtil.showDialog(context, getString(R.string.key_checkunusual_cutdown_restart),
                                            getString(R.string.idPrompt), null, getString(R.string.idOk), null, alertListener, CODE_POWER_OFF);
                                    return;
                                }
                                WaitDialog.dismissWaitDialog();
                                finish();
                            } else if (what == 177) {
                                if (arg1 == -1) {
                                    Toast.makeText(context, "请连接wifi", Toast.LENGTH_SHORT).show();
                                    netReady = false;
                                    viewController.showNetSetError(1);
                                    viewController.setButtonsEnabled(true, true, false);
                                } else if (arg1 == 0) {
                                    Logger.logObject(TAG, "wifi连通性检测通过");
                                    netReady = true;
                                    startTest();
                                }
                            }
                        } else if (arg1 == -1) {
                            Toast.makeText(context, "PPPoE拨号失败" + arg2, Toast.LENGTH_SHORT).show();
                            netReady = false;
                            activity = BlueBallPdaActivity.this;
                            if (!activity.netReady) {
                                activity.viewController.showNetSetError(0);
                            }
                            activity.viewController.setButtonsEnabled(true, true, false);
                        } else if (arg1 == 0) {
                            SpeedCodes.currentCode = 34;
                            Toast.makeText(context, "PPPoE拨号成功", Toast.LENGTH_SHORT).show();
                            Logger.logObject(BlueBallPdaActivity.this.TAG, "PPPoE拨号成功");
                            BlueBallPdaActivity.this.netReady = true;
                            BlueBallPdaActivity.this.startTest();
                        } else {
                            Logger.logInfo(BlueBallPdaActivity.this.TAG, "onNotify: PPPoE拨号异常");
                            BlueBallPdaActivity.this.netReady = false;
                            activity = BlueBallPdaActivity.this;
                            if (!activity.netReady) {
                                activity.viewController.showNetSetError(0);
                            }
                            BlueBallPdaActivity.this.viewController.setButtonsEnabled(true, true, false);
                        }
                    }
                });
            }
        };
        // Called when the settings dialog returns parameters. The network counts as not ready
        // until a notify arrives, the current code moves from 0 to 1 only on a fresh start, and
        // all buttons stay disabled while setup runs.
        this.resultCallback = new PopSetDialog.ResultCallback() {
            @Override
            public void onResult(JSONObject json) {
                BlueBallPdaActivity.this.netReady = false;
                BlueBallPdaActivity.this.params = json;
                if (SpeedCodes.currentCode == 0) {
                    SpeedCodes.currentCode = 1;
                }
                BlueBallPdaActivity.this.viewController.showNetSetting();

                BlueBallPdaActivity.this.viewController.setButtonsEnabled(false, false, false);
            }
        };
        // AlertDialogUtil.type holds the code given to the most recent showDialog call. Progress
        // states passed by stateListener (such as 0xA or 0xE1) fall into default and only close
        // the dialog.
        this.alertListener = new AlertDialogUtil.AlertCallback() {
            @Override
            public void onPositiveClick() {
                switch (AlertDialogUtil.type) {
                    case CODE_POWER_OFF: {
                        // The dialog is closed and the activity finished before the network card
                        // power is cut.
                        AlertDialogUtil.dismissDialog();
                        BlueBallPdaActivity.this.finish();
                        StPowerMnger.netcardFuncPowerShutdown();

                        break;
                    }
                    // Exit confirmed: the alert is not closed here because shutdown closes it
                    // after showing the wait dialog.
                    case CODE_EXIT_CONFIRM: {
                        WaitDialog.updateMessage(BlueBallPdaActivity.this.getString(R.string.key_shutdowning));
                        BlueBallPdaActivity.this.shutdown();
                        break;
                    }
                    case CODE_CLOSE_ONLY:
                        AlertDialogUtil.dismissDialog();
                        BlueBallPdaActivity.this.finish();
                        break;
                    default:
                        AlertDialogUtil.dismissDialog();
                }

            }

            @Override
            public void onNegativeClick() {
                if (AlertDialogUtil.type == CODE_EXIT_CONFIRM)
                    AlertDialogUtil.dismissDialog();
            }
        };
        // Back key while the wait dialog is showing. Because shutdown sets exiting before showing
        // that dialog, pressing back during a real shutdown never reopens the exit prompt.
        this.shutdownCallback = new WaitDialog.BackKeyCallback() {
            @Override
            public void onBack() {
                if (!BlueBallPdaActivity.this.exiting) {
                    AlertDialogUtil.showDialog(BlueBallPdaActivity.this.context, BlueBallPdaActivity.this.getString(R.string.key_areyousure_exit),
                            BlueBallPdaActivity.this.getString(R.string.idPrompt), BlueBallPdaActivity.this.getString(R.string.idCancel),
                            BlueBallPdaActivity.this.getString(R.string.idOk), null, BlueBallPdaActivity.this.alertListener, CODE_EXIT_CONFIRM);
                }
            }
        };
        // Runs on the test's thread. content is dereferenced while logging, so every report must
        // carry a TestResult; all view work is posted to the UI thread.
        this.stateListener = new ProgressListener() {
            @Override
            public void onProgress(final int state, final TestResult content, SpeedResult speedResult) {
                Logger.logObject(BlueBallPdaActivity.this.TAG, "state= " + state + "content = " + content.speedText);
                BlueBallPdaActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        BlueBallPdaActivity.this.lastState = state;
                        int currentState = state;

                        // Only states 0 (download running) and 1 (upload running) fall through to
                        // the live speed update at the bottom; every other handled state returns
                        // first.
                        if (currentState == 0x0) {
                            BlueBallPdaActivity.this.viewController.setTipText(BlueBallPdaActivity.this.context.getString(R.string.key_downLoadTesting));
                            BlueBallPdaActivity.this.viewController.setButtonsEnabled(false, false, true);
                        } else if (currentState == 0x1) {
                            // Before the upload row is visible, the upload message goes into the
                            // download row label, which setTipText writes.
                            if (!BlueBallPdaActivity.this.viewController.isUploadVisible()) {
                                BlueBallPdaActivity.this.viewController.setTipText(BlueBallPdaActivity.this.context.getString(R.string.key_upLoadTesting));
                            }
                        } else if (currentState == 0x2) {
                            BlueBallPdaActivity.this.viewController.showSpeedValue(BlueBallPdaActivity.this.context.getString(R.string.key_prepare_updownload));
                            BlueBallPdaActivity.this.viewController.showDownloadOver();
                            BlueBallPdaActivity.this.viewController.showUploading();
                            return;
                        } else {
                            // 0xA ends the test. An empty speedText falls back to the generic
                            // finished text, and buttons return to their idle state.
                            if (currentState == 0xA) {
                                Logger.logDebug(BlueBallPdaActivity.this.TAG, "测速结束");
                                BlueBallPdaActivity.this.viewController.showDownloadOver();
                                BlueBallPdaActivity.this.viewController.showUploadOver();
                                BlueBallPdaActivity.this.viewController.showTestOver("".equals(content.speedText) ? BlueBallPdaActivity.this.getString(R.string.key_testover) : content.speedText);
                                BlueBallPdaActivity.this.viewController.setSpeedText(content.summary, content.downloadText);
                                BlueBallPdaActivity.this.viewController.setButtonsEnabled(true, true, false);
                                // A non-empty detail is also shown as an alert whose type is the
                                // state, so OK only closes it.
                                if (content.detail != null && !"".equals(content.detail)) {
                                    Logger.logObject(BlueBallPdaActivity.this.TAG, content.detail);
                                    AlertDialogUtil.showDialog(BlueBallPdaActivity.this.context, content.detail,
                                            BlueBallPdaActivity.this.getString(R.string.idPrompt), null, BlueBallPdaActivity.this.getString(R.string.idOk), null, BlueBallPdaActivity.this.alertListener, state);
                                }
                            } else if (currentState == 0xA1) {
                                Toast.makeText(BlueBallPdaActivity.this.context, content.message, Toast.LENGTH_SHORT).show();
                            } else if (currentState == 0xA8) {
                                BlueBallPdaActivity.this.viewController.setButtonsEnabled(true, true, false);
                                BlueBallPdaActivity.this.viewController.showError(content.message);
                                BlueBallPdaActivity.this.viewController.setButtonsEnabled(true, true, false);
                            } else {
                                // These error states show the message in the row chosen by stage;
                                // 0xE2 is reported only as a toast and changes no rows.
                                switch (currentState) {
                                    case 0xE1:
                                    case 0xE3:
                                    case 0xE4:
                                    case 0xE5:
                                    case 0xE6:
                                        BlueBallPdaActivity.this.viewController.showError(content.message);
                                        BlueBallPdaActivity.this.viewController.setButtonsEnabled(true, true, false);
                                        if (!"".equals(content.detail)) {
                                            AlertDialogUtil.showDialog(BlueBallPdaActivity.this.context, content.detail,
                                                    BlueBallPdaActivity.this.getString(R.string.idPrompt), null, BlueBallPdaActivity.this.getString(R.string.idOk), null, BlueBallPdaActivity.this.alertListener, state);
                                            break;
                                        }
                                        break;
                                    case 0xE2:
                                        Toast.makeText(BlueBallPdaActivity.this.context, content.message, Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            }
                            // Returning here keeps error and end states from overwriting the big
                            // speed text with content.speedText.
                            return;
                        }
                        BlueBallPdaActivity.this.viewController.showSpeedValue(content.speedText);
                        BlueBallPdaActivity.this.viewController.setSpeedText(content.summary, content.downloadText);
                    }
                });
            }
        };
    }

    ProgressListener stateListener;
    public PopSetDialog.ResultCallback resultCallback;

    AlertDialogUtil.AlertCallback alertListener;
    WaitDialog.BackKeyCallback shutdownCallback;

    /**
     * Owns the four step rows. Each has a layout, progress bar and label; success shows stepNIcon
     * and hides stepNDoneIcon, and failure does the reverse. It also owns the top spinner, the
     * large speed text with its unit and prompt lines, and the three buttons.
     */
    private class StepViewController {
        private Button setParamButton;
        private Button startTestButton;
        private Button stopTestButton;
        LinearLayout step1Layout;
        LinearLayout step2Layout;
        LinearLayout step3Layout;
        LinearLayout step4Layout;
        ProgressBar progress4Bar;
        ImageView step4Icon;
        ImageView step4DoneIcon;
        TextView step4Label;
        ProgressBar progress1Bar;
        ProgressBar progress2Bar;
        ProgressBar topProgressBar;
        ProgressBar progress3Bar;
        ImageView step1Icon;
        ImageView step1DoneIcon;
        ImageView step2Icon;
        ImageView step2DoneIcon;
        ImageView step3Icon;
        ImageView step3DoneIcon;
        TextView step1Label;
        TextView step2Label;
        TextView step3Label;
        TextView speedText;
        TextView dwText;
        TextView promptText;
        TextView speedSxText;
        TextView speedXxText;
        /**
         * The views must exist when this runs, because bindViews calls findViewById on the
         * activity's content.
         */
        private StepViewController() {
            this.bindViews();
            this.showInitializing();
        }
        /**
         * While the upload row is hidden, upload tips are written to the download row label
         * instead.
         */
        private boolean isUploadVisible() {
            return this.step3Layout.getVisibility() == View.VISIBLE;
        }

        /**
         * Clears everything back to step 1 and then shows the top spinner with the initializing
         * text.
         */
        private void showInitializing() {
            this.resetViews();
            this.topProgressBar.setVisibility(View.VISIBLE);
            this.speedText.setText(R.string.key_initialize);
        }

        /**
         * 显示下载开始
         */
        private void showDownloadStart() {
            this.topProgressBar.setVisibility(View.VISIBLE);
            this.speedSxText.setText("");
            this.speedXxText.setText("");
            this.step3Layout.setVisibility(View.GONE);
            this.step4Layout.setVisibility(View.GONE);
            this.showTestingPrompt();
            this.showNetSetSuccess();
            this.showTesting();
        }

        /**
         * 显示网络设置成功状态
         */
        private void showNetSetSuccess() {
            this.progress1Bar.setVisibility(View.GONE);
            this.step1DoneIcon.setVisibility(View.GONE);
            this.step1Icon.setVisibility(View.VISIBLE);
            this.step1Label.setText(R.string.key_netSetSuccess);
            this.dwText.setText("");
            this.promptText.setText("");
            this.speedText.setText(R.string.key_configSuccess);
            this.topProgressBar.setVisibility(View.INVISIBLE);
            BlueBallPdaActivity.this.stage = 2;
        }

        /**
         * Moves stage to 3, so errors after this point go to the upload row.
         */
        private void showDownloadOver() {
            this.progress2Bar.setVisibility(View.GONE);
            this.step2DoneIcon.setVisibility(View.GONE);
            this.step2Icon.setVisibility(View.VISIBLE);
            this.step2Label.setText(R.string.key_downLoadTestOver);
            BlueBallPdaActivity.this.stage = 3;
        }

        /**
         * Moves stage to 4, so errors go to the finish row.
         */
        private void showUploadOver() {
            this.progress3Bar.setVisibility(View.GONE);
            this.step3DoneIcon.setVisibility(View.GONE);
            this.step3Icon.setVisibility(View.VISIBLE);
            this.step3Label.setText(R.string.key_upLoadTestOver);
            this.dwText.setText("");
            this.promptText.setText("");
            BlueBallPdaActivity.this.stage = 4;
        }

        /**
         * 设置测速文本
         */
        private void showSpeedValue(String speed) {
            this.showSpeed(speed, "Mbps");
        }

        /**
         * failType 1 shows the connect-to-Wi-Fi text in the setup row; any other value shows the
         * generic network setup failure.
         */
        private void showNetSetError(int failType) {
            this.topProgressBar.setVisibility(View.GONE);
            this.progress1Bar.setVisibility(View.GONE);
            this.step1DoneIcon.setVisibility(View.VISIBLE);
            this.step1Icon.setVisibility(View.GONE);
            if (failType == 1) {
                this.step1Label.setText("请连接wifi网络");
            } else {
                this.step1Label.setText(R.string.key_netSetFail);
            }
            this.speedText.setText(R.string.key_setFail);
            this.dwText.setText("");
            this.promptText.setText("");

        }

        /**
         * Binds all rows and wires the three buttons. Each button acts only when
         * NetTool.checkClickInterval approves its view id.
         */
        public void bindViews() {
            this.step4Layout = findViewById(R.id.step4);
            this.progress4Bar = findViewById(R.id.progress4);
            this.step4Icon = findViewById(R.id.imageView41);
            this.step4DoneIcon = findViewById(R.id.imageView42);
            this.step4Label = findViewById(R.id.textView4);

            this.step1Layout = findViewById(R.id.step1);
            this.step2Layout = findViewById(R.id.step2);
            this.step3Layout = findViewById(R.id.step3);
            this.progress1Bar = findViewById(R.id.progress1);
            this.progress2Bar = findViewById(R.id.progress2);
            this.progress3Bar = findViewById(R.id.progress3);
            this.step1Icon = findViewById(R.id.imageView11);
            this.step1DoneIcon = findViewById(R.id.imageView12);
            this.step2Icon = findViewById(R.id.imageView21);
            this.step2DoneIcon = findViewById(R.id.imageView22);
            this.step3Icon = findViewById(R.id.imageView31);
            this.step3DoneIcon = findViewById(R.id.imageView32);
            this.step1Label = findViewById(R.id.textView1);
            this.step2Label = findViewById(R.id.textView2);
            this.step3Label = findViewById(R.id.textView3);
            this.speedText = findViewById(R.id.textViewSpeed);
            this.dwText = findViewById(R.id.textViewDW);
            this.promptText = findViewById(R.id.textViewPrompt);
            this.topProgressBar = findViewById(R.id.progressTop);
            this.topProgressBar.setVisibility(View.INVISIBLE);
            this.speedSxText = findViewById(R.id.textViewSX);
            this.speedXxText = findViewById(R.id.textViewXX);
            this.setParamButton = findViewById(R.id.setParamButton);
            this.startTestButton = findViewById(R.id.startTestButton);
            this.stopTestButton = findViewById(R.id.stopTestButton);
            this.setParamButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int clickKey = v.getId();
                    Logger.logInfo(TAG, "点击KEY" + clickKey);
                    if (NetTool.checkClickInterval(clickKey)) {
                        AlertDialogUtil.dismissDialog();
                        // Any open alert is closed first so that only the settings dialog is on
                        // screen; its result comes back to resultCallback and the network outcome
                        // to notifyHandler.
                        PopSetDialog.showDialog(context, testMode, resultCallback, notifyHandler);
                    }
                }
            });
            this.startTestButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (NetTool.checkClickInterval(v.getId())) {
                        startTest();
                    }
                }
            });
            // Stop sends a reset to the active handler only when the network is ready; the
            // resulting state then arrives through stateListener.
            this.stopTestButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (NetTool.checkClickInterval(v.getId())) {
                        if (netReady) {
                            RegionControl.ACTIVE_HANDLER.reset();
                        }
                    }
                }
            });
        }

        /**
         * 显示上传
         */
        private void showUploading() {
            this.step3Layout.setVisibility(View.VISIBLE);
            this.progress3Bar.setVisibility(View.VISIBLE);
            this.step3DoneIcon.setVisibility(View.GONE);
            this.step3Icon.setVisibility(View.GONE);
            this.step3Label.setText(R.string.key_upLoadTesting);
            this.dwText.setText("");
            this.promptText.setText("");
            this.speedText.setTextColor(getResources().getColor(R.color.yellow));
        }

        /**
         * Used by shutdown: all rows are cleared and only the spinner and the shutting-down text
         * remain.
         */
        private void showShutdown() {
            this.resetViews();
            this.topProgressBar.setVisibility(View.VISIBLE);
            this.speedText.setText(getString(R.string.key_shutdowning));
        }
        /**
         * The message goes into the download row. The large text shows it only if it has four
         * characters or fewer, so "E12" appears as is while "Timeout" shows as "Stop".
         */
        private void showStopped(String speedOrErrorCode) {
            this.progress2Bar.setVisibility(View.GONE);
            this.step2DoneIcon.setVisibility(View.VISIBLE);
            this.step2Icon.setVisibility(View.GONE);
            this.step2Label.setText(speedOrErrorCode);
            this.topProgressBar.setVisibility(View.INVISIBLE);
            this.dwText.setText("");
            this.promptText.setText("");
            if (speedOrErrorCode != null && speedOrErrorCode.length() <= 4) {
                this.speedText.setText(speedOrErrorCode);
            } else {
                this.speedText.setText("Stop");
            }

        }

        /**
         * Writes to the download row label, which also carries upload tips until the upload row
         * appears.
         */
        private void setTipText(String msg) {
            this.step2Label.setText(msg);
        }

        /**
         * Shows the setup row with its spinner and resets stage to 1.
         */
        private void showSetupStep() {
            this.step1Layout.setVisibility(View.VISIBLE);
            this.progress1Bar.setVisibility(View.VISIBLE);
            this.step1DoneIcon.setVisibility(View.GONE);
            this.step1Icon.setVisibility(View.GONE);
            this.step1Label.setText(R.string.key_speedtest_net_setting);
            this.speedText.setTextColor(getResources().getColor(R.color.white));
            BlueBallPdaActivity.this.stage = 1;
        }

        private void showNetSetPrompt() {
            this.speedText.setText(R.string.key_setNet);
            this.dwText.setText("");
            this.promptText.setText("");
        }

        /**
         * Hides all four rows, clears the speed lines and resets stage to 1. If the stored
         * software version string contains "Ver0.", the title changes to a test-version warning.
         */
        private void resetViews() {
            this.dwText.setText("");
            this.promptText.setText("");
            this.speedSxText.setText("");
            this.speedXxText.setText("");
            this.step1Layout.setVisibility(View.GONE);
            this.step2Layout.setVisibility(View.GONE);
            this.step3Layout.setVisibility(View.GONE);
            this.step4Layout.setVisibility(View.GONE);
            BlueBallPdaActivity.this.stage = 1;
            this.topProgressBar.setVisibility(View.INVISIBLE);
            this.speedText.setText(R.string.key_GigaTest);
            if (Prefs.getPrefString(BlueBallPdaActivity.this.context,"speetSoftVer", "Ver1.0").contains("Ver0.")) {
                BlueBallPdaActivity.this.setTitle("底层程序为测试版本，勿外传");
            }
        }

        /**
         * Posts to the UI thread, so callers on any thread may use it. The arguments are, in
         * order, setup, start and stop.
         */
        private void setButtonsEnabled(boolean enableSetParamButton, boolean enableStartTestButton, boolean enableStopTestButton) {
            runOnUiThread(new Runnable() {
                public void run() {
                    setParamButton.setEnabled(enableSetParamButton);
                    startTestButton.setEnabled(enableStartTestButton);
                    stopTestButton.setEnabled(enableStopTestButton);
                }
            });
        }

        /**
         * Opens the download row with its spinner and sets both its label and the large text to
         * the testing message.
         */
        private void showTesting() {
            this.step2Layout.setVisibility(View.VISIBLE);
            this.progress2Bar.setVisibility(View.VISIBLE);
            this.step2DoneIcon.setVisibility(View.GONE);
            this.step2Icon.setVisibility(View.GONE);
            this.step2Label.setText(R.string.key_testing);
            this.speedText.setTextColor(getResources().getColor(R.color.white));
            this.speedText.setText(R.string.key_testing);
            this.topProgressBar.setVisibility(View.VISIBLE);
        }

        private void showDoneStep() {
            this.speedText.setTextColor(getResources().getColor(R.color.white));
             this.step4Layout.setVisibility(View.VISIBLE);
             this.progress4Bar.setVisibility(View.VISIBLE);
             this.step4DoneIcon.setVisibility(View.GONE);
             this.step4Icon.setVisibility(View.GONE);
             this.step4Label.setText(R.string.key_testover);
             this.dwText.setText("");
             this.promptText.setText("");
        }

        private void showTestingPrompt() {
             this.speedText.setText(R.string.key_testing);
             this.dwText.setText("");
             this.promptText.setText("");
        }
        /**
         * Same length rule as showStopped but on the upload row: four characters or fewer are
         * shown, longer messages become "Stop".
         */
        private void showUploadError(String uploadErrorCode) {
            this.progress3Bar.setVisibility(View.GONE);
             this.step3DoneIcon.setVisibility(View.VISIBLE);
             this.step3Icon.setVisibility(View.GONE);
             this.step3Label.setText(uploadErrorCode);
             this.topProgressBar.setVisibility(View.INVISIBLE);
             this.dwText.setText("");
             this.promptText.setText("");
             this.speedText.setText(uploadErrorCode);
            if (uploadErrorCode != null && uploadErrorCode.length() <= 4) {
                this.speedText.setText(uploadErrorCode);
            } else {
                this.speedText.setText("Stop");
            }
        }


        /**
         * Marks the finish row done and puts the given text, either the result or the default
         * finished text, into the large speed view.
         */
        private void showTestOver(String str) {
             this.step4Layout.setVisibility(View.VISIBLE);
             this.progress4Bar.setVisibility(View.GONE);
             this.step4DoneIcon.setVisibility(View.GONE);
             this.step4Icon.setVisibility(View.VISIBLE);
             this.step4Label.setText(R.string.key_testover);
             this.dwText.setText("");
             this.promptText.setText("");
             this.topProgressBar.setVisibility(View.INVISIBLE);
             BlueBallPdaActivity.this.viewController.speedText.setText(str);
             this.speedText.setTextColor(getResources().getColor(R.color.white));
        }

        public void showSpeed(String currentSpeed, String speedUnit) {
            BlueBallPdaActivity.this.viewController.speedText.setText(currentSpeed);
             this.topProgressBar.setVisibility(View.INVISIBLE);
             this.dwText.setText(speedUnit);
             this.promptText.setText(R.string.key_current_speet);
        }
        /**
         * A null message becomes "Error". The target row depends on stage: 2 download, 3 upload, 4
         * finish. At stage 1 nothing is shown, so for example an 0xE1 report before network
         * success leaves the rows unchanged.
         */
        private void showError(String errorCode) {
            String errMsg;
            if (errorCode == null) {
                errMsg = "Error";
            } else {
                errMsg = errorCode;
            }
            int stage = BlueBallPdaActivity.this.stage;
            if (stage == 2) {
                showStopped(errMsg);
            } else if (stage == 3) {
                showUploadError(errMsg);
            } else if (stage == 4) {
                showStep4Error(errMsg);
            }
        }

        /**
         * msg is never null here because showError replaces null before calling.
         */
        private void showStep4Error(String msg) {
            this.progress4Bar.setVisibility(View.GONE);
            this.step4DoneIcon.setVisibility(View.VISIBLE);
            this.step4Icon.setVisibility(View.GONE);
            this.step4Label.setText(msg);
            this.topProgressBar.setVisibility(View.INVISIBLE);
            this.dwText.setText("");
            this.promptText.setText("");
            this.speedText.setText(msg);
            if (msg.length() > 4) {
                this.speedText.setText("Stop");
            } else {
                this.speedText.setText(msg);
            }
        }

        /**
         * upline goes to the SX line and downline to the XX line; stateListener passes the summary
         * and the download text.
         */
        private void setSpeedText(String upline, String downline) {
            this.speedXxText.setText(downline);
            this.speedSxText.setText(upline);
        }

        /**
         * Clears the old results and rows, then shows the set-network prompt and the setup step
         * with the spinner.
         */
        private void showNetSetting() {
            this.speedSxText.setText("");
            this.speedXxText.setText("");
            this.topProgressBar.setVisibility(View.VISIBLE);
            this.step1Layout.setVisibility(View.GONE);
            this.step2Layout.setVisibility(View.GONE);
            this.step3Layout.setVisibility(View.GONE);
            this.step4Layout.setVisibility(View.GONE);
            showNetSetPrompt();
            showSetupStep();
        }

    }

    /**
     * Synchronized and guarded by exiting, which is set before any other step so that the screen
     * receiver and the back key cannot start it twice. The reset and disconnect run on the shared
     * executor; notifyHandler is passed along, and its what == 4 branch is what finishes the
     * activity or offers the power-off prompt.
     */
    public synchronized void shutdown() {
        this.exiting = true;
        this.viewController.showShutdown();
        WaitDialog.showWaitDialog(this.context, getString(R.string.key_shutdowning), this.shutdownCallback);
        AlertDialogUtil.dismissDialog();
        SpeedTestApplication.executor.execute(new Runnable() {
            public void run() {
                if (RegionControl.ACTIVE_HANDLER != null) {
                    Logger.logObject(BlueBallPdaActivity.this.TAG, "发送停止指令");
                    RegionControl.ACTIVE_HANDLER.reset();
                }
                Logger.logDebug(BlueBallPdaActivity.this.TAG, "关闭网卡");
                // The current code tells the disconnect which network stage was reached, such as 2
                // after a notify or 34 after a PPPoE success.
                NetConfigApplier.disconnectNetwork(SpeedCodes.currentCode, BlueBallPdaActivity.this.notifyHandler);
            }
        });
    }


    /**
     * The order matters: content first, then context, which initViews and resetViews read through
     * Prefs, then views. The current code is reset to 0 at the end so that the first settings
     * result moves it to 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_blueballspeettest);
        this.context = this;
        this.activity = this;
        // Log files older than 72 hours are removed at each start.
        Logger.deleteExpiredLogs(this, 259200L);// 72*3600s
        registerScreenReceiver();
        startService(new Intent(this, GpioControlService.class));
        testMode = getIntent().getIntExtra("who", 0);
        if (testMode == 0x10) {
            setTitle("专线测速");
        } else if (testMode == 0x11) {
            setTitle("家宽测速");
        }
        this.initViews();
        // The controller constructor already reset the views; this second reset is followed by the
        // start-screen text.
        this.viewController.resetViews();
        this.viewController.speedText.setText(R.string.key_GiGaTest);
        // In supported regions the settings dialog opens at once; elsewhere all buttons stay
        // disabled and only a toast explains why.
        if (PopSetDialog.isPopRegion(this.context)) {
            PopSetDialog.showDialog(this.context, testMode, this.resultCallback, this.notifyHandler);
        } else {
            Toast.makeText(this.context, "该地区本版本测速程序未适配", Toast.LENGTH_LONG).show();
            this.viewController.setButtonsEnabled(false, false, false);
        }
        if (!PopSetDialog.isAccountRegion(this.context)) {
            this.setTitle("千兆速率-测试版本....勿扩散");
        }
        SpeedCodes.currentCode = 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (Prefs.getPrefString(this.context, "region", "999999").endsWith("510000")) {
            this.getMenuInflater().inflate(R.menu.sichuanspeedtestmenu, menu);
        } else if (Prefs.getPrefInt(this.context, "needSetThread", 0) == 1) {
            this.getMenuInflater().inflate(R.menu.speedtestmenuhavethreadnum, menu);
        } else {
            this.getMenuInflater().inflate(R.menu.speedtestmenu, menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (SpeedTestConfig.testRunning) {
            SpeedTestConfig.testRunning = false;
            com.blankj.utilcode.util.NetworkUtils.setWifiEnabled(true);
        }
        this.unregisterReceiver(screenReceiver);
        AlertDialogUtil.dismissDialog();
        WaitDialog.dismissWaitDialog();
        this.context = null;
    }

    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - this.lastBackTime > 2000) {
            Toast.makeText(this.getApplicationContext(), R.string.key_double_click_exit_test, Toast.LENGTH_SHORT).show();
            this.lastBackTime = System.currentTimeMillis();
            return;
        }
        AlertDialogUtil.showDialog(this.context, getString(R.string.key_areyousure_exit),
                getString(R.string.idPrompt), getString(R.string.idCancel), getString(R.string.idOk), null, alertListener, CODE_EXIT_CONFIRM);
        Logger.logDebug(this.TAG, "onBackPressed");
    }

    /**
     * Builds the about dialog from preferences and package info; a missing package gives "-" as
     * the version.
     */
    public void showAboutDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_set_meu, null, false);

        TextView regionNoText = dialogView.findViewById(R.id.textView_regionNo);
        TextView macTipText = dialogView.findViewById(R.id.id_SpeedMoudleMacTip);
        TextView speettestVerText = dialogView.findViewById(R.id.textView_speettestVer);
        TextView macText = dialogView.findViewById(R.id.id_SpeedMoudleMac);

        TextView versionText = dialogView.findViewById(R.id.idversionname);

        TextView linuxverText = dialogView.findViewById(R.id.textView_LinuxVer);

        PackageManager pm = this.context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(this.context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The MAC, software-version and Linux-version rows are hidden even though their text is
        // filled below.
        macText.setVisibility(View.GONE);
        macTipText.setVisibility(View.GONE);
        speettestVerText.setVisibility(View.GONE);
        linuxverText.setVisibility(View.GONE);

        if (packageInfo != null) {
            versionText.setText(packageInfo.versionName);
        } else {
            versionText.setText("-");
        }

        regionNoText.setText(RegionControl.describeRegionCode(Prefs.getPrefString(this.context, "region", "999999")));
        speettestVerText.setText(Prefs.getPrefString(this.context, "speetSoftVer", ""));
        macText.setText(Prefs.getPrefString(this.context, "speedmoduleMac", "-"));
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.action_about)
                .setView(dialogView)
                .setPositiveButton(R.string.idOk, (dialog1, which) -> {

                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case R.id.action_set:
                ThreadNumberDialog threadnumberdialog =new ThreadNumberDialog(context);
                threadnumberdialog.showDialog(true);
                break;
            case  R.id.action_serviceset:
                if(RegionControl.REGION_NO==510000)
                {
                    ServerSetDialog.showDialog(context);
                }
                else
                    Toast.makeText(context, R.string.key_withoutfunction, Toast.LENGTH_LONG).show();
                break;

            case R.id.action_about:
                showAboutDialog();
                break;
            default:;
        }

        return super.onOptionsItemSelected(item);
    }
}
