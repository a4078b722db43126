/*
 * Runs one speed test on an attached speed module through SpeedTestOpenApi and shows its progress
 * as a four-step panel with a large speed readout. onCreate checks that the module exists, starts
 * GpioControlService, reads the test type, initialises the speed manager, builds the panel and
 * then hands speedCallback to initSpeedModule. The module reports back through speedCallback: a
 * property report opens the parameter dialog, configCallback turns the chosen JSON into netConfig,
 * report 114 starts the test, and result reports update the panel. State such as netReady,
 * exiting, testState and uiStage is shared between these callbacks, and every dialog confirmation
 * goes through dialogCallback, keyed by a type code. stopTest sets exiting, shows a wait dialog
 * and destroys the module on a background thread; powerOffReport then decides whether to finish
 * the activity.
 */
package com.ralvivan.speedtest.banana.SpeedTest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import com.ralvivan.speedtest.banana.AppRootActivity;
import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.banana.SpeedTest.a.AlertDialogUtil;
import com.ralvivan.speedtest.banana.SpeedTest.a.WaitDialog;
import com.ralvivan.speedtest.banana.SpeedTest.format.RegionControl;
import com.ralvivan.speedtest.banana.SpeedTest.dialog.PopSetDialog;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.StPowerMnger;
import com.ralvivan.support.openapi.SuperModuleConst;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Keeps the test flow state in fields that the module callbacks read and write. Every callback
 * branch that touches views first posts to the UI thread with runOnUiThread.
 */
public class BlueBallSpeedTestActivity extends AppRootActivity {
    public static String LOG_TAG = "BlueActivity";
    /**
     * Dialog type codes are passed as the last argument of AlertDialogUtil.showDialog and matched
     * again in dialogCallback. Confirming 69 stops the test, 71 finishes the activity, and 70
     * finishes it and calls netcardFuncPowerShutdown.
     */
    public final static int EXIT_DIALOG_CODE = 69;
    public final int SPEED_ERROR_CODE = 71;
    public final int POWER_OFF_CODE = 70;
    /**
     * Read from the "who" intent extra. 16 and 17 set a title, 18 reads a parameter string, and
     * 358 selects OnuSpeedProcess; any other value selects SpeedProcess. The value is also passed
     * to PopSetDialog and RegionControl.onProgress.
     */
    public static int testType;
    public Activity activity;
    public Context context;
    /**
     * Stays null until configCallback parses a configuration. If parsing throws, the previous
     * value is kept.
     */
    public SpeedTestOpenApi.NetSpeedTestConfigBean netConfig = null;
    public String resultText = "";
    public String unit = "Mbps";
    public boolean shuttingDown = false;
    /**
     * Takes the value 1 after a module property report, 2 after a new configuration, 3 once
     * startSpeedTest has been accepted, and 0 in onDestroy.
     */
    public int testState = 0;
    /**
     * Set to 1 by screenReceiver. powerOffReport then shows the abnormal-cutdown dialog instead of
     * finishing quietly.
     */
    public int screenOff = 0;
    /**
     * Set at the start of stopTest. Afterwards the screen-off handler and the wait dialog's back
     * key do nothing, so a shutdown cannot be started a second time.
     */
    public boolean exiting = false;
    public int roundIndex = 0;
    /**
     * Made true only by module report 114 and made false by a new configuration or by report 115.
     * It gates startTest and the stop button.
     */
    public boolean netReady = false;
    /**
     * Records which panel step row (1 to 4) was last advanced, so showStageResult knows where to
     * show an error.
     */
    public int uiStage = 1;
    /**
     * startTest resets both counters. Each intermediate report then adds one to exactly one of
     * them, and final error results reset them again.
     */
    public int successCount = 0;
    public int failCount = 0;
    private TestPanel panel;
    /**
     * Time in milliseconds of the back press that showed the exit hint. Starting at 0 means the
     * very first press always shows the hint.
     */
    private long lastBackTime = 0;
    /**
     * Filled only when testType is 18. Otherwise it stays empty and hasCmccParam stays false, and
     * PopSetDialog receives the empty string.
     */
    private String cmccParam = "";
    private boolean hasCmccParam = false;
    /**
     * Registered for both screen on and screen off, but acts only on screen off. The flag is set
     * before stopTest runs, so the later powerOffReport takes the error-dialog path.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (exiting)
                    return;
                screenOff = 1;
                stopTest();
            }
        }
    };

    /**
     * Must run after setContentView, because TestPanel looks up its views as it is built.
     * Parameter and start buttons are enabled, stop is disabled.
     */
    public void initPanel() {
        unit = Prefs.getPrefString(context, "whichUnit", "Mbps");
        panel = new TestPanel();
        panel.setButtonsEnabled(true, true, false);
    }

    /**
     * Registered in onCreate before the module check and unregistered in onDestroy, so each
     * registration is paired with an unregister even when onCreate finishes early.
     */
    public void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }

    /**
     * The counters are cleared before the readiness check, so even a refused start resets them.
     * With no network ready it only shows a toast. If startSpeedTest throws, it shows a toast and
     * leaves testState and the buttons unchanged. Only a call that is accepted moves testState to
     * 3, leaves just the stop button enabled and opens the download step.
     */
    public void startTest() {
        roundIndex = 0;
        successCount = 0;
        failCount = 0;

        try {
            if (!netReady) {
                Toast.makeText(context, R.string.key_pleaseSetNetWork, Toast.LENGTH_LONG).show();
                return;
            }
            SpeedTestOpenApi.startSpeedTest(netConfig);
        } catch (Exception e) {
            e.toString();
            e.printStackTrace();
            Toast.makeText(context,
                    R.string.key_param_err_order_send_false,
                    Toast.LENGTH_LONG).show();
            return;
        }
        testState = 3;
        panel.setButtonsEnabled(false, false, true);
        panel.startTestView();
    }

    /**
     * Shows values that speedModulePropertyReport stored in preferences. Before the first report
     * the defaults apply: region "000000", an empty version and "-" for the module MAC.
     */
    public void showAboutDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View aboutView = inflater.inflate(R.layout.dialog_set_meu, null, false);
        TextView regionNo = (TextView) aboutView.findViewById(R.id.textView_regionNo);
        TextView textView_speettestVer = (TextView) aboutView.findViewById(R.id.textView_speettestVer);
        TextView textView_speedmoduleMac = (TextView) aboutView.findViewById(R.id.id_SpeedMoudleMac);
        TextView textView_versionName = (TextView) aboutView.findViewById(R.id.idversionname);
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = info.versionName;
        textView_versionName.setText(version);
        regionNo.setText(RegionControl.describeRegionCode(Prefs.getPrefString(context,
                "region", "000000")));
        textView_speettestVer.setText(Prefs.getPrefString(context, "speetSoftVer", ""));
        textView_speedmoduleMac.setText(Prefs.getPrefString(context, "speedmoduleMac", "-"));

        // The OK listener is empty. Pressing the button simply lets AlertDialog dismiss itself.
        AlertDialog aboutDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.action_about)
                .setView(aboutView)
                .setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        aboutDialog.setCanceledOnTouchOutside(false);
        aboutDialog.show();
    }

    /**
     * The exit confirmation needs a second press within 2000 ms. Example: a press at 10000 ms
     * shows the hint and stores 10000. A press at 11500 ms (difference 1500) opens the dialog,
     * while one at 12500 ms (difference 2500) shows the hint again and stores the new time.
     */
    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - lastBackTime > 2000) {
            Toast.makeText(getApplicationContext(), R.string.key_double_click_exit_test, Toast.LENGTH_SHORT).show();
            lastBackTime = System.currentTimeMillis();
        } else {
            AlertDialogUtil.showDialog(context, getString(R.string.key_areyousure_exit),
                    getString(R.string.idPrompt), getString(R.string.idCancel), getString(R.string.idOk), null,
                    dialogCallback, EXIT_DIALOG_CODE);
        }
    }

    /**
     * A new configuration cancels readiness. netReady stays false until the module reports 114,
     * and then speedCallback starts the test. The panel goes back to step 1 with only the stop
     * button enabled.
     */
    PopSetDialog.ResultCallback configCallback = new PopSetDialog.ResultCallback() {
        @Override
        public void onResult(JSONObject jsonObject) {
            configJson = jsonObject;
            unit = "Mbps";
            resultText = "";
            netReady = false;
            try {
                netConfig = SpeedTestOpenApi.NetSpeedTestConfigBean.getParamToNetST(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            testState = 2;
            panel.resetPanel();
            panel.setButtonsEnabled(false, false, true);
        }
    };
    /**
     * Holds the last JSON received from the parameter dialog and starts out as an empty object.
     */
    JSONObject configJson = new JSONObject();
    /**
     * One callback serves every dialog this class opens. Result dialogs use the result code as
     * their type, so codes 1, 10 and 19 reach the default branch, which only dismisses. Type 227
     * from the parameter-error dialog does the same.
     */
    AlertDialogUtil.AlertCallback dialogCallback = new AlertDialogUtil.AlertCallback() {
        @Override
        public void onPositiveClick() {
            // the dialog's type code decides what confirming it does
            switch (AlertDialogUtil.type) {
                // Type 0 is the upgrade-required dialog, so confirming it shuts the module down.
                case 0:
                    WaitDialog.updateMessage(getString(R.string.key_shutdowning));
                    stopTest();
                    break;
                case EXIT_DIALOG_CODE:
                    // Before shutdown, RegionControl is told about the test type, but only when an
                    // instance exists and testType 18 supplied a parameter string.
                    if (RegionControl.INSTANCE != null && hasCmccParam)
                        RegionControl.INSTANCE.onProgress(testType);
                    WaitDialog.updateMessage(getString(R.string.key_shutdowning));
                    stopTest();
                    break;
                case POWER_OFF_CODE:
                    AlertDialogUtil.dismissDialog();
                    // The activity is finished before the power shutdown call is made.
                    finish();
                    StPowerMnger.netcardFuncPowerShutdown();
                    break;
                case 195:
                    SpeedTestOpenApi.upLoadSpeedTestResult();
                    break;
                // Both the protocol-mismatch dialog and the mode-error dialog use type 225, so
                // confirming either one sets shuttingDown and stops the module.
                case 225:
                    WaitDialog.updateMessage(getString(R.string.key_shutdowning));
                    shuttingDown = true;
                    stopTest();
                    break;
                case SPEED_ERROR_CODE:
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
                case EXIT_DIALOG_CODE:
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
     * Pressing back on the wait dialog asks for exit confirmation, but not while stopTest is
     * already running, so back is ignored during shutdown.
     */
    WaitDialog.BackKeyCallback loadingCallback = new WaitDialog.BackKeyCallback() {
        @Override
        public void onBack() {
            if (!exiting)
                AlertDialogUtil.showDialog(context, getString(R.string.key_areyousure_exit),
                        getString(R.string.idPrompt), getString(R.string.idCancel), getString(R.string.idOk), null,
                        dialogCallback, EXIT_DIALOG_CODE);
        }
    };
    SpeedTestOpenApi.UICallback speedCallback = new SpeedTestOpenApi.UICallback() {
        @Override
        public void ReportTest(int what, final String message) {
            // Codes not listed here are ignored. 115 marks configuration failed, 0 asks for an
            // upgrade, 226 and 225 lead to a shutdown dialog, 5 only closes the wait dialog, 114
            // marks the network ready and starts the test, and 227 reports a parameter error along
            // with the module's message.
            switch (what) {
                case 115:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With configuration failed, the parameter and start buttons become
                            // usable again so the user can retry.
                            netReady = false;
                            panel.showSetFailed();
                            panel.setButtonsEnabled(true, true, false);
                        }
                    });
                    break;
                case 0:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialogUtil.showDialog(context, getString(R.string.key_must_upgrade), getString(R.string.idPrompt),
                                    null, getString(R.string.idOk), null,
                                    dialogCallback, 0);
                        }
                    });
                    break;
                case 226:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialogUtil.showDialog(context, getString(R.string.key_protocolCantMatch),
                                    getString(R.string.idPrompt), null, getString(R.string.idOk), null,
                                    dialogCallback, 225);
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
                case 225:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WaitDialog.dismissWaitDialog();
                            AlertDialogUtil.showDialog(context, getString(R.string.key_modeerr_restart),
                                    getString(R.string.idPrompt), null, getString(R.string.idOk), null,
                                    dialogCallback, 225);
                        }
                    });
                    break;
                case 114:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            netReady = true;
                            // The test starts on its own as soon as the module reports the network
                            // ready, with no button press needed.
                            startTest();
                        }
                    });
                    break;
                case 227:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WaitDialog.dismissWaitDialog();
                            // "error" has five characters, more than four, so the large readout
                            // shows "Stop" while step 2's title shows "error".
                            panel.showDownloadError("error");
                            panel.setButtonsEnabled(true, true, false);
                            AlertDialogUtil.showDialog(context, getString(R.string.key_agencyAnalyseParamErr) + message, getString(R.string.idPrompt),
                                    null, getString(R.string.idOk), null,
                                    dialogCallback, 227);
                        }
                    });
            }
        }

        @Override
        public void speedTestResultReport(final int resultCode, final SpeedTestOpenApi.SpeedTestResult result) {
            Logger.logDebug(LOG_TAG, "收到测速结果" + result.speedResult);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every result goes to RegionControl before the code is examined, whether the
                    // result is intermediate or final.
                    RegionControl.INSTANCE.processResult(result);
                    switch (resultCode) {
                        // Codes 1 and 10 are final results. Both step rows are marked done, the
                        // readout shows the vendor name, or the test-over text if there is none,
                        // and the code then falls out of the switch to show resultText in a
                        // dialog.
                        case 10:
                        case 1:
                            resultText = RegionControl.INSTANCE.formatResultWithSuffix(resultCode, result, unit);
                            String speed = RegionControl.INSTANCE.formatResult(resultCode, result);
                            String summary = RegionControl.INSTANCE.formatSummary(resultCode, result);
                            panel.showDownloadDone();
                            panel.showUploadDone();
                            if (RegionControl.INSTANCE.getVendorName() != null && !"".equals(RegionControl.INSTANCE.getVendorName())) {
                                panel.showTestOver(RegionControl.INSTANCE.getVendorName());
                            } else {
                                panel.showTestOver(getString(R.string.key_testover));
                            }
                            panel.showDownloadResult(speed, summary);
                            panel.setButtonsEnabled(true, true, false);
                            break;
                        case 0:
                            // intermediate report: only the live readout changes, no dialog
                            if (RegionControl.INSTANCE.getCode() == 1 || RegionControl.INSTANCE.getCode() != 2) {
                                resultText = RegionControl.INSTANCE.formatResultWithSuffix(resultCode, result, unit);
                                panel.showSpeed(resultText);
                                String txt = RegionControl.INSTANCE.formatResult(resultCode, result);
                                String summary1 = RegionControl.INSTANCE.formatSummary(resultCode, result);
                                panel.showDownloadResult(txt, summary1);
                                failCount++;
                            } else {
                                resultText = RegionControl.INSTANCE.formatResultWithSuffix(resultCode, result, unit);
                                panel.showSpeed(resultText);
                                String txt = RegionControl.INSTANCE.formatResult(resultCode, result);
                                String summary1 = RegionControl.INSTANCE.formatSummary(resultCode, result);
                                panel.showDownloadResult(txt, summary1);
                                panel.showDownloadDone();
                                panel.showUploadStep();
                                successCount++;
                            }
                            // Returning here skips the result dialog, so live updates never open a
                            // dialog.
                            return;
                        // Any other code is shown on the row named by uiStage and clears both
                        // counters. Only code 19 with non-empty text goes on to the dialog. For
                        // example, code 19 with "Timeout" opens a dialog, while code 20 or code 19
                        // with "" stops here.
                        default:
                            resultText = RegionControl.INSTANCE.formatResultWithSuffix(resultCode, result, unit);
                            panel.showStageResult(resultText);
                            panel.setButtonsEnabled(true, true, false);
                            successCount = 0;
                            failCount = 0;
                            if (resultCode != 19 || resultText.equals("")) {
                                return;
                            }
                            break;
                    }
                    // The dialog type is the result code itself, so confirming it goes to
                    // whichever dialogCallback branch matches that number.
                    AlertDialogUtil.showDialog(context, resultText, getString(R.string.idPrompt), null,
                            getString(R.string.idOk), null, dialogCallback, resultCode);
                }
            });
        }

        @Override
        public void powerOffReport() {
            // The speed manager is destroyed before any UI work is posted. If the screen went off,
            // the user sees a dialog of type 70, which finishes the activity and powers the
            // netcard down. Otherwise the wait dialog closes and the activity finishes; for one
            // specific region name, System.exit(0) ends the whole process instead.
            SpeedTestOpenApi.destroySpeedManager();
            runOnUiThread(screenOff == 1 ? new Runnable() {
                @Override
                public void run() {
                    WaitDialog.dismissWaitDialog();
                    PopSetDialog.instance.dismiss();
                    AlertDialogUtil.showDialog(context, getString(R.string.key_checkunusual_cutdown_restart),
                            getString(R.string.idPrompt), null, getString(R.string.idOk), null,
                            dialogCallback, POWER_OFF_CODE);
                }
            } : new Runnable() {
                @Override
                public void run() {
                    WaitDialog.dismissWaitDialog();
                    String regionName = RegionControl.describeRegionCode(Prefs.getPrefString(context, "region", "000000"));
                    if ("四川移动".equals(regionName)) {
                        System.exit(0);
                    } else
                        finish();
                }
            });
        }

        @Override
        public void speedModulePropertyReport(final SpeedTestOpenApi.SpeedModuleProperty property) {
            // The values are saved before any UI work, so the about dialog, the options menu and
            // resetTestView can read them later. The version is stored with a "Ver" prefix; for
            // example, a version of 2.1 is saved as "Ver2.1".
            Prefs.putPrefString(context, "region", property.getRegion());
            Prefs.putPrefString(context, "speetSoftVer", "Ver" + property.getSpeedModuleSoftVersion());
            Prefs.putPrefString(context, "speedmoduleMac", property.getSpeedModuleMac());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For region "5100002" the parameter dialog is never opened. A toast asks the
                    // user to come back in, and the module is stopped.
                    if ("5100002".equals(property.getRegion())) {
                        Toast.makeText(context,
                                "四川移动千兆测速配置完成," + "请重新进入测速", Toast.LENGTH_LONG).show();
                        stopTest();
                        return;
                    }

                    // For any other region, the wait and alert dialogs are cleared, the panel is
                    // reset and the parameter dialog opens with testType. cmccParam is passed in
                    // afterwards, and it is empty unless testType was 18.
                    testState = 1;
                    WaitDialog.dismissWaitDialog();
                    AlertDialogUtil.dismissDialog();
                    panel.resetTestView();
                    panel.speedText.setText(R.string.key_GiGaTest);
                    PopSetDialog.showDialog(context, testType, configCallback, null);
                    PopSetDialog.instance.onStatus(cmccParam);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the activity is shown. The screen-off path in screenReceiver
        // stops the test.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_blueballspeettest);
        context = this;
        activity = this;
        // Logs older than three days go; the age is compared in milliseconds.
        Logger.deleteExpiredLogs(this, 3 * 24 * 3600 * 1000L);
        registerScreenReceiver();
        // Without the module the activity finishes before the panel exists. panel stays null,
        // which is why stopTest checks it.
        if (!SpeedTestOpenApi.checkIfHaveQModule(SpeedTestOpenApi.VersionEnum.NORMALQVERSION)) {
            Toast.makeText(context, "该设备未安装千兆速率模块", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        Intent intent = new Intent(this, GpioControlService.class);
        startService(intent);
        Intent getintent = getIntent();
        testType = getintent.getIntExtra("who", 0x0);
        if (testType == 16) {
            setTitle("专线测速");
        } else if (testType == 17) {
            setTitle("家宽测速");
        } else if (testType == 18) {
            cmccParam = getintent.getStringExtra("hunanCmccSpeedParam");
            hasCmccParam = true;
        }
        try {
            // testType 358 selects OnuSpeedProcess, and every other type selects SpeedProcess.
            SpeedTestOpenApi.InitSpeedManager(testType == 358 ?
                    SuperModuleConst.ProcessEnum.OnuSpeedProcess : SuperModuleConst.ProcessEnum.SpeedProcess);
        } catch (Exception e) {
            e.printStackTrace();
            // The panel is never built on this path. Confirming the type-71 dialog finishes the
            // activity.
            AlertDialogUtil.showDialog(context, getString(R.string.key_speedModuleAbnomal), getString(R.string.idPrompt), null,
                    getString(R.string.idOk), null, dialogCallback, SPEED_ERROR_CODE);
            return;
        }
        // The panel has to exist before initSpeedModule, because module callbacks may update it.
        // The wait dialog stays up until a property report or report 5, 225 or 227 closes it.
        initPanel();
        SpeedTestOpenApi.initSpeedModule(speedCallback);
        WaitDialog.showWaitDialog(context, getString(R.string.key_speedModuleInitialization),
                loadingCallback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The region preference is written only by the module property report. Before that report
        // the default "999999" is used, which does not end in "510000", so the thread-number menu
        // or the plain menu is chosen.
        if (Prefs.getPrefString(context,
                "region", "999999").endsWith("510000")) {
            getMenuInflater().inflate(R.menu.sichuanspeedtestmenu, menu);
        } else if (Prefs.getPrefInt(context, "needSetThread", 0) == 1) {
            getMenuInflater().inflate(R.menu.speedtestmenuhavethreadnum, menu);
        } else {
            getMenuInflater().inflate(R.menu.speedtestmenu, menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // context is cleared here, so callbacks that arrive after destruction no longer have a
        // context to use.
        super.onDestroy();
        unregisterReceiver(screenReceiver);
        AlertDialogUtil.dismissDialog();
        WaitDialog.dismissWaitDialog();
        testState = 0;
        context = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_serviceset: {
                // The server setting dialog opens only when RegionControl.REGION_NO equals 510000;
                // otherwise a toast says the function is unavailable. Every item is then passed to
                // the superclass.
                if (RegionControl.REGION_NO == 510000) {
                    ServerSetDialog.showDialog(context);
                } else {
                    Toast.makeText(context, R.string.key_withoutfunction, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.action_set: {
                new ThreadNumberDialog(context).showDialog(false);
                break;
            }
            case R.id.action_about: {
                showAboutDialog();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Synchronized because it is reached from the screen receiver, dialog confirmations and the
     * module's property report. exiting is set first, so the back key and screen-off cannot start
     * it again. The method returns before the module is destroyed, and an IOException from
     * destroySpeedModule is only logged.
     */
    public synchronized void stopTest() {
        exiting = true;
        if (panel != null)
            panel.showShuttingDown();
        WaitDialog.showWaitDialog(context, getString(R.string.key_shutdowning), loadingCallback);
        AlertDialogUtil.dismissDialog();
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    SpeedTestOpenApi.destroySpeedModule();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Wraps the layout's four step rows, each made of a layout, progress bar, icons and title,
     * plus the speed readout and three buttons. Its step methods also update the activity's
     * uiStage.
     */
    private class TestPanel {
        LinearLayout step1Layout, step2Layout, step3Layout, step4Layout;
        ProgressBar progress1, progress2, progress3, topProgress, progress4;
        ImageView doneIcon1, failIcon1, doneIcon2, doneIcon3, runningIcon2, runningIcon3, runningIcon4,
                doneIcon4;
        TextView stepTitle1, stepTitle2, stepTitle3, stepTitle4, unitText, promptText, upText, downText, speedText;
        private Button setParamButton, startTestButton, stopTestButton;

        /**
         * Hides all four rows, then brings back only step 1 with its spinner running, and resets
         * uiStage to 1.
         */
        public void resetPanel() {
            downText.setText("");
            upText.setText("");
            topProgress.setVisibility(View.VISIBLE);
            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.GONE);
            step3Layout.setVisibility(View.GONE);
            step4Layout.setVisibility(View.GONE);
            showSetNetPrompt();
            showNetSettingStep();
        }

        /**
         * The unit label is always "Mbps", whatever the unit field holds.
         */
        public void showSpeed(String s) {
            showSpeedWithUnit(s, "Mbps");
        }

        public void showSpeedWithUnit(String s, String unitName) {
            panel.speedText.setText(s);
            topProgress.setVisibility(View.INVISIBLE);
            unitText.setText(unitName);
            promptText.setText(R.string.key_current_speet);
        }

        /**
         * Posts the change to the UI thread, so it can be called from module callbacks on any
         * thread. The arguments are, in order, parameter, start and stop.
         */
        public void setButtonsEnabled(final boolean paramEnabled, final boolean startEnabled, final boolean stopEnabled) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setParamButton.setEnabled(paramEnabled);
                    startTestButton.setEnabled(startEnabled);
                    stopTestButton.setEnabled(stopEnabled);
                }
            });
        }

        public void showShuttingDown() {
            resetTestView();
            topProgress.setVisibility(View.VISIBLE);
            speedText.setText(getString(R.string.key_shutdowning));
        }

        /**
         * The step title always gets the full reason, but the large readout shows it only when it
         * has at most four characters. "Fail" appears as is; "error" becomes "Stop".
         */
        public void showDownloadError(String reason) {
            progress2.setVisibility(View.GONE);
            runningIcon2.setVisibility(View.VISIBLE);
            doneIcon2.setVisibility(View.GONE);
            stepTitle2.setText(reason);
            topProgress.setVisibility(View.INVISIBLE);
            unitText.setText("");
            promptText.setText("");
            if (reason.length() > 4) {
                speedText.setText("Stop");
            } else {
                speedText.setText(reason);
            }
        }

        public void showDownloadResult(String download, String upload) {
            upText.setText(upload);
            downText.setText(download);
        }

        public void showNetSettingStep() {
            step1Layout.setVisibility(View.VISIBLE);
            progress1.setVisibility(View.VISIBLE);
            failIcon1.setVisibility(View.GONE);
            doneIcon1.setVisibility(View.GONE);
            stepTitle1.setText(R.string.key_speedtest_net_setting);
            speedText.setTextColor(getResources().getColor(R.color.white));
            uiStage = 1;
        }

        /**
         * Works like showDownloadError but on the upload row: a reason longer than four characters
         * becomes "Stop" in the large readout.
         */
        public void showUploadError(String reason) {
            progress3.setVisibility(View.GONE);
            runningIcon3.setVisibility(View.VISIBLE);
            doneIcon3.setVisibility(View.GONE);
            stepTitle3.setText(reason);
            topProgress.setVisibility(View.INVISIBLE);
            unitText.setText("");
            promptText.setText("");
            speedText.setText(reason);
            if (reason.length() > 4) {
                speedText.setText("Stop");
            } else {
                speedText.setText(reason);
            }
        }

        public void showDownloadStep() {
            step2Layout.setVisibility(View.VISIBLE);
            progress2.setVisibility(View.VISIBLE);
            runningIcon2.setVisibility(View.GONE);
            doneIcon2.setVisibility(View.GONE);
            stepTitle2.setText(R.string.key_downLoadTesting);
            speedText.setTextColor(getResources().getColor(R.color.white));
            speedText.setText(R.string.key_testing);
            topProgress.setVisibility(View.VISIBLE);
        }

        /**
         * Same four-character rule, applied to the fourth row.
         */
        public void showPhase4Error(String reason) {
            progress4.setVisibility(View.GONE);
            runningIcon4.setVisibility(View.VISIBLE);
            doneIcon4.setVisibility(View.GONE);
            stepTitle4.setText(reason);
            topProgress.setVisibility(View.INVISIBLE);
            unitText.setText("");
            promptText.setText("");
            speedText.setText(reason);
            if (reason.length() > 4) {
                speedText.setText("Stop");
            } else {
                speedText.setText(reason);
            }
        }

        /**
         * Opens the upload row and switches the readout to yellow. uiStage keeps the value 3 set
         * by showDownloadDone.
         */
        public void showUploadStep() {
            step3Layout.setVisibility(View.VISIBLE);
            progress3.setVisibility(View.VISIBLE);
            runningIcon3.setVisibility(View.GONE);
            doneIcon3.setVisibility(View.GONE);
            stepTitle3.setText(R.string.key_upLoadTesting);
            speedText.setTextColor(getResources().getColor(R.color.yellow));
        }

        /**
         * Ends with the fourth row marked done and the given name in the large readout, such as
         * the vendor name for a final result.
         */
        public void showTestOver(String name) {
            step4Layout.setVisibility(View.VISIBLE);
            progress4.setVisibility(View.GONE);
            runningIcon4.setVisibility(View.GONE);
            doneIcon4.setVisibility(View.VISIBLE);
            stepTitle4.setText(R.string.key_testover);
            unitText.setText("");
            promptText.setText("");
            topProgress.setVisibility(View.INVISIBLE);
            panel.speedText.setText(name);
            speedText.setTextColor(getResources().getColor(R.color.white));
        }

        public void showTestOverStep() {
            speedText.setTextColor(getResources().getColor(R.color.white));
            step4Layout.setVisibility(View.VISIBLE);
            progress4.setVisibility(View.VISIBLE);
            runningIcon4.setVisibility(View.GONE);
            doneIcon4.setVisibility(View.GONE);
            stepTitle4.setText(R.string.key_testover);
            unitText.setText("");
            promptText.setText("");
        }

        /**
         * Puts the reason on the row named by uiStage. At stage 1 nothing is changed, so a failure
         * before the download step leaves the panel as it was.
         */
        public void showStageResult(String reason) {
            switch (uiStage) {
                case 2:
                    showDownloadError(reason);
                    break;
                case 3:
                    showUploadError(reason);
                    break;
                case 4:
                    showPhase4Error(reason);
                    break;
            }
        }

        /**
         * Clears every row and resets uiStage to 1. A stored module version containing "Ver0."
         * replaces the window title with a warning; the default "Ver1.0" does not.
         */
        public void resetTestView() {
            unitText.setText("");
            promptText.setText("");
            downText.setText("");
            upText.setText("");
            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.GONE);
            step3Layout.setVisibility(View.GONE);
            step4Layout.setVisibility(View.GONE);
            uiStage = 1;
            topProgress.setVisibility(View.INVISIBLE);
            speedText.setText(R.string.key_GigaTest);
            String speedmoudle = Prefs.getPrefString(context, "speetSoftVer", "Ver1.0");
            if (speedmoudle.contains("Ver0.")) {
                setTitle("底层程序为测试版本，勿外传");
            }
        }

        /**
         * Views are bound before the initialising state is shown, and both steps need the content
         * view to be set already.
         */
        public TestPanel() {
            bindViews();
            showInitializing();
        }

        public void bindViews() {
            step4Layout = (LinearLayout) findViewById(R.id.step4);
            progress4 = (ProgressBar) findViewById(R.id.progress4);
            doneIcon4 = (ImageView) findViewById(R.id.imageView41);
            runningIcon4 = (ImageView) findViewById(R.id.imageView42);
            stepTitle4 = (TextView) findViewById(R.id.textView4);
            step1Layout = (LinearLayout) findViewById(R.id.step1);
            step2Layout = (LinearLayout) findViewById(R.id.step2);
            step3Layout = (LinearLayout) findViewById(R.id.step3);
            progress1 = (ProgressBar) findViewById(R.id.progress1);
            progress2 = (ProgressBar) findViewById(R.id.progress2);
            progress3 = (ProgressBar) findViewById(R.id.progress3);
            doneIcon1 = (ImageView) findViewById(R.id.imageView11);
            failIcon1 = (ImageView) findViewById(R.id.imageView12);
            doneIcon2 = (ImageView) findViewById(R.id.imageView21);
            runningIcon2 = (ImageView) findViewById(R.id.imageView22);
            doneIcon3 = (ImageView) findViewById(R.id.imageView31);
            runningIcon3 = (ImageView) findViewById(R.id.imageView32);
            stepTitle1 = (TextView) findViewById(R.id.textView1);
            stepTitle2 = (TextView) findViewById(R.id.textView2);
            stepTitle3 = (TextView) findViewById(R.id.textView3);
            speedText = (TextView) findViewById(R.id.textViewSpeed);
            unitText = (TextView) findViewById(R.id.textViewDW);
            promptText = (TextView) findViewById(R.id.textViewPrompt);
            topProgress = (ProgressBar) findViewById(R.id.progressTop);
            topProgress.setVisibility(View.INVISIBLE);
            downText = (TextView) findViewById(R.id.textViewSX);
            upText = (TextView) findViewById(R.id.textViewXX);
            setParamButton = (Button) findViewById(R.id.setParamButton);
            startTestButton = (Button) findViewById(R.id.startTestButton);
            stopTestButton = (Button) findViewById(R.id.stopTestButton);
            setParamButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            // NetTool.checkClickInterval is checked with each button's own id, and
                            // the click is dropped when it returns false, so quick repeated taps
                            // are ignored.
                            if (!NetTool.checkClickInterval(id))
                                return;
                            AlertDialogUtil.dismissDialog();
                            PopSetDialog.showDialog(context, testType, configCallback, null);
                            PopSetDialog.instance.onStatus(cmccParam);
                        }
                    }
            );
            startTestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int id = v.getId();
                    if (!NetTool.checkClickInterval(id))
                        return;
                    startTest();
                }
            });
            stopTestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (!NetTool.checkClickInterval(id))
                        return;
                    // The stop request is sent only while the network is ready. The buttons are
                    // restored right away, without waiting for a result report.
                    if (netReady) {
                        SpeedTestOpenApi.stopSpeedTest();
                        setButtonsEnabled(true, true, false);
                    }
                }
            });
        }

        public void showSetNetPrompt() {
            speedText.setText(R.string.key_setNet);
            unitText.setText("");
            promptText.setText("");
        }

        public void showTestingPrompt() {
            speedText.setText(R.string.key_testing);
            unitText.setText("");
            promptText.setText("");
        }

        public void showInitializing() {
            resetTestView();
            topProgress.setVisibility(View.VISIBLE);
            speedText.setText(R.string.key_initialize);
        }

        /**
         * Order matters here. showNetSetSuccess sets uiStage to 2 and hides topProgress, then
         * showDownloadStep shows topProgress again and replaces the success text with the testing
         * text, so the user sees step 1 done, step 2 running and the spinner on.
         */
        public void startTestView() {
            topProgress.setVisibility(View.VISIBLE);
            downText.setText("");
            upText.setText("");
            step3Layout.setVisibility(View.GONE);
            step4Layout.setVisibility(View.GONE);
            showTestingPrompt();
            showNetSetSuccess();
            showDownloadStep();
        }

        /**
         * Only step 1 is touched here, and uiStage stays as it was.
         */
        public void showSetFailed() {
            topProgress.setVisibility(View.GONE);
            progress1.setVisibility(View.GONE);
            failIcon1.setVisibility(View.VISIBLE);
            doneIcon1.setVisibility(View.GONE);
            stepTitle1.setText(R.string.key_netSetFail);
            speedText.setText(R.string.key_setFail);
            unitText.setText("");
            promptText.setText("");
        }

        /**
         * Marks step 1 done and sets uiStage to 2, so an error shown afterwards goes on the
         * download row.
         */
        public void showNetSetSuccess() {
            progress1.setVisibility(View.GONE);
            failIcon1.setVisibility(View.GONE);
            doneIcon1.setVisibility(View.VISIBLE);
            stepTitle1.setText(R.string.key_netSetSuccess);
            unitText.setText("");
            promptText.setText("");
            speedText.setText(R.string.key_configSuccess);
            topProgress.setVisibility(View.INVISIBLE);
            uiStage = 2;
        }

        /**
         * Sets uiStage to 3, so a later error result is shown on the upload row.
         */
        public void showDownloadDone() {
            progress2.setVisibility(View.GONE);
            runningIcon2.setVisibility(View.GONE);
            doneIcon2.setVisibility(View.VISIBLE);
            stepTitle2.setText(R.string.key_downLoadTestOver);
            uiStage = 3;
        }

        /**
         * Sets uiStage to 4, so a later error result is shown on the fourth row.
         */
        public void showUploadDone() {
            progress3.setVisibility(View.GONE);
            runningIcon3.setVisibility(View.GONE);
            doneIcon3.setVisibility(View.VISIBLE);
            stepTitle3.setText(R.string.key_upLoadTestOver);
            unitText.setText("");
            promptText.setText("");
            uiStage = 4;
        }
    }

}
