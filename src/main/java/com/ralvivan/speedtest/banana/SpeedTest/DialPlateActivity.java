/*
 * Drives an external speed-test module and shows its progress on a WebView gauge. onCreate checks
 * that the module exists, starts GpioControlService, initializes the manager and module with a
 * UICallback, and waits for the property report, which opens the settings dialog. The settings
 * result fills configJson and accountInfo; report code 114 then marks user info ready and calls
 * startSpeedTest, which adds the chosen region and hands the config to the module. Result reports
 * drive the gauge through JavaScript calls and finally load a result page whose load handler
 * injects the summary speeds. Every dialog is tagged with a type code that dialogCallback switches
 * on, and shutdown destroys the module on a background thread, while powerOffReport closes the
 * activity.
 */
package com.ralvivan.speedtest.banana.SpeedTest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvivan.speedtest.GpioControlService;
import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.banana.SpeedTest.a.AlertDialogUtil;
import com.ralvivan.speedtest.banana.SpeedTest.a.WaitDialog;
import com.ralvivan.speedtest.banana.SpeedTest.dialog.PopSetDialog;
import com.ralvivan.speedtest.banana.SpeedTest.format.ResultReporter;
import com.ralvivan.speedtest.banana.SpeedTest.format.RegionControl;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.StPowerMnger;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.util.JsonUtils;
import app.logger.Logger;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DialPlateActivity extends AppCompatActivity {
    public static String TAG = "BlueActivity";
    /**
     * Dialog type codes, passed as the last argument of AlertDialogUtil.showDialog and compared
     * with AlertDialogUtil.type in dialogCallback. A CODE_NETWORK_FAIL dialog has no branch of its
     * own, so its OK only dismisses the dialog.
     */
    public final int CODE_CLOSE_ACTIVITY = 71;
    public final int CODE_POWER_OFF = 70;
    public final int CODE_NETWORK_FAIL = 72;
    public static final int EXIT_REQUEST = 69;
    /**
     * Read from the "who" intent extra in onCreate, with 0 as the default. The value 358 selects
     * OnuSpeedProcess; the value is also passed to PopSetDialog and RegionControl.onProgress.
     */
    public static int sourceId;
    public String speedUnit = "Mbps";
    public boolean shutdownRequested = false;
    public int state = 0;//当前模块状态   0--尚未初始化，即初始化speedModuleInit未回调  1--已经初始化，即或者已经收到初始化回调  2 点击了设置按钮  3 点击了测试按钮
    /**
     * Time of the last counted back press, used for the 2000 ms double-press window in
     * onBackPressed.
     */
    private long lastBackPressTime = 0;
    /**
     * Set to 1 only when the screen-off receiver starts a shutdown. powerOffReport then shows a
     * restart dialog instead of finishing right away.
     */
    public int screenOffFlag = 0;
    /**
     * Set by shutdown. Once true, further screen-off broadcasts and back presses on the wait
     * dialog no longer start or offer another exit.
     */
    public boolean exiting = false;
    public int testCount = 0;
    public Context context;
    public Activity activity;
    /**
     * Gates startSpeedTest. It is set true by module report 114 and cleared by each new settings
     * result and by report 115.
     */
    public boolean userInfoReady = false;
    public int roundIndex = 1;
    public int upCount = 0;//已测速上传轮次
    public int downCount = 0;//已测速下载轮次
    private String deviceId = "";
    private boolean speedModuleReady = false;

    /**
     * Settings JSON from PopSetDialog. startSpeedTest writes "regionSelect" into it, so a settings
     * result must arrive before a test starts.
     */
    public JSONObject configJson;
    public SpeedTestOpenApi.NetSpeedTestConfigBean netTestConfig = null;
    /**
     * Text passed as the last argument of setSpeedResult on the result page.
     */
    public String accountInfo = "";
    /**
     * JSON text built by RegionControl.formatResultWithSuffix and parsed into testResult.
     */
    public String resultText = "";

    public Spinner regionSpinner;
    int regionIndex = 0;

    Button setButton;
    Button testButton;
    WebView webView;
    TextView bandwidthText;
    TextView delayText;
    /**
     * Parsed result. It is set on download and upload progress and on the final codes 1 and 10,
     * and it is read when testresult.html finishes loading.
     */
    ResultReporter.RemoteResult testResult;

    //set对话框
    public PopSetDialog.ResultCallback configCallback = new PopSetDialog.ResultCallback() {
        @Override
        public void onResult(JSONObject json) {
            webView.loadUrl("file:///android_asset/gauge.html");
            WaitDialog.showWaitDialog(context, "正在设置网络", loadingCallback);
            regionIndex = Prefs.getPrefInt(context, "regionSelectNo", 0);
            regionSpinner.setSelection(regionIndex, true);
            state = 2;
            resultText = "";
            userInfoReady = false;
            // configJson is replaced before the keys are read. If either key is missing, getString
            // throws, and accountInfo keeps its previous text while configJson already holds the
            // new object.
            configJson = json;
            try {
                String mobileNum = configJson.getString("broadbandAccount");
                String phoneNumber = configJson.getString("telephoneAccount");
                // The broadband account wins when it is non-empty. For example, broadbandAccount
                // "" with telephoneAccount "x1" gives the phone-number label followed by "x1".
                if (!"".equals(mobileNum)) {
                    accountInfo = "宽带帐号:" + mobileNum;
                } else {
                    accountInfo = "手机号码:" + phoneNumber;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Handles both buttons of the shared alert dialog, switching on the static
     * AlertDialogUtil.type against the codes this activity passes to showDialog.
     */
    AlertDialogUtil.AlertCallback dialogCallback = new AlertDialogUtil.AlertCallback() {

        @Override
        public void onPositiveClick() {
            switch (AlertDialogUtil.type) {
                case EXIT_REQUEST:
                    // The RegionControl progress call runs only when the instance exists and
                    // speedModuleReady is true; the shutdown still runs in every case.
                    if (RegionControl.INSTANCE != null && speedModuleReady) {
                        RegionControl.INSTANCE.onProgress(sourceId);
                    }
                    WaitDialog.updateMessage(getString(R.string.key_shutdowning));
                    shutdown();
                    break;
                case 0://升级
                    WaitDialog.updateMessage(getString(R.string.key_shutdowning));
                    shutdown();
                    break;
                case 195://上报结果
                    SpeedTestOpenApi.upLoadSpeedTestResult();
                    break;
                // Report 226 also opens its dialog with type 225, so both reports end here,
                // setting shutdownRequested before shutting down.
                case 225:
                    WaitDialog.updateMessage(getString(R.string.key_shutdowning));
                    shutdownRequested = true;
                    shutdown();
                    break;
                // The activity is finished first, and then StPowerMnger powers down the card
                // function.
                case CODE_POWER_OFF:
                    AlertDialogUtil.dismissDialog();
                    finish();
                    StPowerMnger.netcardFuncPowerShutdown();
                    break;
                case CODE_CLOSE_ACTIVITY:
                    AlertDialogUtil.dismissDialog();
                    finish();
                    break;
                default:
                    AlertDialogUtil.dismissDialog();
                    break;
            }
        }

        @Override
        public void onNegativeClick() {
            switch (AlertDialogUtil.type) {
                case EXIT_REQUEST:
                    //do nothing
                    break;
                case 195:
                    RegionControl.INSTANCE.regionName = "";
                    break;
                default:
                    return;
            }
            AlertDialogUtil.dismissDialog();
        }
    };
    /**
     * Back key on any wait dialog opens the exit confirmation, unless a shutdown has already
     * started.
     */
    WaitDialog.BackKeyCallback loadingCallback = new WaitDialog.BackKeyCallback() {

        @Override
        public void onBack() {
            if (!exiting) {
                AlertDialogUtil.showDialog(context, getString(R.string.key_areyousure_exit), getString(R.string.idPrompt), getString(R.string.idCancel), getString(R.string.idOk), null, dialogCallback, EXIT_REQUEST);
            }
        }
    };

    /**
     * Synchronized, so concurrent callers run one at a time. It flags exiting, swaps any alert for
     * a shutdown wait dialog, and calls destroySpeedModule off the UI thread. An IOException is
     * only printed, so the wait dialog stays up.
     */
    public synchronized void shutdown() {
        exiting = true;
        WaitDialog.showWaitDialog(context, getString(R.string.key_shutdowning), loadingCallback);
        AlertDialogUtil.dismissDialog();
        new Thread() {
            public void run() {
                try {
                    SpeedTestOpenApi.destroySpeedModule();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Must run after onCreate assigns webView, setButton and testButton, because it dereferences
     * them. It also binds regionSpinner, which setButtonsEnabled uses.
     */
    public void setupViews() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // Cached content is used when present, so the local gauge and result pages load without a
        // network request.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.loadUrl("file:///android_asset/gauge.html");
        // Renders the WebView in software rather than with hardware acceleration.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Acts only when testresult.html has fully loaded (progress 100). It then sleeps
                // 200 ms on the UI thread before calling setSpeedResult.
                if ("file:///android_asset/testresult.html".equals(view.getUrl()) && newProgress == 100) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Each speed is converted with a factor of 1024. The JS arguments go in this
                    // order: download peak, upload peak, download average, upload average (all in
                    // MB/S), then download and upload average in Mbps, then the account text.
                    float uploadPeakMBytes = NetTool.convertSpeedF("MB/S", (float) testResult.uploadPeakSpeed, 1024);
                    float downloadPeakMBytes = NetTool.convertSpeedF("MB/S", (float) testResult.downloadPeakSpeed, 1024);
                    float uploadAvgMBytes = NetTool.convertSpeedF("MB/S", (float) testResult.uploadSpeed, 1024);
                    float downloadAvgMBytes = NetTool.convertSpeedF("MB/S", (float) testResult.downloadSpeed, 1024);
                    float uploadAvgMbits = NetTool.convertSpeedF("Mbps", (float) testResult.uploadSpeed, 1024);
                    float downloadAvgMbits = NetTool.convertSpeedF("Mbps", (float) testResult.downloadSpeed, 1024);
                    // escape the account text so it stays inside the quoted JS argument
                    String safeAccountInfo = accountInfo.replace("\\", "\\\\").replace("'", "\\'");
                    // Locale.ENGLISH fixes the decimal point. In a comma locale, %.2f would print
                    // 12.5 as "12,50", which JavaScript would read as two separate arguments.
                    String js = String.format(Locale.ENGLISH, "javascript:setSpeedResult(%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,'%s')", downloadPeakMBytes, uploadPeakMBytes, downloadAvgMBytes, uploadAvgMBytes, downloadAvgMbits, uploadAvgMbits, safeAccountInfo);
                    webView.loadUrl(js);
                }
            }
        });

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkClickInterval gates repeated clicks per view id, so a quick double tap does
                // not open two dialogs.
                if (NetTool.checkClickInterval(view.getId())) {
                    AlertDialogUtil.dismissDialog();
                    // Any open alert is dismissed before the settings dialog shows. onStatus is
                    // then called on the dialog's static instance with deviceId.
                    PopSetDialog.showDialog(context, sourceId, configCallback, null);
                    PopSetDialog.instance.onStatus(deviceId);
                }
            }
        });

        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetTool.checkClickInterval(view.getId())) {
                    startSpeedTest();
                }
            }
        });

        // The spinner starts at the index saved by the last test start, or at 0 if none was saved.
        regionSpinner = (Spinner) findViewById(R.id.spinner_RegionSelect);
        regionIndex = Prefs.getPrefInt(context, "regionSelectNo", 0);
        regionSpinner.setSelection(regionIndex, true);
    }

    /**
     * Only screen-off is acted on by the receiver. The registration is matched by
     * unregisterReceiver in onDestroy.
     */
    public void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }

    /**
     * 开启测速流程
     */
    public void startSpeedTest() {
        // Without settings confirmed by report 114, only a toast is shown and nothing else
        // changes.
        if (userInfoReady) {
            bandwidthText.setText("-");
            delayText.setText("");
            // The buttons and spinner stay disabled until a completion code, another result code
            // or a start failure re-enables them.
            setButtonsEnabled(false, false);
            webView.loadUrl("file:///android_asset/gauge.html");
            WaitDialog.showWaitDialog(context, "正在获取用户信息...", loadingCallback);//开启测速
            testCount = 0;
            upCount = 0;
            downCount = 0;
            // The selected item id serves both as the saved index and as the index into the region
            // value array, which assumes ids equal positions. For example, the third entry has id
            // 2 and maps to regionCode[2].
            Prefs.putPrefInt(context, "regionSelectNo", (int) regionSpinner.getSelectedItemId());
            String[] regionCode = context.getResources().getStringArray(R.array.spinner_sichuancmcc_region_value_arrays);
            String stRegionCode = regionCode[(int) regionSpinner.getSelectedItemId()];
            try {
                configJson.put("regionSelect", stRegionCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // A parse failure is only printed, so netTestConfig keeps its previous value,
                // which may be null, and that value is still passed to startSpeedTest below.
                netTestConfig = SpeedTestOpenApi.NetSpeedTestConfigBean.getParamToNetST(configJson.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // If the start call throws, the wait dialog is closed, the controls are re-enabled
                // and the method returns early, so state stays unchanged.
                SpeedTestOpenApi.startSpeedTest(netTestConfig);
            } catch (Exception e) {
                e.toString();
                e.printStackTrace();
                Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
                WaitDialog.dismissWaitDialog();
                setButtonsEnabled(true, true);
                return;
            }
            // State 3 is set only after the module accepted the start call.
            state = 3;
        } else {
            Toast.makeText(context, R.string.key_pleaseSetNetWork, Toast.LENGTH_LONG).show();
        }
    }

    public void populateRegionNames(String countryCode) {
        String[] names = getResources().getStringArray(R.array.spinner_sichuancmcc_region_name_arrays);
        for (String name : names) {

        }
    }

    /**
     * Ignores screen-on. The first screen-off sets screenOffFlag and shuts down; later ones are
     * skipped because exiting is set.
     */
    BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (!exiting) {
                    screenOffFlag = 1;
                    shutdown();
                }
            }
        }
    };



    /**
     * Posts to the UI thread, so module callbacks on other threads can call it. The spinner
     * follows the test flag; for example, (false, false) during a test locks all three controls.
     */
    public void setButtonsEnabled(final boolean set, final boolean test) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setButton.setEnabled(set);
                testButton.setEnabled(test);
                regionSpinner.setEnabled(test);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A first press, or any press more than 2000 ms after the last counted one, only shows a
        // toast. For example, presses at 0 ms and 1500 ms open the exit dialog, but presses at 0
        // ms and 2500 ms show the toast twice.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), R.string.key_double_click_exit_test, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            AlertDialogUtil.showDialog(context, getString(R.string.key_areyousure_exit), getString(R.string.idPrompt), getString(R.string.idCancel), getString(R.string.idOk), null, dialogCallback, EXIT_REQUEST);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on, because a screen-off broadcast shuts the module down and would end
        // the test.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_dial_plate);
        setTitle("示例通信宽带测速");

        // context must be set before setupViews, which reads preferences through it.
        context = this;
        activity = this;
        webView = (WebView) findViewById(R.id.webView);
        setButton = (Button) findViewById(R.id.button_set);
        testButton = (Button) findViewById(R.id.button_test);
        bandwidthText = (TextView) findViewById(R.id.textView_band);
        delayText = (TextView) findViewById(R.id.textView_delay);
        setupViews();
        //注册监听屏幕开启/关闭的广播
        registerScreenReceiver();
        //判断设备是否具有测速模块
        boolean haveModule = SpeedTestOpenApi.checkIfHaveQModule(SpeedTestOpenApi.VersionEnum.NORMALQVERSION);
        // With no module present, the activity finishes before any module call. The screen
        // receiver is already registered and is removed in onDestroy.
        if (!haveModule) {
            Toast.makeText(context, "该设备未安装千兆速率模块", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        startService(new Intent(this, GpioControlService.class));
        //初始化模块
        Intent intent = getIntent();
        sourceId = intent.getIntExtra("who", 0);
        try {
            // If initialization throws, a CODE_CLOSE_ACTIVITY dialog whose OK finishes the
            // activity is shown, and initSpeedModule is never called.
            SpeedTestOpenApi.InitSpeedManager(sourceId==358? SuperModuleConst.ProcessEnum.OnuSpeedProcess: SuperModuleConst.ProcessEnum.SpeedProcess);
        } catch (Exception e) {
            e.printStackTrace();
            AlertDialogUtil.showDialog(context, getString(R.string.key_speedModuleAbnomal), getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, CODE_CLOSE_ACTIVITY);
            return;
        }
        // Each callback posts its UI work through runOnUiThread, so the view and dialog changes
        // run on the UI thread.
        SpeedTestOpenApi.initSpeedModule(new SpeedTestOpenApi.UICallback() {
            @Override
            public void ReportTest(final int reportType, final String code) {
                // Handled report types: 5 closes the wait dialog; 0 requires an upgrade and its OK
                // shuts down; 225 and 226 lead to a shutdown with shutdownRequested set; 114 and
                // 115 report the network-setting outcome; 227 shows a parameter error with the
                // code appended. Any other type is ignored.
                switch (reportType) {
                    case 5:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WaitDialog.dismissWaitDialog();
                            }
                        });
                        break;
                    case 0:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialogUtil.showDialog(context, getString(R.string.key_must_upgrade), getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, reportType);
                            }
                        });
                        break;
                    case 225:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WaitDialog.dismissWaitDialog();
                                AlertDialogUtil.showDialog(context, getString(R.string.key_modeerr_restart), getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, reportType);
                            }
                        });
                        break;
                    case 226:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialogUtil.showDialog(context, getString(R.string.key_protocolCantMatch), getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, 225);
                            }
                        });
                        break;
                    case 114:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The flag is set before startSpeedTest is called, because that
                                // method returns early with a toast when it is false.
                                userInfoReady = true;
                                WaitDialog.updateMessage("正在获取用户信息...");
                                startSpeedTest();
                            }
                        });
                        break;
                    case 115:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WaitDialog.dismissWaitDialog();
                                userInfoReady = false;
                                AlertDialogUtil.showDialog(context, "网络设置失败", getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, CODE_NETWORK_FAIL);
                            }
                        });
                        break;
                    case 227:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WaitDialog.dismissWaitDialog();
                                AlertDialogUtil.showDialog(context, getString(R.string.key_agencyAnalyseParamErr) + code, getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, reportType);
                            }
                        });
                        break;
                }
            }

            @Override
            public void speedModulePropertyReport(final SpeedTestOpenApi.SpeedModuleProperty property) {
                // Module properties are stored in preferences on the callback's thread, before the
                // UI update is posted.
                Prefs.putPrefString(context, "region", property.getRegion());
                Prefs.putPrefString(context, "speetSoftVer", "Ver" + property.getSpeedModuleSoftVersion());
                Prefs.putPrefString(context, "speedmoduleMac", property.getSpeedModuleMac());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Once the module reports its properties, init is over: the wait dialog
                        // and alerts close, and the settings dialog opens by itself.
                        state = 1;
                        WaitDialog.dismissWaitDialog();
                        AlertDialogUtil.dismissDialog();
                        PopSetDialog.showDialog(context, sourceId, configCallback, null);
                        PopSetDialog.instance.onStatus(deviceId);
                    }
                });
            }

            @Override
            public void powerOffReport() {
                // The manager is destroyed on the callback thread before the UI step is posted.
                SpeedTestOpenApi.destroySpeedManager();
                // After a screen-off shutdown, the user sees a restart dialog whose OK finishes
                // the activity and powers down the card. Otherwise the activity finishes directly.
                Runnable r = screenOffFlag == 1 ? new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.dismissWaitDialog();
                        PopSetDialog.instance.dismiss();
                        AlertDialogUtil.showDialog(context, getString(R.string.key_checkunusual_cutdown_restart), getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, CODE_POWER_OFF);
                    }
                } : new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.dismissWaitDialog();
                        finish();
                    }
                };
                runOnUiThread(r);
            }

            //测速结果reporter
            @Override
            public void speedTestResultReport(final int resultCode, final SpeedTestOpenApi.SpeedTestResult result) {
                Logger.logDebug(TAG, "收到测速结果" + resultCode);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.dismissWaitDialog();
                        // RegionControl sees every result first; its getCode then picks the phase
                        // for code 0: 1 is download progress, 2 is upload progress, and any other
                        // value only formats the text.
                        RegionControl.INSTANCE.processResult(result);
                        switch (resultCode) {
                            case 0:
                                if (RegionControl.INSTANCE.getCode() == 1) {
                                    //显示下载测试数据
                                    resultText = RegionControl.INSTANCE.formatResultWithSuffix(resultCode, result, speedUnit);
                                    testResult = JsonUtils.fromJson(resultText, ResultReporter.RemoteResult.class);
                                    float downloadAvgMBytes;
                                    downloadAvgMBytes = NetTool.convertSpeedF("MB/S", (float) testResult.currentSpeed, 1024);
                                    String js = String.format(Locale.ENGLISH, "javascript:setOptionValue(%.2f)", downloadAvgMBytes);
                                    String bandWidth = testResult.bandWidth;
                                    // The bandwidth and delay labels change only when bandWidth is
                                    // non-empty; otherwise they keep the "-" and "" set when the
                                    // test started.
                                    if (!(bandWidth == null || "".equals(bandWidth))) {
                                        bandwidthText.setText(testResult.bandWidth);
                                        delayText.setText("网络时延：" + testResult.delay);
                                    }
                                    // The value call runs before the mode call, so the gauge gets
                                    // the number first and then the download-or-upload mode.
                                    webView.loadUrl(js);
                                    webView.loadUrl("javascript:downOrUp('down')");
                                } else if (RegionControl.INSTANCE.getCode() == 2) {
                                    //显示上传测试数据
                                    resultText = RegionControl.INSTANCE.formatResultWithSuffix(resultCode, result, speedUnit);
                                    testResult = JsonUtils.fromJson(resultText, ResultReporter.RemoteResult.class);
                                    float downloadAvgMBytes;
                                    downloadAvgMBytes = NetTool.convertSpeedF("MB/S", (float) testResult.currentSpeed, 1024);
                                    String js = String.format(Locale.ENGLISH, "javascript:setOptionValue(%.2f)", downloadAvgMBytes);
                                    webView.loadUrl(js);
                                    webView.loadUrl("javascript:downOrUp('up')");
                                    // Upload progress returns before downCount++. For example,
                                    // three download reports and two upload reports leave
                                    // downCount at 3 and upCount at 2.
                                    upCount++;
                                    return;
                                } else {
                                    resultText = RegionControl.INSTANCE.formatResultWithSuffix(resultCode, result, speedUnit);
                                }
                                downCount++;
                                break;
                            // Final codes 1 and 10 parse the summary and load testresult.html. The
                            // gauge values are injected by the WebChromeClient once that page
                            // reaches 100.
                            case 10:
                            case 1:
                                //测试完成
                                resultText = RegionControl.INSTANCE.formatResultWithSuffix(resultCode, result, speedUnit);
                                testResult = JsonUtils.fromJson(resultText, ResultReporter.RemoteResult.class);
                                webView.loadUrl("file:///android_asset/testresult.html");
                                setButtonsEnabled(true, true);
                                break;
                            // Any other code ends the test: the counters reset and the controls
                            // are re-enabled. A non-empty text is shown in a dialog typed with
                            // resultCode, so code 195 offers the upload in dialogCallback.
                            default:
                                resultText = RegionControl.INSTANCE.formatResultWithSuffix(resultCode, result, speedUnit);
                                upCount = 0;
                                downCount = 0;
                                setButtonsEnabled(true, true);
                                if (!resultText.equals("")) {
                                    AlertDialogUtil.showDialog(context, resultText, getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, resultCode);
                                }
                                break;
                        }
                    }
                });
            }
        });//init end
        // This wait dialog stays up until report 5, 225 or 227, or the property report, closes it;
        // back on it offers to exit.
        WaitDialog.showWaitDialog(context, getString(R.string.key_speedModuleInitialization), loadingCallback);
    }//oncreate end

    @Override
    protected void onDestroy() {
        // Releases the WebView, removes the screen receiver and closes both shared dialogs.
        // Clearing context is its last step.
        super.onDestroy();
        releaseWebView();
        unregisterReceiver(screenReceiver);
        AlertDialogUtil.dismissDialog();
        WaitDialog.dismissWaitDialog();
        state = 0;
        context = null;
    }

    /**
     * Clears cookies, detaches the clients, blanks the page and destroys the view. Setting webView
     * to null makes a second call do nothing.
     */
    void releaseWebView() {
        if (webView != null) {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.clearCache(true);
            webView.freeMemory();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }
}
