/*
 * Drives a network speed-test screen. It checks for an app update, starts an external speed-test
 * module, collects network and test settings in a dialog, and then shows results on a gauge, text
 * fields and a chart. Control moves through a message Handler and the module's UICallback.
 * Callback work that touches views is pushed onto the UI thread with runOnUiThread. Shared state
 * lives in activity fields: moduleState gates init and result reports once shutdown begins,
 * speedUnit decides how raw byte rates are converted, and lastClickTime debounces the action
 * buttons. The usual order is: update check, module init (codes 78 and 79 on the handler), init
 * step 5 opening settings, settings confirm calling startTest, then result reports until
 * shutdownModule or finish.
 */
package com.ralvivan.speedtest.activities.SpeedTest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.DebugLog;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.speedtest.ftp.ApkUpdateManager;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.banana.LoadingDialog;
import com.ralvivan.speedtest.controls.gauge.SpeedometerGauge;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.JsonUtils;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONObject;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * The speed module is driven only through static SpeedTestOpenApi calls, so the test state handled
 * here lives in this activity's fields and in Prefs.
 */
public class RouteSpeedTestActivity extends AppCompatActivity {

    public static String TAG = "RouteSpeedTestActivity";
    public SpeedTestOpenApi.NetSpeedTestConfigBean testConfig;
    public SimpleDateFormat dateFormat;
    /**
     * moduleState is STATE_CLOSED before the module reports any init step, the last step number
     * from moduleInitStateReport after that, and STATE_STOPPED once shutdownModule runs. The exit
     * request in the handler branches on these three cases.
     */
    private static int STATE_STOPPED = -1;
    private static int STATE_CLOSED = 9;
    private int moduleState = STATE_CLOSED;
    private GraphicalView chartView;
    private XYSeriesRenderer chartLabels;
    private XYMultipleSeriesDataset chartDataset;
    private XYMultipleSeriesRenderer chartRenderer;
    private XYSeries chartSeries;
    private RouteSpeedTestActivity.SpeedTestPanel panel;
    /**
     * Test length in seconds, and also the chart's X-axis maximum and label count. It starts at 20
     * and is replaced by the value the settings dialog saves.
     */
    private int testTime = 20;
    /**
     * X position of the next chart point. initChart and startTest set it to 0, and each plotted
     * result report increments it by one.
     */
    public int sampleIndex = 0;
    private LinearLayout chartContainer;
    public Context context;
    public Activity activity;

    private SpeedTestOpenApi.Netconfigurate netConfig = null;
    /**
     * Raw rates in bytes per second as parsed from the module's result JSON. They are converted
     * only at display time by toDisplayUnit, and resetDisplay sets all three to zero.
     */
    double currentSpeed = 0d;
    double avgSpeed = 0d;
    double peakSpeed = 0;
    /**
     * Last parsed result. The stop branch (state 168) does not parse its own report, so it shows
     * averages from the values stored before it.
     */
    SpeedBoxActivity.BoxResult testResult = null;
    public LoadingDialog waitDialog;//等待对话框

    public long lastBackPressTime = 0; //上次的back按键时间
    /**
     * The start, stop and parameter buttons and the settings confirm button write lastClickTime,
     * and alert confirm buttons read it. A press on any of them blocks the others for
     * CLICK_INTERVAL ms. lastClickedId adds a same-button condition only where it is compared.
     */
    public long lastClickTime = 0; // 上一次的点击time
    public int lastClickedId = 0;    // 上一次点击的按钮ID
    /**
     * Handler codes: finishMsg closes the page, initErrorMsg carries the module's error text in
     * obj, and configMsg opens the settings dialog.
     */
    public final int finishMsg = 230;
    /**
     * screenReceiver sets this to 1 on screen-off. powerOffReport then shows an alert instead of
     * finishing at once.
     */
    public int screenOff = 0;//屏灭
    public final int initErrorMsg = 226;//初始化异常
    public final int configMsg = 227;
    /**
     * showSettingsDialog checks this: 358 hides the network-mode fields, and 375 with PPPoE
     * selected disables the other mode radios.
     */
    public static int deviceModel = 0;//设备型号

    public static long CLICK_INTERVAL = 1000;    //按键间隔

    /**
     * speedUnit is the unit in use and is persisted under speedUintKEY only when a test starts.
     * pendingUnit holds the dialog's radio choice until confirm passes it to startTest. Only
     * "Mbps" and "KB/s" are matched by the unit branches.
     */
    public String speedUnit = "Mbps";   //速度单位
    public String pendingUnit = "";   //即将使用的速度单位

    /**
     * These are what codes for showAlert. Other callers pass result states and report codes (0,
     * 195, 225) directly, and the positive button branches on them.
     */
    private static int DIALOG_CONFIRM_EXIT = -1;                 //对话框确定退出
    private static int DIALOG_CLOSE_ONU = 8;                 //对话框引导关闭ONU
    /**
     * Created in a field initializer on the UI thread, so handleMessage runs there. LoadingDialog
     * and ApkUpdateManager receive this handler and post the download and update codes into it.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Dismissing first clears waitDialog and any tracked alertDialog before the
                // activity finishes.
                case 75:
                    dismissWaitDialog();
                    finish();
                    break;
                case 76:      //正在下载
                    // arg1 is shown as a whole percentage. For example, 42 produces a "…42%" line
                    // between the download and please-wait texts.
                    int tmp = msg.arg1;  //传入的百分比数值
                    updateWaitDialog("" + getString(R.string.key_downloadnow) + "\r\n" + getString(R.string.key_downloadpersent) + tmp + "%\r\n" + getString(R.string.key_pleasewaiting));
                    break;
                case 74:     //将要下载
                    updateWaitDialog(getString(R.string.key_willdownload));
                    break;
                case 65:    //下载失败
                    Toast.makeText(context, getString(R.string.key_downloaderr), Toast.LENGTH_LONG).show();
                    dismissWaitDialog();
                    finish();
                    break;
                case 78: {   //软件需要更新
                    Log.d(TAG, "软件需要更新");
                    // The update details travel in the message Bundle under updateInfo,
                    // downloadUrl and fileSize, and updateChecker builds its dialog from them.
                    Bundle data = msg.getData();
                    String updateInfo = data.getString("updateInfo");
                    String downloadUrl = data.getString("downloadUrl");
                    long fileSize = data.getLong("fileSize");
                    updateChecker.showUpdateDialog(updateInfo, downloadUrl, fileSize);
                }
                break;
                case 79: {   //启动speet模块
                    // Module init blocks, so it runs off the UI thread. A caught exception becomes
                    // a user message (initErrorMsg).
                    new Thread() {
                        public void run() {
                            try {
                                // The boolean result is only logged. Init steps, the property
                                // report and test results arrive later through uiCallback.
                                SpeedTestOpenApi.InitSpeedManager();
                                boolean stateFlag = SpeedTestOpenApi.initSpeedModule(uiCallback);
                                Log.e(TAG, "初始化是否成功" + stateFlag);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // An IOException sends empty text, so the alert shows only the
                                // close-ONU prompt. The IllegalStateException branch below passes
                                // the exception message instead.
                                handler.obtainMessage(initErrorMsg, "").sendToTarget();
                            } catch (IllegalStateException e) {
                                Message errorMessage = new Message();
                                errorMessage.what = initErrorMsg;
                                errorMessage.obj = e.getMessage();
                                handler.sendMessage(errorMessage);
                            }
                        }
                    }.start();
                }
                // Runs on the UI thread right after the worker starts. If the update-check wait
                // dialog is still open, this only replaces its message.
                showWaitDialog(getString(R.string.key_speet_initialize));
                break;
                case initErrorMsg: {  //初始化异常提示用户关闭ONU盒子
                    showAlert((String) msg.obj + getString(R.string.exclusion_please_close_ONU), DIALOG_CLOSE_ONU);
                }
                break;
                case configMsg: {  //打开配置界面
                    Log.v(TAG, "打开配置界面");
                    // The argument order is parameter, start, stop. Parameter and start are
                    // enabled and stop is disabled, so the buttons are usable once the dialog is
                    // closed.
                    panel.setButtonsEnabled(true, true, false);
                    showSettingsDialog();
                }
                break;

                case finishMsg:      //结束本页面
                    dismissWaitDialog();
                    finish();
                    break;

                case 17663:    //退出请求
                    // There are three cases by moduleState. If already stopped, shutdown is under
                    // way and the request is ignored. If never started, there is nothing to shut
                    // down. Otherwise the user confirms, and the confirm button calls
                    // shutdownModule.
                    if (moduleState == STATE_STOPPED) {
                        break;
                    }
                    if (moduleState == STATE_CLOSED) {     //模块未启动，直接退出
                        finish();
                        break;
                    } else {
                        showAlert(getString(R.string.key_areyousure_exit), DIALOG_CONFIRM_EXIT);

                        break;
                    }
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Rebuilds the whole chart: a new dataset, a series seeded with the point (0,0), a new
     * renderer, and a new view that replaces whatever chartContainer held. The maxY argument is
     * overridden for the two known units. For Mbps the integer expression gives
     * 85*1048576/1048576*8 = 680, and for KB/s it gives 85*1024 = 87040. Any other unit keeps maxY
     * as passed. The number of X labels equals maxX, so a 20 s test gets 20 labels.
     */
    private void initChart(double minX, double maxX, double minY, double maxY, String uintString) {

        if (uintString.equals("Mbps")) {
            //85MB/S
            maxY = 85 * 1024 * 1024 / 1048576 * 8;
        } else if (uintString.equals("KB/s"))
        //85M
        {
            maxY = 85 * 1024;
        }
        // Restarting at 0 puts the first live point at x = 0, alongside the seed point.
        sampleIndex = 0;
        chartDataset = new XYMultipleSeriesDataset();
        chartSeries = new XYSeries("");
        chartSeries.add(0, 0);
        chartLabels = new XYSeriesRenderer();
        chartLabels.setDisplayChartValues(true);

        DecimalFormat dFormat = new DecimalFormat(".00");//格式化小数
        chartLabels.setChartValuesFormat(dFormat);
        chartDataset.addSeries(chartSeries);
        chartRenderer = new XYMultipleSeriesRenderer();
        chartRenderer.addSeriesRenderer(chartLabels);
        // Alpha 0 makes the margin area around the plot transparent.
        chartRenderer.setMarginsColor(Color.argb(0, 1, 1, 1)); //设置显示值的颜色

        chartRenderer.setMargins(new int[]{1, 30, 25, 1});

        chartRenderer.setPointSize(2);              // 宽度线

        chartRenderer.setBarSpacing(1);          //设置X轴文字大小
        chartRenderer.setXAxisMin(minX);
        chartRenderer.setXAxisMax(maxX);
        chartRenderer.setYAxisMin(minY);
        chartRenderer.setYAxisMax(maxY);
        chartRenderer.setBarWidth(30);
        // Panning is horizontal only, and the Y range stays fixed.
        chartRenderer.setPanEnabled(true, false);
        chartRenderer.setAxesColor(Color.argb(200, 255, 0, 0));
        chartRenderer.setYLabelsColor(0, Color.argb(200, 255, 0, 0));
        chartRenderer.setXLabels((int) maxX);
        chartRenderer.setXLabelsColor(Color.argb(200, 255, 0, 0));
        chartRenderer.setYLabelsAlign(Paint.Align.RIGHT, 0);
        chartRenderer.setShowGrid(true);
        chartRenderer.setYLabels(20);
        chartRenderer.setXLabelsPadding(1);
        chartRenderer.setYTitle(uintString);
        chartRenderer.setXTitle("s");
        chartRenderer.setLabelsColor(Color.RED);
        String[] title = new String[]{"Bar"};
        // A combined XY chart whose one type name, Bar, applies to the single series.
        chartView = ChartFactory.getCombinedXYChartView(this, chartDataset, chartRenderer, title);
        chartContainer.removeAllViews();
        chartContainer.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
    }

    /**
     * The series is detached and re-added around the insert, then the view is invalidated so the
     * chart redraws with the new point. It is called only from the result callback on the UI
     * thread, with a value already converted to the display unit.
     */
    private void addChartPoint(int sampleIndex, double value) {
        chartDataset.removeSeries(chartSeries);
        chartSeries.add(sampleIndex, value);
        chartDataset.addSeries(chartSeries);
        chartView.invalidate();
    }

    /**
     * Creates a dialog only when none exists; otherwise it reuses the open one. Consecutive phases
     * (update check, module init, test start) therefore share one dialog and only change its text.
     * A new wait dialog closes the tracked alert. LoadingDialog receives handler so it can post
     * codes back.
     */
    private void showWaitDialog(String message) {
        if (waitDialog == null) {
            waitDialog = LoadingDialog.show(this, handler);
            waitDialog.updateMessage(message);
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            waitDialog.show();
        } else {
            waitDialog.updateMessage(message);
        }
    }

    /**
     * Does nothing when no wait dialog is open, so progress messages that arrive after dismissal
     * are dropped.
     */
    private void updateWaitDialog(String message) {
        if (waitDialog != null) {
            waitDialog.updateMessage(message);
        }
    }

    /**
     * Clearing the field lets the next showWaitDialog create a fresh dialog. The tracked alert is
     * dismissed only when a wait dialog was open.
     */
    private void dismissWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        }
    }

    /**
     * The field initialisers call findViewById, so the panel has to be built after setContentView,
     * as onCreate does. Most methods wrap their view work in runOnUiThread so they can be called
     * from any thread.
     */
    private class SpeedTestPanel {
        private TextView avgText = (TextView) findViewById(R.id.idSpeedTestMainActivity_Head_Speed_tvAverage);
        private TextView maxText = (TextView) findViewById(R.id.idSpeedTestMainActivity_Head_Speed_tvMax);
        private Button paramButton = (Button) findViewById(R.id.idSpeedTestMainActivity_action_btnParamset);
        private SpeedometerGauge gauge = (SpeedometerGauge) findViewById(R.id.idSpeedTestMainActivity_GraphicInfo_speedometer);
        private TextView tipText = (TextView) findViewById(R.id.idSpeedTestMainActivity_tip_tvTip);
        private Button startButton = (Button) findViewById(R.id.idSpeedTestMainActivity_action_btnStartTest);
        private Button stopButton = (Button) findViewById(R.id.idSpeedTestMainActivity_action_btnStopTest);
        private TextView unitText = (TextView) findViewById(R.id.textView_meter_Uint);

        public SpeedTestPanel() {
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Start and stop compare only the time, not lastClickedId. For example, a stop
                    // pressed 0.5 s after a start is ignored.
                    if (System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL) {
                        Log.e(TAG, "点击太快不产生动作");
                    } else {
                        lastClickTime = System.currentTimeMillis();
                        startTest(testTime, speedUnit);
                    }
                }
            });
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL) {
                        Log.e(TAG, "点击太快不产生动作");
                    } else {
                        lastClickTime = System.currentTimeMillis();
                        // Nothing here changes buttons or displays. Those change in the state-168
                        // branch of speedTestResultReport.
                        SpeedTestOpenApi.stopSpeedTest();
                    }
                }
            });
            paramButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int btnId = paramButton.getId();
                    // Blocks only when the last recorded id is this button's. Start and stop
                    // update lastClickTime but not lastClickedId.
                    if (System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL && lastClickedId == btnId) {
                        Log.e(TAG, "点击太快不产生动作");
                    } else {
                        lastClickTime = System.currentTimeMillis();
                        lastClickedId = paramButton.getId();
                        showSettingsDialog();
                    }
                }
            });

            // The constructor runs from onCreate on the UI thread, so runOnUiThread executes this
            // at once. The gauge gets the stored unit's scale and the readouts are blanked.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setUnit(speedUnit);
                    resetDisplay();
                }
            });
        }

        /**
         * @brief 设置动作按钮是否可用
         * @param enableParam
         * @param enableStart
         * @param enableStop
         */
        public void setButtonsEnabled(final boolean enableParam, final boolean enableStart, final boolean enableStop) {
            // The patterns used are (false,false,false) while a test is starting,
            // (false,false,true) while results arrive, and (true,true,false) when idle.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    paramButton.setEnabled(enableParam);
                    startButton.setEnabled(enableStart);
                    stopButton.setEnabled(enableStop);
                }
            });

        }

        /**
         * @brief 显示状态
         * @param statusStr
         */
        public void showStatus(final String statusStr) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tipText.setText(statusStr);
                }
            });
        }

        /**
         * @brief 当前速度、平均速度和峰值速度更新至控件
         * @param currentSpeed
         * @param avgSpeed
         * @param peakSpeed
         */
        public void updateSpeeds(final Float currentSpeed, final Float avgSpeed, final Float peakSpeed) {
            // Values arrive as bytes per second and are converted inside the runnable with the
            // current speedUnit. For example, 13107200 shows as 100.00 Mbps. A null average or
            // peak shows as "-".
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    float tmp = toDisplayUnit(currentSpeed);
                    gauge.setSpeed(tmp);
                    tipText.setText(getString(R.string.key_current_speet) + String.format("%.2f " + speedUnit, tmp));
                    avgText.setText(avgSpeed != null ? String.format("%.2f " + speedUnit, toDisplayUnit(avgSpeed)) : "-");
                    maxText.setText(peakSpeed != null ? String.format("%.2f " + speedUnit, toDisplayUnit(peakSpeed)) : "-");
                }
            });
        }

        /**
         * @brief 设置计量单位 Mbps or KBps
         * @param unit
         */
        public void setUnit(String unit) {
            unitText.setText(unit);
            // Tick labels are rounded whole numbers whatever the unit.
            gauge.setLabelConverter(new SpeedometerGauge.LabelConverter() {
                @Override
                public String getLabelFor(double value, double maxValue) {
                    return String.valueOf((int) Math.round(value));
                }
            });
            // Mbps uses 0–600 in steps of 50, giving 12 major ticks. KB/s uses 0–76800 in steps of
            // 12800, giving 6. Another unit string keeps the previous scale. This method touches
            // views without runOnUiThread, and both of its callers run on the UI thread.
            if (unit.equals("Mbps")) {
                gauge.setMaxSpeed(600);
                gauge.setMajorTickStep(50);
                gauge.setMinorTicks(1);
            } else if (unit.equals("KB/s")) {
                gauge.setMaxSpeed(75 * 1024);
                gauge.setMajorTickStep(75 * 1024 / 6);
                gauge.setMinorTicks(1);
            }
        }

        /**
         * @biref 重置显示值
         */
        public void resetDisplay() {
            // Also zeroes the activity's currentSpeed, avgSpeed and peakSpeed fields, so a stop
            // report arriving before any result shows 0.00 averages.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    currentSpeed = 0d;
                    avgSpeed = 0d;
                    peakSpeed = 0;
                    gauge.setSpeed(currentSpeed);
                    tipText.setText("");
                    avgText.setText("-");
                    maxText.setText("-");
                }
            });
        }
    }

    /**
     * Converts a rate in bytes per second using speedUnit. Mbps divides by 1048576 and multiplies
     * by 8, and KB/s divides by 1024. For example, 13107200 gives 12.5 × 8 = 100 Mbps, or 12800
     * KB/s. Any other unit returns 0.
     */
    public float toDisplayUnit(float speed) {
        float tmp = 0;
        if (speedUnit.equals("Mbps")) {
            tmp = speed / 1048576 * 8;// Byte ->Mbps
        } else if (speedUnit.equals("KB/s")) {
            tmp = speed / 1024; //KB/s
        }
        return tmp;
    }

    /**
     * Maps a result state to alert text. States 4, 3, 168 and 2 give fixed messages and read
     * nothing from para, so para may be null for them. State 1 lists average and peak. States 10
     * and 195 list only nonzero values and append other as the quality text when it is not null.
     * Any other state returns an empty string. Labels use unit, while values are converted with
     * speedUnit.
     */
    public String buildResultMessage(int state, final SpeedBoxActivity.BoxResult para, String unit) {

        String s = "";
//        TESTING",        //0 测试中
//        TESTOVER",       //1 测试结束
//        TEST_CHANNEL_NOT_CREATE",       //2 测速通道没有创建
//        TEST_URL_ERROR",       //3 URl错误
//        TEST_NET_BREAK",       //4 网络断网
        if (state == 4) {   //网络断网
            s = getString(R.string.key_net_break);
        } else if (state == 3) {  //URL错误
            s = getString(R.string.key_speedtest_url_err);
        } else if (state == 168) {  //主动停止测速
            s = getString(R.string.key_speedtest_initiative_stop);
        } else if (state == 2) { //没有创建成功
            s = getString(R.string.key_net_channel_not_create);
        } else if (state == 1) { //测试结束
            double avgSpeed = para.downAvgSpeed;
            double peakSpeed = para.downPeakSpeed;
            s = getString(R.string.key_testover) + "\r\n" + getString(R.string.key_avg_speed) + String.format("%.2f " + unit, toDisplayUnit((float) avgSpeed)) + "\r\n" + getString(R.string.key_max_speed) + String.format("%.2f " + unit, toDisplayUnit((float) peakSpeed));

        } else if (state == 10) {
            double avgSpeed = para.downAvgSpeed;
            double peakSpeed = para.downPeakSpeed;
            double downMinSpeed = para.downMinSpeed;
            double assessSpeed = para.assessSpeed;
            double bandWidth = para.bandWidth;
            // The cast means other has to hold a String or null, or a ClassCastException is
            // thrown.
            String resultRate = (String) para.other;
            s = getString(R.string.key_testover) + "\r\n";

            // Zero counts as absent. For example, bandWidth 0 and avgSpeed 13107200 in KB/s yield
            // only the average line, 12800.00 KB/s.
            if (bandWidth != 0) {
                s += getString(R.string.key_band) + String.format("%.2f " + unit, toDisplayUnit((float) bandWidth)) + "\r\n";
            }
            if (avgSpeed != 0) {
                s += getString(R.string.key_avg_speed) + String.format("%.2f " + unit, toDisplayUnit((float) avgSpeed)) + "\r\n";
            }
            if (peakSpeed != 0) {
                s += getString(R.string.key_max_speed) + String.format("%.2f " + unit, toDisplayUnit((float) peakSpeed)) + "\r\n";
            }
            if (downMinSpeed != 0) {
                s += getString(R.string.key_min_speed) + String.format("%.2f " + unit, toDisplayUnit((float) downMinSpeed)) + "\r\n";
            }
            if (assessSpeed != 0) {
                s += getString(R.string.key_assess_speed) + String.format("%.2f " + unit, toDisplayUnit((float) assessSpeed)) + "\r\n";
            }
            if (resultRate != null) {
                s += getString(R.string.key_assess_quality) + resultRate;
            }

        } else if (state == 195) {
            // Same listing as state 10, but under a literal header, and the text is kept for the
            // upload flow.
            double avgSpeed = para.downAvgSpeed;
            double peakSpeed = para.downPeakSpeed;
            double downMinSpeed = para.downMinSpeed;
            double assessSpeed = para.assessSpeed;
            double bandWidth = para.bandWidth;
            String resultRate = (String) para.other;

            s = "测速结束\r\n";

            if (bandWidth != 0) {
                s += getString(R.string.key_band) + String.format("%.2f " + unit, toDisplayUnit((float) bandWidth)) + "\r\n";
            }
            if (avgSpeed != 0) {
                s += getString(R.string.key_avg_speed) + String.format("%.2f " + unit, toDisplayUnit((float) avgSpeed)) + "\r\n";
            }
            if (peakSpeed != 0) {
                s += getString(R.string.key_max_speed) + String.format("%.2f " + unit, toDisplayUnit((float) peakSpeed)) + "\r\n";
            }
            if (downMinSpeed != 0) {
                s += getString(R.string.key_min_speed) + String.format("%.2f " + unit, toDisplayUnit((float) downMinSpeed)) + "\r\n";
            }
            if (assessSpeed != 0) {
                s += getString(R.string.key_assess_speed) + String.format("%.2f " + unit, toDisplayUnit((float) assessSpeed)) + "\r\n";
            }
            if (resultRate != null) {
                s += getString(R.string.key_assess_quality) + resultRate;
            }

            // ReportTest code 61 shows this text again with what 195. A successful upload (45) or
            // the alert's Cancel clears it.
            lastResultText = s;
        }
        return s;
    }

    /**
     * @param duration     测试时长
     * @param displayuinit 显示单位
     * @init 进行测试
     */
    public void startTest(final int duration, String displayuinit) {
        // Any exception from starting ends in a toast. A false return changes nothing, so the
        // chart, unit and buttons keep their previous state.
        try {
            if (SpeedTestOpenApi.startSpeedTest(testConfig)) {
                // The unit is persisted and applied only after the module accepts the start, so a
                // refused start leaves the previous unit in place.
                Prefs.putPrefString(RouteSpeedTestActivity.this, "speedUintKEY", displayuinit);
                sampleIndex = 0; // 初始化序号
                speedUnit = displayuinit;
                // The chart's X range is the test duration in seconds. The 680 passed here is
                // replaced inside initChart for Mbps and KB/s.
                initChart(0, duration, 0, 680, speedUnit);
                panel.setUnit(speedUnit);
                panel.resetDisplay();
                showWaitDialog(getString(R.string.key_speet_initialize));
                // Buttons are disabled only when the start was accepted. Only a later result
                // report or configMsg enables them again.
                panel.setButtonsEnabled(false, false, false);
            }

        } catch (Exception e) {
            Toast.makeText(context, getString(R.string.key_not_get_valid_value), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * 测速模块的回调
     */
    SpeedTestOpenApi.UICallback uiCallback = new SpeedTestOpenApi.UICallback() {


        // 报告初始化阶段
        public void moduleInitStateReport(final int step) {
            // Once shutdownModule has set STATE_STOPPED, later steps are ignored and cannot
            // overwrite it. Each accepted step goes into moduleState, which the exit request uses
            // to choose between finishing and confirming.
            if (moduleState != STATE_STOPPED) {
                moduleState = step;
                //step当前所处阶段
                Log.v(TAG, "当前处于第" + step + "阶段");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateWaitDialog("" + getString(R.string.key_init) + step + "...");
                        // Step 5 ends initialisation: the wait dialog closes and configMsg opens
                        // settings. The outer runnable is already on the UI thread, so this inner
                        // runOnUiThread executes immediately.
                        if (step == 5) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissWaitDialog();
                                    handler.sendEmptyMessage(configMsg);
                                }
                            });
                        }
                    }
                });
            }
        }

        // 报告测速阶段
        @Override
        public void speedTestResultReport(final int state, final SpeedTestOpenApi.SpeedTestResult para) {
            //状态 data 数据
            // TESTING",        //0 测试中
            // TESTOVER",       //1 测试结束
            // TEST_CHANNEL_NOT_CREATE",       //2 测速通道没有创建
            // TEST_URL_ERROR",       //3 URl错误
            // TEST_NET_BREAK",       //4 网络断网

            Log.v(TAG, "测速处于" + state + "阶段" + String.valueOf(para.speedResult));
            // All handling below touches views and the chart, so it is moved to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reports that arrive after shutdown began are dropped.
                    if (moduleState != STATE_STOPPED) {
                        //dialog消失
                        dismissWaitDialog();
                        // 按钮状态
                        panel.setButtonsEnabled(false, false, true);
                        // For every state except 168, speedResult is parsed as JSON into a
                        // BoxResult. Its three speeds are stored in the fields the stop branch
                        // later reuses.
                        if (state != 168) {
                            testResult = JsonUtils.fromJson(para.speedResult, SpeedBoxActivity.BoxResult.class);
                            currentSpeed = testResult.currentSpeed;
                            avgSpeed = testResult.downAvgSpeed;
                            peakSpeed = testResult.downPeakSpeed;
                            double current = currentSpeed;
                            // Any nonzero state ends the run on screen: the gauge value becomes 0,
                            // the state's message is shown via showAlert(result, state), and the
                            // buttons return to idle. Passing the state as what gives state 195
                            // the upload button.
                            if (state != 0) {
                                Log.v(TAG, "测速结束表盘归零");
                                current = 0;
                                String result = buildResultMessage(state, testResult, speedUnit);
                                showAlert(result, state);
                                DebugLog.e(">" + result);
                                panel.setButtonsEnabled(true, true, false);
                            }
                            // States 0 and 1 both plot. For state 1 the gauge shows 0 because
                            // current was zeroed above, while the chart point still uses
                            // currentSpeed.
                            if (state == 0 || state == 1) {
                                // 更新speedometer，获取状态用于更新显示
                                panel.updateSpeeds((float) current, (float) avgSpeed, (float) peakSpeed);
                                //图表更新
                                addChartPoint(sampleIndex++, toDisplayUnit((float) currentSpeed));
                                DebugLog.e("> CurrentSpeed:" + toDisplayUnit((float) current) + speedUnit + ";avgspeed:" + toDisplayUnit((float) avgSpeed) + speedUnit + " ;maxSpeed:" + toDisplayUnit((float) peakSpeed) + speedUnit);
                            }

                        } else {   //主动停止测速
                            // The gauge goes to 0 while average and peak keep the last parsed
                            // values. buildResultMessage reads nothing from testResult for state
                            // 168.
                            panel.updateSpeeds((float) 0, (float) avgSpeed, (float) peakSpeed);
                            String result = buildResultMessage(state, testResult, speedUnit);
                            showAlert(result, state);
                            panel.setButtonsEnabled(true, true, false);
                            DebugLog.e(">" + result);
                        }
                    }
                }
            });
        }

        // 安全断电报告
        @Override
        public void powerOffReport() {
            Log.v(TAG, "收到安全断电报告");
            //屏灭
            if (screenOff == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaitDialog();
                        showAlert(getString(R.string.key_checkunusual_cutdown_restart), DIALOG_CLOSE_ONU);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaitDialog();
                        finish();
                    }
                });

            }
        }

        /**
         * 上报Speed模块的区域和版本
         */
        @Override
        public void speedModulePropertyReport(SpeedTestOpenApi.SpeedModuleProperty para) {
            // Stored so that showAboutDialog and the settings dialog's region check can read them
            // later.
            Prefs.putPrefString(context, "region", para.getRegion());
            Prefs.putPrefString(context, "speetSoftVer", "Ver" + para.getSpeedModuleSoftVersion());
            Log.v(TAG, "区域" + para.getRegion() + "版本ver" + para.getSpeedModuleSoftVersion());
            // The current SDK sends no init steps: its property report is the module's last one, step 5.
            moduleInitStateReport(5);
        }

        @Override
        public void ReportTest(final int paraInt, final String paraRemark) {
            Log.v(TAG, "ReportTest" + paraRemark);
            // 45 and 61 report the upload started from the 195 alert. 0 and 225 go to showAlert,
            // where 0 finishes from its Cancel button and 225's OK calls shutdownModule. Other
            // codes are only logged.
            switch (paraInt) {
                case 45:
                    //上传成功
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, getString(R.string.key_upload_success), Toast.LENGTH_LONG).show();
                            lastResultText = "";

                        }
                    });
                    break;
                case 61:
                    //上传失败
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reopens the result alert with what 195 so the upload button is
                            // offered again, using the text saved when state 195 was built.
                            showAlert(lastResultText, 195);
                            Toast.makeText(context, getString(R.string.key_upload_fail_reupload), Toast.LENGTH_LONG).show();
                        }
                    });
                    break;
                case 0:
                    //强制升级
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAlert(getString(R.string.key_must_upgrade), 0);
                        }
                    });
                    break;

                case 225:
                    //模式错误，要关掉ONU重启
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAlert(getString(R.string.key_modeerr_restart), 225);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 在任意的界面显示对话框
     */
    AlertDialog alertDialog = null;

    /**
     * Builds a non-cancelable alert whose buttons depend on what, and records it in alertDialog so
     * the wait-dialog methods can close it.
     */
    protected void showAlert(String message, final int what) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        alertBuilder.setMessage(message);
        alertBuilder.setTitle(R.string.idPrompt);

        // The exit confirmation gets a Cancel button that only closes the alert.
        if (what == DIALOG_CONFIRM_EXIT) {
            //退出确认对话框
            alertBuilder.setNegativeButton(R.string.idCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        // 195 gets an upload label, 0 keeps an empty label and relies on its Cancel button to
        // finish, and every other code gets OK.
        String okButtonText = "";
        if (what == 195) {
            okButtonText = "上传";
            alertBuilder.setNegativeButton(R.string.idCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    lastResultText = "";
                    dialog.dismiss();
                }
            });
        } else if (what == 0) {
            //强制升级
            alertBuilder.setNegativeButton(R.string.idCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                    finish();

                }
            });
        } else {
            okButtonText = getString(R.string.idOk);
        }


        alertBuilder.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Reads lastClickTime without updating it, so confirming within 1 s of a start,
                // stop, parameter or settings press does nothing here.
                if (System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL) {
                    Log.e(TAG, "点击太快不产生动作");
                } else {
                    // Both 225 and the exit confirmation shut the module down. This branch does
                    // not finish the activity itself.
                    if (what == 225 || what == DIALOG_CONFIRM_EXIT) {
                       /**模式没有正常开启关闭ONU重启APP。提醒用户关闭ONU重启APP**/
                        shutdownModule();
                        dialog.dismiss();

                    } else if (what == DIALOG_CLOSE_ONU) {
                        dialog.dismiss();
                        finish();

                    } else if (what == 195) {   //上传记录
                        // The outcome arrives through ReportTest as code 45 or 61.
                        SpeedTestOpenApi.upLoadSpeedTestResult();

                    } else if (what == 0) {   //强制升级
                        dialog.dismiss();
                        finish();

                    } else {
                        dialog.dismiss();
                    }
                }
            }
        });
        alertBuilder.setCancelable(false);
        alertDialog = alertBuilder.create();
        alertDialog.show();

    }

    @Override
    public void onBackPressed() // 点击退出键
    {

        // Two presses within 2 s are needed. At t = 0 the toast shows and the time is stored. A
        // press at t = 1.5 s opens the exit confirmation, while one at t = 2.5 s only shows the
        // toast again and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), R.string.key_double_click_exit_test, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {

            showAlert(getString(R.string.key_areyousure_exit), DIALOG_CONFIRM_EXIT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls here and in SpeedTestPanel's
        // field initialisers.
        setContentView(R.layout.activity_speettest);
        setTitle(R.string.app_name);
        NetTool.initLogDir();
        DebugLog.setLogEnabled(true); //开启logcat
        DebugLog.setShowLocation(true); // 定位
        DebugLog.e(">Into RouteSpeedTestActivity~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        chartContainer = (LinearLayout) findViewById(R.id.char_speet);
        context = this;
        activity = this;

        /**
         * 屏灭监听
         */
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered here and unregistered in onDestroy.
        registerReceiver(screenReceiver, screenFilter);


        // Restores the unit saved by the last started test, defaulting to Mbps.
        speedUnit = Prefs.getPrefString(RouteSpeedTestActivity.this, "speedUintKEY", "Mbps");   //M/s KB/s
        panel = new RouteSpeedTestActivity.SpeedTestPanel();
        //初始化数据
        initChart(0, testTime, 0, 680, speedUnit);

        // This wait dialog stays open through the update check and module init. Later phases only
        // change its text until step 5 dismisses it.
        showWaitDialog(getString(R.string.key_checkupdata));//显示等待加载
        // updateChecker must exist before the handler receives code 78. requestApkUpdate reports back
        // through the handler.
        updateChecker = new ApkUpdateManager(context, activity, handler);
        updateChecker.requestApkUpdate("");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        uiCallback = null;
        unregisterReceiver(screenReceiver);
        // System.exit(0) ends the whole app process, including any worker threads still running.
        System.exit(0);
        super.onDestroy();
    }

    /**
     * Set in onCreate before the update request is made. Handler case 78 calls showUpdateDialog on
     * it.
     */
    public ApkUpdateManager updateChecker;//程序更新版本控制

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_about:
                showAboutDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Repeated calls do nothing once moduleState is STATE_STOPPED. Setting the state before the
     * worker starts makes init and result reports ignored from then on. destroySpeedModule runs
     * off the UI thread, an IOException is only printed, and powerOffReport dismisses the wait
     * dialog shown here.
     */
    public void shutdownModule() {
        Log.e(TAG, "i_SpeedTestModuleState ==" + moduleState);
        if (moduleState != STATE_STOPPED) {
            showWaitDialog(getString(R.string.key_shutdowning));
            moduleState = STATE_STOPPED;
            new Thread() {
                @Override
                public void run() {

                    try {

                        SpeedTestOpenApi.destroySpeedModule();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }.start();
        }
    }

    /**
     * 显示参数设置对话框，测速时长最大为30秒
     */
    public void showSettingsDialog() {

        // The dialog is rebuilt from Prefs each time it opens. Thread count defaults to 5, test
        // time to testTime, mode to 1 (DHCP) and URL to empty. The account, IP, mask, gateway and
        // DNS fields are shown according to the mode: first the stored mode, then whatever the
        // radio listener receives.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_set, null);
        final TextView URL = (TextView) view.findViewById(R.id.textView_url);
        final TextView testTimeTV = (TextView) view.findViewById(R.id.textview_testtime);
        final TextView openThreadNum = (TextView) view.findViewById(R.id.textview_openThreadNum);
        final EditText threadnumber_et = (EditText) view.findViewById(R.id.editText_threadnumber);    //开启线程的数量
        final EditText testtime_et = (EditText) view.findViewById(R.id.editText_testtime);	//时间
        final TextView account = (TextView) view.findViewById(R.id.textView_account);
        final TextView password_TV = (TextView) view.findViewById(R.id.textView_password);
        final EditText account_et = (EditText) view.findViewById(R.id.editText_account);
        final EditText password_et = (EditText) view.findViewById(R.id.editText_password);

        final EditText URL_et = (EditText) view.findViewById(R.id.editText_URL);
        final EditText submask_et = (EditText) view.findViewById(R.id.editText_mask);
        final EditText Gateway_ev = (EditText) view.findViewById(R.id.editText_gateway);
        final EditText DNS_ev = (EditText) view.findViewById(R.id.editText_DNS);
        final TextView DNS_TV = (TextView) view.findViewById(R.id.textView_gateway);
        final TextView GATEWAY_TV = (TextView) view.findViewById(R.id.textView_DNS);

        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.netmethod);
        final EditText IP_et = (EditText) view.findViewById(R.id.editText_static_ip);
        final RadioButton radio1 = (RadioButton) view.findViewById(R.id.radio_DHCP);
        final RadioButton radio2 = (RadioButton) view.findViewById(R.id.radio_STAICIP);
        final RadioButton radio3 = (RadioButton) view.findViewById(R.id.radio_PPPOE);

        //======设置单位=====
        final RadioGroup RadioGroup_SetWaterType = (RadioGroup) view.findViewById(R.id.RadioGroup_uint_set);
        final RadioButton id_mbps = (RadioButton) view.findViewById(R.id.id_Mbps);
        final RadioButton id_KBps = (RadioButton) view.findViewById(R.id.id_KBps);
        if (speedUnit.equals("KB/s"))
            RadioGroup_SetWaterType.check(R.id.id_KBps);
        else        //默认Mbps选中
            RadioGroup_SetWaterType.check(R.id.id_Mbps);
        //预设与当前值一致
        pendingUnit = speedUnit;


        int threadnumber = Prefs.getPrefInt(context, "threadnumber", 5);
        // threadID holds the stored test time and fills testtime_et.
        final int threadID = Prefs.getPrefInt(context, "testtime", RouteSpeedTestActivity.this.testTime);

        testtime_et.setText(threadID + "");
        threadnumber_et.setText(threadnumber + "");
        final int whichType = Prefs.getPrefInt(context, "whichType", 1);   //默认选中DHCP

        URL_et.setText(Prefs.getPrefString(context, "UrlKey", ""));

        if (deviceModel == 358) {   //该型号不显示联网方式设置
            radio1.setVisibility(View.GONE);
            radio2.setVisibility(View.GONE);
            radio3.setVisibility(View.GONE);
            account.setVisibility(View.GONE);
            password_et.setVisibility(View.GONE);
            account_et.setVisibility(View.GONE);
            password_TV.setVisibility(View.GONE);
            submask_et.setVisibility(View.GONE);
            Gateway_ev.setVisibility(View.GONE);
            DNS_ev.setVisibility(View.GONE);
            DNS_TV.setVisibility(View.GONE);
            GATEWAY_TV.setVisibility(View.GONE);
            IP_et.setVisibility(View.GONE);
        } else {

            if (whichType == 1) {  //默认DHCP
                radioGroup.check(R.id.radio_DHCP);
                account.setVisibility(View.GONE);
                password_et.setVisibility(View.GONE);
                account_et.setVisibility(View.GONE);
                password_TV.setVisibility(View.GONE);
                submask_et.setVisibility(View.GONE);
                Gateway_ev.setVisibility(View.GONE);
                DNS_ev.setVisibility(View.GONE);
                DNS_TV.setVisibility(View.GONE);
                GATEWAY_TV.setVisibility(View.GONE);
                IP_et.setVisibility(View.GONE);
                Log.v(TAG, "本次选取的是DHCP");

            } else if (whichType == 2) {   //pppoe
                radioGroup.check(R.id.radio_PPPOE);
                Log.v(TAG, "本次选取的是PPPoE");
                if (deviceModel == 375) {  //该型号只能使用PPPoE
                    radio1.setEnabled(false);
                    radio2.setEnabled(false);
                }

                account.setVisibility(View.VISIBLE);
                password_et.setVisibility(View.VISIBLE);
                account_et.setVisibility(View.VISIBLE);
                password_TV.setVisibility(View.VISIBLE);
                submask_et.setVisibility(View.GONE);
                Gateway_ev.setVisibility(View.GONE);
                DNS_ev.setVisibility(View.GONE);
                DNS_TV.setVisibility(View.GONE);
                GATEWAY_TV.setVisibility(View.GONE);
                IP_et.setVisibility(View.GONE);
                account_et.setText(Prefs.getPrefString(context, "Account", ""));
                password_et.setText(Prefs.getPrefString(context, "Password", ""));
                account.setText(getString(R.string.key_pppoe_accounts));
                password_TV.setText(getString(R.string.key_pppoe_password));

            } else {   //静态IP
                radioGroup.check(R.id.radio_STAICIP);
                Log.v(TAG, "本次选取的是静态IP");

                account.setVisibility(View.VISIBLE);
                password_TV.setVisibility(View.VISIBLE);
                DNS_TV.setVisibility(View.VISIBLE);
                GATEWAY_TV.setVisibility(View.VISIBLE);
                password_et.setVisibility(View.GONE);
                account_et.setVisibility(View.GONE);
                submask_et.setVisibility(View.VISIBLE);
                Gateway_ev.setVisibility(View.VISIBLE);
                DNS_ev.setVisibility(View.VISIBLE);
                IP_et.setVisibility(View.VISIBLE);
                account.setText("IP：");
                password_TV.setText(getString(R.string.key_subMask));

                IP_et.setText(Prefs.getPrefString(context, "staticIP", ""));
                Gateway_ev.setText(Prefs.getPrefString(context, "Gateway", ""));
                // Mask and DNS fall back to fixed defaults when nothing is stored, while IP and
                // gateway start empty.
                submask_et.setText(Prefs.getPrefString(context, "Mask", "255.255.255.0"));
                DNS_ev.setText(Prefs.getPrefString(context, "DNS", "8.8.8.8"));
            }

        }

        // Only records the choice. speedUnit changes in startTest, after confirm and an accepted
        // start.
        RadioGroup_SetWaterType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkId) {
                if (checkId == R.id.id_KBps) {
                    pendingUnit = "KB/s";
                } else if (checkId == R.id.id_Mbps) {
                    pendingUnit = "Mbps";
                }
            }
        });

        // Switching mode reloads that mode's stored values into its fields, replacing any unsaved
        // edits there.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                if (checkId == R.id.radio_DHCP) {
                    Log.v(TAG, "本次选取的是" + "DHCP");
                    account.setVisibility(View.GONE);
                    password_et.setVisibility(View.GONE);
                    account_et.setVisibility(View.GONE);
                    password_TV.setVisibility(View.GONE);
                    submask_et.setVisibility(View.GONE);
                    Gateway_ev.setVisibility(View.GONE);
                    DNS_ev.setVisibility(View.GONE);
                    DNS_TV.setVisibility(View.GONE);
                    GATEWAY_TV.setVisibility(View.GONE);
                    IP_et.setVisibility(View.GONE);
                    Log.v(TAG, "本次选取的是" + "DHCP");

                } else if (checkId == R.id.radio_PPPOE) {
                    Log.v(TAG, "本次选取的是" + "PPPoE");
                    account.setVisibility(View.VISIBLE);
                    password_et.setVisibility(View.VISIBLE);
                    account_et.setVisibility(View.VISIBLE);
                    password_TV.setVisibility(View.VISIBLE);
                    submask_et.setVisibility(View.GONE);
                    Gateway_ev.setVisibility(View.GONE);
                    DNS_ev.setVisibility(View.GONE);
                    DNS_TV.setVisibility(View.GONE);
                    GATEWAY_TV.setVisibility(View.GONE);
                    IP_et.setVisibility(View.GONE);

                    account_et.setText(Prefs.getPrefString(RouteSpeedTestActivity.this.context, "Account", ""));
                    password_et.setText(Prefs.getPrefString(RouteSpeedTestActivity.this.context, "Password", ""));
                    account.setText(R.string.key_pppoe_accounts);
                    password_TV.setText(R.string.key_pppoe_password);
                } else {
                    Log.v(TAG, "本次选取的是静态IP");

                    account.setVisibility(View.VISIBLE);
                    password_TV.setVisibility(View.VISIBLE);
                    DNS_TV.setVisibility(View.VISIBLE);
                    GATEWAY_TV.setVisibility(View.VISIBLE);
                    password_et.setVisibility(View.GONE);
                    account_et.setVisibility(View.GONE);
                    submask_et.setVisibility(View.VISIBLE);
                    Gateway_ev.setVisibility(View.VISIBLE);
                    DNS_ev.setVisibility(View.VISIBLE);
                    IP_et.setVisibility(View.VISIBLE);

                    account.setText("IP：");
                    password_TV.setText(R.string.key_subMask);
                    IP_et.setText(Prefs.getPrefString(RouteSpeedTestActivity.this.context, "staticIP", ""));
                    Gateway_ev.setText(Prefs.getPrefString(RouteSpeedTestActivity.this.context, "Gateway", ""));
                    submask_et.setText(Prefs.getPrefString(RouteSpeedTestActivity.this.context, "Mask", "255.255.255.0"));
                    DNS_ev.setText(Prefs.getPrefString(RouteSpeedTestActivity.this.context, "DNS", "8.8.8.8"));

                }
            }
        });

        // When the stored region equals 510000, the URL and test-time inputs are hidden. Their
        // prefilled values are still read and saved on confirm.
        if (Prefs.getPrefString(context, "region", "999999").equals("510000")) {
            URL.setVisibility(View.GONE);
            testTimeTV.setVisibility(View.GONE);
            testtime_et.setVisibility(View.GONE);
            URL_et.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setInverseBackgroundForced(true);
        builder.setView(view);
        builder.setTitle(R.string.settings);
        builder.setPositiveButton(R.string.key_one_click_speettest, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // view is the inflated layout, so btnId is that layout's id rather than a
                // button's.
                int btnId = view.getId();
                if (System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL && lastClickedId == btnId) {
                    Log.e(TAG, "点击太快不产生动作");
                } else {
                    lastClickTime = System.currentTimeMillis();
                    lastClickedId = view.getId();
                    // The text must parse as an int; empty or non-numeric input shows a toast and
                    // nothing is saved. Thread count and test time are both clamped to 1–30,
                    // e.g. 45 becomes 30 and 0 becomes 1, each with a toast.
                    int threadNumber;
                    int parsedTime;
                    try {
                        threadNumber = Integer.parseInt(threadnumber_et.getText().toString().trim());
                        parsedTime = Integer.parseInt(testtime_et.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        Toast.makeText(context, getString(R.string.key_not_get_valid_value), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (threadNumber < 1) {
                        threadnumber_et.setText("1");
                        threadNumber = 1;
                        Toast.makeText(context, R.string.key_thread_number_more_than_1, Toast.LENGTH_LONG).show();
                    } else if (threadNumber > 30) {
                        threadnumber_et.setText("30");
                        threadNumber = 30;
                        Toast.makeText(context, R.string.key_thread_number_less_than_30, Toast.LENGTH_LONG).show();
                    }

                    testTime = parsedTime;
                    if (testTime < 1) {
                        testtime_et.setText("1");
                        testTime = 1;
                        Toast.makeText(context, R.string.key_test_time_more_than_1, Toast.LENGTH_LONG).show();
                    } else if (testTime > 30) {
                        testtime_et.setText("30");
                        testTime = 30;
                        Toast.makeText(context, R.string.key_test_time_less_than_30, Toast.LENGTH_LONG).show();
                    }
                    // Thread count, test time and URL are saved before the network config is
                    // built, so they persist even when that step fails and returns early.
                    Prefs.putPrefInt(context, "threadnumber", threadNumber);
                    Prefs.putPrefInt(context, "testtime", testTime);
                    Prefs.putPrefString(context, "UrlKey", URL_et.getText().toString().trim());
                    // For deviceModel 358 no config is built, and netConfig keeps its previous
                    // value, which is null until a mode has been built once.
                    if (deviceModel != 358) {
                        // Each mode saves its number (1 DHCP, 2 PPPoE, 3 static IP) and its fields
                        // to Prefs, then asks SpeedTestOpenApi for a config. Any exception clears
                        // netConfig, shows a toast and returns before the network is applied or a
                        // test started.
                        if (radioGroup.getCheckedRadioButtonId() == R.id.radio_DHCP) {

                            Prefs.putPrefInt(context, "whichType", 1);
                            try {
                                netConfig = SpeedTestOpenApi.getParamToDHCP();
                            } catch (Exception ex) {
                                netConfig = null;
                                ex.printStackTrace();
                                Log.e(TAG, "参数异常赋值");
                                Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
                                return;
                            }

                        } else if (radioGroup.getCheckedRadioButtonId() == R.id.radio_PPPOE) {
                            Prefs.putPrefInt(context, "whichType", 2);
                            try {
                                Prefs.putPrefString(context, "Account", account_et.getText().toString().trim());
                                Prefs.putPrefString(context, "Password", password_et.getText().toString().trim());
                                netConfig = SpeedTestOpenApi.getParamToPPPoe(account_et.getText().toString().trim(), password_et.getText().toString().trim());
                            } catch (Exception ex) {
                                netConfig = null;
                                ex.printStackTrace();
                                Log.e(TAG, "参数异常赋值");
                                Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
                                return;
                            }

                        } else if (radioGroup.getCheckedRadioButtonId() == R.id.radio_STAICIP) {
                            Prefs.putPrefInt(context, "whichType", 3);
                            try {
                                Prefs.putPrefString(context, "staticIP", IP_et.getText().toString().trim());
                                Prefs.putPrefString(context, "Gateway", Gateway_ev.getText().toString().trim());
                                Prefs.putPrefString(context, "Mask", submask_et.getText().toString().trim());
                                Prefs.putPrefString(context, "DNS", DNS_ev.getText().toString().trim());
                                netConfig = SpeedTestOpenApi.getParamToStaticIP(IP_et.getText().toString().trim(), Gateway_ev.getText().toString().trim(),
                                        submask_et.getText().toString().trim(), DNS_ev.getText().toString().trim());
                            } catch (Exception ex) {
                                netConfig = null;
                                ex.printStackTrace();
                                Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
                                Log.e(TAG, "参数异常赋值");
                                return;
                            }

                        }

                    }

                    try {
                        // A failure here only shows a toast, and the test is still started below.
                        SpeedTestOpenApi.setNetWork(netConfig);
                    } catch (Exception e) {
                        Toast.makeText(context, getString(R.string.key_not_get_valid_value), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }


                    try {
                        // The config is built from a JSON string with threadnumber, testtime and
                        // url. If that throws, testConfig keeps its previous value.
                        testConfig = SpeedTestOpenApi.NetSpeedTestConfigBean.getParamToNetST(new JSONObject().put("threadnumber", threadNumber).put("testtime", testTime).put("url", URL_et.getText().toString().trim()).toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // pendingUnit is passed rather than speedUnit, so the radio choice takes
                    // effect with this start.
                    startTest(testTime, pendingUnit);

                }
            }
        });
        AlertDialog ad = builder.create();
        ad.setCanceledOnTouchOutside(false);  //点击窗体之外不消失
        ad.show();
    }

    /**
     * Text of the last state-195 result, kept so it can be shown again after a failed upload. A
     * successful upload or Cancel clears it.
     */
    private String lastResultText = "";   //记录上一次测试结果

    /**
     * Shows the region and module version saved by speedModulePropertyReport, falling back to
     * 999999 and Ver1.0 before any report, plus the app version name.
     */
    public void showAboutDialog() {
        View aboutView = LayoutInflater.from(this).inflate(R.layout.dialog_set_meu, null);
        TextView regionTV = (TextView) aboutView.findViewById(R.id.textView_regionNo);
        TextView veTV = (TextView) aboutView.findViewById(R.id.textView_speettestVer);
        TextView appTV = (TextView) aboutView.findViewById(R.id.idversionname);
        regionTV.setText(Prefs.getPrefString(context, "region", "999999"));
        veTV.setText(Prefs.getPrefString(context, "speetSoftVer", "Ver1.0"));
        appTV.setText(NetTool.getAppVersionName(context));
        //构造器构造
        AlertDialog ad = new AlertDialog.Builder(this).setTitle(R.string.action_about).setView(aboutView).setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();
        ad.setCanceledOnTouchOutside(false);
        ad.show();
    }

    /**
     * Only screen-off acts: it sets screenOff and shuts the module down. Screen-on is matched but
     * does nothing, and screenOff is not set back to 0 here.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {     //屏灭时关闭测速模块
                Log.e(TAG, "屏灭了");
                screenOff = 1;
                shutdownModule();

            }
        }
    };

}
