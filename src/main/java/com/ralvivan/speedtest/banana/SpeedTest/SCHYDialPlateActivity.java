/*
 * Runs a broadband speed test through SpeedTestOpenApi and shows a live gauge and the final
 * results in a WebView, which it drives with javascript: URLs. When the speed module reports its
 * properties, the settings dialog opens. Confirming the dialog stores the JSON params and the
 * account label. A network-set report (114) then marks user info ready and calls startTest, which
 * adds the chosen region and starts the test. Result reports either move the gauge or load the
 * result page, and that page receives the final figures once it has loaded. The SDK callbacks post
 * work to the UI thread, and that work writes shared fields such as state, exiting, params, result
 * and the counters. Every exit path (double back, screen off, exit dialogs) runs stopSpeedTest,
 * and powerOffReport then either finishes the activity or shows the power-off dialog.
 */
package com.ralvivan.speedtest.banana.SpeedTest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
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
import com.ralvivan.speedtest.banana.SpeedTest.dialog.PopSetDialog;
import com.ralvivan.speedtest.banana.SpeedTest.format.RegionControl;
import com.ralvivan.speedtest.banana.SpeedTest.format.ResultReporter;
import com.ralvivan.speedtest.banana.SpeedTest.a.AlertDialogUtil;
import com.ralvivan.speedtest.banana.SpeedTest.a.WaitDialog;
import com.ralvivan.speedtest.location.LocationCallback;
import com.ralvivan.speedtest.location.LocationHelper;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.StPowerMnger;
import com.ralvivan.support.util.JsonUtils;
import app.logger.Logger;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SCHYDialPlateActivity extends AppCompatActivity {

    /**
     * Time of the last back press from System.currentTimeMillis. Because it starts at zero, the
     * first press always gives a difference above 2000 and so shows the hint toast.
     */
    private long lastBackPressTime = 0;

    /**
     * Dialog type for the exit confirmation. dialogCallback compares AlertDialogUtil.type against
     * it.
     */
    public static final int EXIT_DIALOG_ID = 0x45;

    /**
     * Built from params in startTest. If the build throws, it keeps its previous value, which is
     * null before the first successful build.
     */
    public SpeedTestOpenApi.NetSpeedTestConfigBean configBean = null;

    /**
     * Account label passed to setSpeedResult on the result page. popSetCallback sets it to the
     * broadband account, or to the phone number when the broadband account is empty.
     */
    public String accountText = "";
    /**
     * Text from RegionControl.formatResultWithSuffix. For codes 10, 1 and the download and upload
     * phases of 0 it is parsed as JSON into result. For other codes it becomes the dialog message
     * when it is not empty.
     */
    public String resultText = "";
    public Activity activity;
    public static String TAG = "BlueActivity";
    WebView webView;
    Button setButton;
    Button testButton;
    TextView bandText, delayText;
    /**
     * The spinner's selected id is used as an index into the region value array and is saved under
     * "regionSelectNo".
     */
    public Spinner regionSpinner;
    int regionIndex = 0;
    public Context context;
    public String unit = "Mbps";
    /**
     * Set only when the user confirms the dialog of type 225, just before stopSpeedTest.
     */
    public boolean shutdownPending = false;
    /**
     * 1 after the module property report, 2 after settings are confirmed, 3 after startSpeedTest
     * returns without throwing, and 0 again in onDestroy.
     */
    public int state = 0;
    /**
     * Set to 1 only by the screen-off receiver. powerOffReport uses it to pick between the
     * power-off dialog and a plain finish.
     */
    public int powerOffState = 0;
    /**
     * Set by stopSpeedTest. While it is true, the wait dialog's back key opens no exit dialog and
     * screen-off starts no second stop.
     */
    public boolean exiting = false;
    public int retryCount = 0;
    /**
     * Gate for startTest. It becomes true on report 114 and false when new settings are confirmed
     * or on report 115.
     */
    public boolean userInfoReady = false;

    public int connectionMode = 1;
    /**
     * Progress reports counted during a test. startTest resets both counters, and so does any
     * result code other than 0, 1 and 10.
     */
    public int uploadCount = 0;
    public int downloadCount = 0;
    private LocationHelper locationHelper;
    /**
     * Runs when the settings dialog returns its JSON. It resets the gauge page, shows the wait
     * dialog, restores the saved spinner position and clears the old result and readiness before
     * storing the new params.
     */
    public PopSetDialog.ResultCallback popSetCallback = new PopSetDialog.ResultCallback() {
        @Override
        public void onResult(JSONObject o) {
            webView.loadUrl("file:///android_asset/gauge.html");
            WaitDialog.showWaitDialog(context, "正在设置网络", progressCallback);
            regionIndex = Prefs.getPrefInt(context, "regionSelectNo", 0);
            regionSpinner.setSelection(regionIndex, true);
            resultText = "";
            userInfoReady = false;
            // Kept by reference. startTest later writes "regionSelect" into this same object.
            params = o;
            state = 2;
            String bp = "";
            String tel = "";
            try {
                // getString throws JSONException when a key is missing. In that case accountText
                // keeps its previous value, while params and state are already updated.
                bp = params.getString("broadbandAccount");
                tel = params.getString("telephoneAccount");
                // For example, broadbandAccount "" with a telephoneAccount present gives the
                // phone-number label. Any non-empty broadband account wins over the phone number.
                if (!"".equals(bp)) {
                    accountText = "宽带帐号:" + bp;
                } else {
                    accountText = "手机号码:" + tel;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Shared by every dialog in the activity. AlertDialogUtil.type holds the id given to the last
     * showDialog call, so each branch depends on which dialog the user answered.
     */
    AlertDialogUtil.AlertCallback dialogCallback = new AlertDialogUtil.AlertCallback() {
        @Override
        public void onPositiveClick() {
            switch (AlertDialogUtil.type) {
                case EXIT_DIALOG_ID:
                    // Reports the launch source to RegionControl only when an instance exists and
                    // hasResult is true.
                    if (RegionControl.INSTANCE != null && hasResult) {
                        RegionControl.INSTANCE.onProgress(launchSource);
                    }
                    WaitDialog.updateMessage(getString(R.string.key_shutdowning));
                    stopSpeedTest();
                    break;
                case FINISH_CODE:
                    AlertDialogUtil.dismissDialog();
                    finish();
                    break;
                // finish runs before the net card power-down call.
                case POWER_OFF_CODE:
                    AlertDialogUtil.dismissDialog();
                    finish();
                    StPowerMnger.netcardFuncPowerShutdown();
                    break;
                // Type 225 is used by both the mode-error dialog and the protocol-mismatch dialog.
                // Confirming either one marks the shutdown as pending and then stops the module.
                case 225:
                    WaitDialog.updateMessage(getString(R.string.key_shutdowning));
                    shutdownPending = true;
                    stopSpeedTest();
                    break;
                // Type 0 is the must-upgrade dialog from ReportTest state 0. Confirming it stops
                // the test the same way as exit.
                case 0x0:
                    WaitDialog.updateMessage(getString(R.string.key_shutdowning));
                    stopSpeedTest();
                    break;
                // Type 195 comes from a result dialog, where the result code is passed as the
                // dialog type. Confirming it uploads the result.
                case 195:
                    SpeedTestOpenApi.upLoadSpeedTestResult();
                    break;
                default:
                    AlertDialogUtil.dismissDialog();
            }
        }

        @Override
        public void onNegativeClick() {
            switch (AlertDialogUtil.type) {
                case EXIT_DIALOG_ID:
                    AlertDialogUtil.dismissDialog();
                    break;
                case 195:
                    // Cancelling a 195 result dialog clears the region name in RegionControl
                    // before closing.
                    RegionControl.INSTANCE.regionName = "";
                    AlertDialogUtil.dismissDialog();
                    break;
            }
        }
    };
    /**
     * Back key handler for the wait dialog. It asks for exit confirmation only while no stop is in
     * progress.
     */
    WaitDialog.BackKeyCallback progressCallback = new WaitDialog.BackKeyCallback() {
        @Override
        public void onBack() {
            if (!exiting) {
                AlertDialogUtil.showDialog(context,
                        getString(R.string.key_areyousure_exit),
                        getString(R.string.idPrompt),
                        getString(R.string.idCancel),
                        getString(R.string.idOk),
                        null,
                        dialogCallback,
                        EXIT_DIALOG_ID);
            }
        }
    };
    /**
     * Receives reports from the speed test SDK. Every UI change is posted with runOnUiThread, so
     * these methods can be called from any thread.
     */
    SpeedTestOpenApi.UICallback uiCallback = new SpeedTestOpenApi.UICallback() {
        @Override
        public void ReportTest(int state, String msg) {
            switch (state) {
                case 0:
                    // must upgrade
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialogUtil.showDialog(context,
                                    getString(R.string.key_must_upgrade),
                                    getString(R.string.idPrompt),
                                    null,
                                    getString(R.string.idOk),
                                    null,
                                    dialogCallback, 0);
                        }
                    });
                    break;
                case 5:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WaitDialog.dismissWaitDialog();
                        }
                    });
                    break;
                case 227:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WaitDialog.dismissWaitDialog();
                            AlertDialogUtil.showDialog(context,
                                    getString(R.string.key_agencyAnalyseParamErr) + msg,
                                    getString(R.string.idPrompt),
                                    null,
                                    getString(R.string.idOk),
                                    null,
                                    dialogCallback, 227);
                        }
                    });
                    break;
                // Network settings succeeded: readiness is set first, because startTest checks
                // userInfoReady.
                case 114:
                    // 网络设置
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            userInfoReady = true;
                            WaitDialog.updateMessage("正在获取用户信息...");
                            startTest();
                        }
                    });
                    break;
                // Network settings failed: the wait dialog closes and readiness is cleared, so the
                // test button only shows the "please set network" toast until new settings
                // succeed.
                case 115:
                    // 网络设置失败
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WaitDialog.dismissWaitDialog();
                            userInfoReady = false;
                            AlertDialogUtil.showDialog(context,
                                    "网络设置失败",
                                    getString(R.string.idPrompt),
                                    null,
                                    getString(R.string.idOk),
                                    null,
                                    dialogCallback, SET_NETWORK_FAILED_CODE);
                        }
                    });
                    break;
                case 225:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WaitDialog.dismissWaitDialog();
                            AlertDialogUtil.showDialog(context,
                                    getString(R.string.key_modeerr_restart),
                                    getString(R.string.idPrompt),
                                    null,
                                    getString(R.string.idOk),
                                    null,
                                    dialogCallback, 225);
                        }
                    });
                    break;
                // The protocol-mismatch dialog does not dismiss the wait dialog first, and it
                // reuses type 225 in dialogCallback.
                case 226:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialogUtil.showDialog(context,
                                    getString(R.string.key_protocolCantMatch),
                                    getString(R.string.idPrompt),
                                    null,
                                    getString(R.string.idOk),
                                    null,
                                    dialogCallback, 225);
                        }
                    });
            }
        }

        @Override
        public void speedModulePropertyReport(SpeedTestOpenApi.SpeedModuleProperty property) {
            // These preferences are written on the calling thread, before any UI work is posted.
            Prefs.putPrefString(context, "region", property.getRegion());
            Prefs.putPrefString(context, "speetSoftVer", "Ver" + property.getSpeedModuleSoftVersion());
            Prefs.putPrefString(context, "speedmoduleMac", property.getSpeedModuleMac());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Marks the module as detected, closes any open dialogs and opens the settings
                    // dialog. PopSetDialog.instance is read right after showDialog, so showDialog
                    // must create it.
                    state = 1;
                    WaitDialog.dismissWaitDialog();
                    AlertDialogUtil.dismissDialog();
                    PopSetDialog.showDialog(context, launchSource, popSetCallback, null);
                    PopSetDialog.instance.onStatus(moduleMac);
                }
            });
        }

        @Override
        public void speedTestResultReport(int code, SpeedTestOpenApi.SpeedTestResult testResult) {
            Logger.logDebug(TAG, "收到测速结果" + code);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WaitDialog.dismissWaitDialog();
                    // processResult runs before the switch, so RegionControl.getCode below
                    // reflects this report.
                    RegionControl.INSTANCE.processResult(testResult);
                    switch (code) {
                        case 10:
                        case 1:
                            resultText = RegionControl.INSTANCE.formatResultWithSuffix(code, testResult, unit);
                            result = JsonUtils.fromJson(resultText, ResultReporter.RemoteResult.class);
                            webView.loadUrl("file:///android_asset/testresult.html");
                            setButtonsEnabled(true, true);
                            break;
                        case 0:
                            // Phase code 1 drives the gauge in download mode; phase 2 drives it in
                            // upload mode.
                            if (RegionControl.INSTANCE.getCode() == 1) {
                                resultText = RegionControl.INSTANCE.formatResultWithSuffix(code, testResult, unit);
                                result = JsonUtils.fromJson(resultText, ResultReporter.RemoteResult.class);
                                // Locale.ENGLISH keeps a dot as the decimal separator, so a speed
                                // of 12.5 MB/s becomes setOptionValue(12.50) on any device locale.
                                String script = String.format(Locale.ENGLISH, "javascript:setOptionValue(%.2f)", NetTool.convertSpeedF("MB/S", (float) result.currentSpeed, 1024));
                                String bw = result.bandWidth;
                                // The band and delay labels change only when the parsed bandWidth
                                // is not empty.
                                if (bw != null && !"".equals(bw)) {
                                    bandText.setText(result.bandWidth);
                                    delayText.setText("网络时延：" + result.delay);
                                }
                                webView.loadUrl(script);
                                webView.loadUrl("javascript:downOrUp('down')");
                            } else if (RegionControl.INSTANCE.getCode() == 2) {
                                resultText = RegionControl.INSTANCE.formatResultWithSuffix(code, testResult, unit);
                                result = JsonUtils.fromJson(resultText, ResultReporter.RemoteResult.class);
                                String script = String.format(Locale.ENGLISH, "javascript:setOptionValue(%.2f)", NetTool.convertSpeedF("MB/S", (float) result.currentSpeed, 1024));
                                webView.loadUrl(script);
                                webView.loadUrl("javascript:downOrUp('up')");
                                uploadCount++;
                                // The early return skips downloadCount++, so only the download
                                // branch and the other-phase branch increment downloadCount.
                                return;
                            } else {
                                resultText = RegionControl.INSTANCE.formatResultWithSuffix(code, testResult, unit);
                            }
                            downloadCount++;
                            break;
                        default:
                            resultText = RegionControl.INSTANCE.formatResultWithSuffix(code, testResult, unit);
                            // Any code other than 0, 1 or 10 ends the test: the counters reset and
                            // all controls are enabled again.
                            uploadCount = 0;
                            downloadCount = 0;
                            setButtonsEnabled(true, true);
                            // Nothing is shown when the formatted text is empty. Otherwise the
                            // code is passed as the dialog type, which lets dialogCallback act on
                            // it (for example 195).
                            if (!resultText.equals("")) {
                                AlertDialogUtil.showDialog(context, resultText, getString(R.string.idPrompt),
                                        null,
                                        getString(R.string.idOk),
                                        null,
                                        dialogCallback, code
                                );
                            }
                    }
                }
            });
        }

        @Override
        public void powerOffReport() {
            SpeedTestOpenApi.destroySpeedManager();
            runOnUiThread(powerOffState == 1 ? new Runnable() {
                @Override
                public void run() {
                    WaitDialog.dismissWaitDialog();
                    PopSetDialog.instance.dismiss();
                    AlertDialogUtil.showDialog(context,
                            getString(R.string.key_checkunusual_cutdown_restart),
                            getString(R.string.idPrompt),
                            null,
                            getString(R.string.idOk),
                            null,
                            dialogCallback, POWER_OFF_CODE);
                }
            } : new Runnable() {
                @Override
                public void run() {
                    WaitDialog.dismissWaitDialog();
                    finish();
                }
            });
        }
    };

    /**
     * Synchronized on the activity. exiting is set before anything else so that later back-key or
     * screen-off events do not start another stop. destroySpeedModule runs on a new thread to keep
     * its IOException-throwing work off the UI thread.
     */
    public synchronized void stopSpeedTest() {
        exiting = true;
        WaitDialog.showWaitDialog(context,
                getString(R.string.key_shutdowning), progressCallback);
        AlertDialogUtil.dismissDialog();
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

    /**
     * Must run after the views are found in onCreate, because it uses webView, setButton and
     * testButton and then looks up the spinner itself.
     */
    public void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // LOAD_CACHE_ELSE_NETWORK serves the cached copy when one exists.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.loadUrl("file:///android_asset/gauge.html");
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Pushes the final figures only after testresult.html reports 100% progress, so
                // setSpeedResult exists when the script runs. The 200 ms sleep runs on the UI
                // thread.
                if ("file:///android_asset/testresult.html".equals(view.getUrl()) && progress == 100) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // result must already be set by a code 10 or 1 report, because that report is
                    // what loads this page. Speeds use a base of 1024, in MB/s or Mbps as named.
                    float uploadPeakMBytes = NetTool.convertSpeedF("MB/S", (float) result.uploadPeakSpeed, 1024);
                    float downloadPeakMBytes = NetTool.convertSpeedF("MB/S", (float) result.downloadPeakSpeed, 1024);
                    float downloadAvgMBytes = NetTool.convertSpeedF("MB/S", (float) result.downloadSpeed, 1024);
                    float uploadAvgMBytes = NetTool.convertSpeedF("MB/S", (float) result.uploadSpeed, 1024);
                    float downloadAvgMbits = NetTool.convertSpeedF("Mbps", (float) result.downloadSpeed, 1024);
                    float uploadAvgMbits = NetTool.convertSpeedF("Mbps", (float) result.uploadSpeed, 1024);
                    // The argument order must match setSpeedResult: download peak, upload peak,
                    // upload average, download average, upload Mbps, download Mbps. This is why
                    // the values are not passed in declaration order.
                    String script = String.format(Locale.ENGLISH, "javascript:setSpeedResult(%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,'%s')", downloadPeakMBytes, uploadPeakMBytes, uploadAvgMBytes, downloadAvgMBytes, uploadAvgMbits, downloadAvgMbits, accountText);
                    webView.loadUrl(script);
                }
            }
        });
        // checkClickInterval filters rapid repeat clicks for each view id before the settings
        // dialog is reopened.
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetTool.checkClickInterval(v.getId())) {
                    AlertDialogUtil.dismissDialog();
                    PopSetDialog.showDialog(context, launchSource, popSetCallback, null);
                    PopSetDialog.instance.onStatus(moduleMac);
                }
            }
        });
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetTool.checkClickInterval(v.getId())) {
                    startTest();
                }
            }
        });
        // The spinner is found here, not in onCreate, so startTest and setButtonsEnabled depend on
        // initWebView having run.
        regionSpinner = (Spinner) this.findViewById(R.id.spinner_RegionSelect);
        regionIndex = Prefs.getPrefInt(context, "regionSelectNo", 0);
        regionSpinner.setSelection(regionIndex, true);
    }

    /**
     * On screen off while not exiting, powerOffState is set before stopping so that powerOffReport
     * shows the power-off dialog instead of just finishing. SCREEN_ON is delivered but has no
     * effect.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // do cleaning
                if (!exiting) {
                    powerOffState = 1;
                    stopSpeedTest();
                }
            }
        }
    };


    /**
     * Registered in onCreate and unregistered in onDestroy. Unregistering a receiver that was
     * never registered throws IllegalArgumentException, so this pairing must be kept.
     */
    public void registerScreenReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        this.registerReceiver(screenReceiver, intentFilter);
    }

    private String moduleMac = "";

    /**
     * Needs userInfoReady and non-null params. It disables every control, resets the gauge and
     * counters, saves the region, writes it into params, then builds the config and starts the
     * test.
     */
    public void startTest() {
        if (!userInfoReady) {
            Toast.makeText(context, R.string.key_pleaseSetNetWork, Toast.LENGTH_LONG).show();
        } else {
            bandText.setText("-");
            delayText.setText("");
            setButtonsEnabled(false, false);
            webView.loadUrl("file:///android_asset/gauge.html");
            WaitDialog.showWaitDialog(context, "正在获取用户信息...", progressCallback);
            retryCount = 0;
            uploadCount = 0;
            downloadCount = 0;
            Prefs.putPrefInt(context, "regionSelectNo", (int) regionSpinner.getSelectedItemId());
            // The region value array is indexed by the spinner's selected id. For example, id 2
            // picks the third value, so the id must stay within the array's range.
            String stE = context.getResources().getStringArray(R.array.spinner_sichuancmcc_region_value_arrays)[(int) regionSpinner.getSelectedItemId()];
            try {
                params.put("regionSelect", stE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // The config is parsed from params serialized as a JSON string, including the
                // regionSelect just added.
                configBean = SpeedTestOpenApi.NetSpeedTestConfigBean.getParamToNetST(params.toString());
            } catch (Exception pE) {
                pE.printStackTrace();
            }
            try {
                SpeedTestOpenApi.startSpeedTest(configBean);
            } catch (Exception e) {
                e.toString();
                e.printStackTrace();
                Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
                // On failure state stays unchanged; the wait dialog closes and the buttons are enabled again.
                WaitDialog.dismissWaitDialog();
                setButtonsEnabled(true, true);
                return;
            }
            // Reached only when startSpeedTest did not throw. The catch block returns before this
            // line.
            state = 3;
        }
    }

    public void loadRegionNames(String fileName) {
        for (String name : getResources().getStringArray(R.array.spinner_sichuancmcc_region_name_arrays)) {

        }
    }

    /**
     * Posted to the UI thread so that SDK callbacks can call it. The spinner follows the test
     * flag, so (false, false) during a test locks the settings button, the test button and the
     * region choice.
     */
    public void setButtonsEnabled(final boolean settingsEnabled, final boolean testEnabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setButton.setEnabled(settingsEnabled);
                testButton.setEnabled(testEnabled);
                regionSpinner.setEnabled(testEnabled);
            }
        });
    }


    public JSONObject params;

    @Override
    public void onBackPressed() {
        // Presses at 10000 ms and 11500 ms: the first shows the toast and records 10000. The
        // second differs by 1500, which is not above 2000, so the exit dialog opens. A press at
        // 13000 would show the toast again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), R.string.key_double_click_exit_test, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            AlertDialogUtil.showDialog(context,
                    getString(R.string.key_areyousure_exit),
                    getString(R.string.idPrompt),
                    getString(R.string.idCancel),
                    getString(R.string.idOk),
                    null,
                    dialogCallback, EXIT_DIALOG_ID);
        }
    }

    private boolean hasResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the activity is visible, so a screen-off event comes from the
        // user or the power key.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_dial_plate);
        setTitle("四川移动宽带测速");
        context = this;
        activity = this;
        locationHelper = LocationHelper.getInstance(this);
        webView = (WebView) findViewById(R.id.webView);
        setButton = (Button) findViewById(R.id.button_set);
        testButton = (Button) findViewById(R.id.button_test);
        bandText = (TextView) this.findViewById(R.id.textView_band);
        delayText = (TextView) this.findViewById(R.id.textView_delay);
        initWebView();
        registerScreenReceiver();
        startService(new Intent(this, GpioControlService.class));
        // Static, so every instance shares it. It comes from the "who" extra (0 when missing) and
        // is passed to PopSetDialog and RegionControl.onProgress.
        launchSource = getIntent().getIntExtra("who", 0);
    }

    @Override
    protected void onDestroy() {
        // The WebView is released and the receiver unregistered before the dialogs close. context
        // is nulled last, after the calls that still use it.
        super.onDestroy();
        // 销毁H5对应的WebView引用
        releaseWebView();
        unregisterReceiver(screenReceiver);
        AlertDialogUtil.dismissDialog();
        WaitDialog.dismissWaitDialog();
        this.state = 0;
        this.context = null;
    }

    /**
     * Clears cookies, detaches the clients, disables JavaScript, loads a blank page, clears
     * history and cache, then destroys the WebView. Setting the field to null makes a second call
     * do nothing.
     */
    void releaseWebView() {
        if (webView != null) {
            // createInstance must be called before CookieSyncManager.getInstance can be used for
            // the sync below.
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
            this.webView.setWebChromeClient(null);
            this.webView.setWebViewClient(null);
            this.webView.getSettings().setJavaScriptEnabled(false);
            this.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            this.webView.clearHistory();
            this.webView.clearCache(true);
            webView.freeMemory();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location updates stop in onPause and are requested again in onStart, so every return to
        // the foreground asks for a new fix.
        locationHelper.stopUpdates();
    }

    @Override
    protected void onStart() {
        super.onStart();
        locationHelper.requestLocation(new GpsCallback());
    }

    /**
     * Shows each location and provider event from LocationHelper as a toast.
     */
    class GpsCallback implements LocationCallback {
        @Override
        public void onLocationUpdated(Location loc) {
            String str = "UpdateLocation: 经度：" + loc.getLatitude();
            if (loc != null) {
                String msg = "" + "经度：" + loc.getLongitude() + "\n" + "纬度：" + loc.getLatitude();
                Toast.makeText(SCHYDialPlateActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onProviderStateChanged(int state) {
            // Maps provider state codes 0 to 4 to toasts. Any other value shows nothing.
            switch (state) {
                case 4:
                    Toast.makeText(SCHYDialPlateActivity.this, "GPS可用啦", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(SCHYDialPlateActivity.this, "GPS不可用", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(SCHYDialPlateActivity.this, "GPS关闭", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(SCHYDialPlateActivity.this, "GPS暂时不可用", Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    Toast.makeText(SCHYDialPlateActivity.this, "GPS开启", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        public void onProviderStatus(String provider, int status, Bundle extras) {
            Toast.makeText(SCHYDialPlateActivity.this, "定位类型：" + provider, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dialog type ids handled by dialogCallback. SET_NETWORK_FAILED_CODE has no branch of its own,
     * so confirming that dialog only dismisses it.
     */
    public final int FINISH_CODE = 0x47;
    public final int POWER_OFF_CODE = 0x46;
    public final int SET_NETWORK_FAILED_CODE = 0x48;
    public static int launchSource;
    /**
     * Parsed from resultText for final and phase reports. The result page's load handler reads its
     * peak and average speeds.
     */
    ResultReporter.RemoteResult result;
}
