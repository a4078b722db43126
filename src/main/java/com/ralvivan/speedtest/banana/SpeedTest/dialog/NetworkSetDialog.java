/*
 * Builds and immediately shows a speed-test settings dialog. The constructor inflates the layout,
 * binds its views and calls setupDialog, which sets field visibility by region, fills the fields
 * from saved preferences, registers the radio listeners and shows the dialog. The connection-mode
 * radios (DHCP, PPPoE, static IP) switch which address and credential fields are visible. The
 * positive button runs submit, which validates the numbers, persists the fields, builds and
 * applies a SpeedTestOpenApi network config, and hands a JSON object from buildParams to the
 * callback. currentDialog is static, so it is shared by every instance, and dismiss acts on
 * whichever dialog was created last.
 */
package com.ralvivan.speedtest.banana.SpeedTest.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.logger.Logger;

import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.banana.SpeedTest.format.RegionControl;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.speedtest.util.SpeedTestConfig;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkSetDialog extends PopSetDialog {

    public static String TAG = "PopSetDialogFactory";
    /**
     * Static, so each setupDialog call replaces it, and dismiss on any instance closes the most
     * recently created dialog.
     */
    public static AlertDialog currentDialog;

    /**
     * These initial values are overwritten from preferences by loadSettings during construction.
     */
    public int threadNumber = SpeedTestConfig.defaultThreadCount;
    public int testTime = SpeedTestConfig.sampleCount;

    public Context context;
    public LayoutInflater inflater;
    public PopSetDialog.ResultCallback listener;

    public View rootView;

    public TextView urlView;
    public TextView accountLabel;
    public EditText accountInput;
    public TextView passwordLabel;
    public EditText passwordInput;
    public EditText urlInput;
    public EditText maskInput;
    public EditText gatewayInput;
    public EditText dnsInput;
    public TextView gatewayLabel;
    public TextView dnsLabel;
    public RadioGroup netMethodGroup;
    public EditText staticIpInput;
    public RadioButton dhcpRadio;
    public RadioButton staticIpRadio;
    public RadioButton pppoeRadio;
    public TextView testTimeLabel;
    public TextView threadNumLabel;

    public EditText threadNumInput;
    public EditText testTimeInput;
    public TextView speedUnitLabel;
    public TextView speedUnitLabelSecond;
    public RadioGroup speedUnitGroup;
    public RadioButton mbpsRadio;
    public RadioButton kbpsRadio;
    public TextView sheetAccountLabel;
    public EditText sheetAccountInput;
    public TextView sheetPasswordLabel;
    public EditText sheetPasswordInput;

    /**
     * Starts from the "whichUnit" preference in loadSettings, is updated by the unit radio
     * listener, and is sent as "unit" by buildParams.
     */
    public String speedUnit = "";
    /**
     * Connection mode code: 1 is DHCP, 2 is PPPoE and 3 is static IP, as set in submit.
     * loadSettings treats any saved value other than 1 or 2 as static IP.
     */
    public int connType = 1;
    /**
     * Passed in by the constructor. 358 leaves only the DHCP radio visible and 375 leaves only
     * PPPoE. Any other value leaves the radios as the layout defines them.
     */
    public int dialogType = 0;

    /**
     * Built by submit from the checked mode and reset to null on each failure path there.
     */
    public SpeedTestOpenApi.Netconfigurate netConfig = null;

    public void setupDialog() {

        // Visibility is applied first so that loadSettings, through the show*Mode methods and its
        // final hiding of the unit group, can override parts of it. The listeners are registered
        // only afterwards, so the check() calls inside loadSettings do not trigger them or rewrite
        // "whichUnit".
        applyDeviceVisibility();
        loadSettings();

        // The chosen unit is persisted as soon as it changes, before the user presses the positive
        // button.
        speedUnitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                String unitValue = "";
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.id_KBps:
                        unitValue = "KB/s";
                        Prefs.putPrefString(context, "whichUnit", unitValue);
                        break;
                    case R.id.id_Mbps:
                        unitValue = "Mbps";
                        Prefs.putPrefString(context, "whichUnit", unitValue);
                        break;
                    // Reached when the check is cleared (id -1) or an unknown id arrives.
                    // speedUnit and the stored preference are then left unchanged.
                    default:
                        return;
                }
                speedUnit = unitValue;
            }
        });

        netMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The default branch covers radio_STAICIP and also a cleared group (id -1), so
                // static IP mode is shown whenever neither DHCP nor PPPoE is checked.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radio_DHCP:
                        showDhcpMode();
                        break;
                    case R.id.radio_PPPOE:
                        showPppoeMode();
                        break;
                    default:
                        showStaticIpMode();
                        break;
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setInverseBackgroundForced(true);
        builder.setView(rootView);
        builder.setTitle(R.string.settings);

        // AlertDialog closes itself after either button handler returns, so this button only logs.
        builder.setNegativeButton(R.string.key_canncel_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.logInfo(TAG, "点击KEY" + which);
            }
        });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.logInfo(TAG, "点击KEY" + which);
                // When NetTool.checkClickInterval returns false, the click is ignored and nothing
                // is validated or saved. The dialog still closes because of the builder's button
                // behaviour.
                if (!NetTool.checkClickInterval(which)) {
                    return;
                }
                submit();
            }
        });

        currentDialog = builder.create();
        // Only the buttons or the back key can close the dialog, not a tap outside it.
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.show();
    }

    /**
     * The account and password labels are reused as the IP and subnet-mask labels, and their
     * inputs are hidden. Every call reloads the four address fields from preferences, so switching
     * modes away and back discards unsaved edits.
     */
    public void showStaticIpMode() {
        Logger.logDebug(TAG, "本次选取的是静态IP");

        accountLabel.setVisibility(View.VISIBLE);
        passwordLabel.setVisibility(View.VISIBLE);
        gatewayLabel.setVisibility(View.VISIBLE);
        dnsLabel.setVisibility(View.VISIBLE);
        passwordInput.setVisibility(View.GONE);
        accountInput.setVisibility(View.GONE);
        maskInput.setVisibility(View.VISIBLE);
        gatewayInput.setVisibility(View.VISIBLE);
        dnsInput.setVisibility(View.VISIBLE);
        staticIpInput.setVisibility(View.VISIBLE);

        accountLabel.setText("IP：");
        passwordLabel.setText(R.string.key_subMask);
        staticIpInput.setText(Prefs.getPrefString(context, "staticIP", "192.168.200.5"));
        gatewayInput.setText(Prefs.getPrefString(context, "Gateway", "192.168.200.254"));
        maskInput.setText(Prefs.getPrefString(context, "Mask", "255.255.255.0"));
        dnsInput.setText(Prefs.getPrefString(context, "DNS", "114.114.114.114"));


        // For dialogType 358 the IP and gateway fields get fixed values instead of the saved ones.
        // The mask and DNS fields keep their saved values.
        if (dialogType == 358) {
            staticIpInput.setText("192.168.2.221");
            gatewayInput.setText("192.168.2.1");
        } else if (dialogType == 375) {
            staticIpInput.setText(Prefs.getPrefString(context, "staticIP", "192.168.200.5"));
            gatewayInput.setText(Prefs.getPrefString(context, "Gateway", "192.168.200.254"));
            maskInput.setText(Prefs.getPrefString(context, "Mask", "255.255.255.0"));
            dnsInput.setText(Prefs.getPrefString(context, "DNS", "114.114.114.114"));
        }

        // Has an effect only for region 1200001, where it shows the sheet account and password
        // fields.
        applyTestTypeVisibility(View.VISIBLE);
    }

    /**
     * DHCP needs no user input, so every address and credential field is hidden.
     */
    public void showDhcpMode() {
        Logger.logDebug(TAG, "本次选取的是DHCP");

        accountLabel.setVisibility(View.GONE);
        passwordInput.setVisibility(View.GONE);
        accountInput.setVisibility(View.GONE);
        passwordLabel.setVisibility(View.GONE);

        maskInput.setVisibility(View.GONE);
        gatewayInput.setVisibility(View.GONE);
        dnsInput.setVisibility(View.GONE);
        gatewayLabel.setVisibility(View.GONE);
        dnsLabel.setVisibility(View.GONE);
        staticIpInput.setVisibility(View.GONE);

        applyTestTypeVisibility(View.VISIBLE);
    }

    /**
     * Credentials are reloaded from "Account" and "Password" on each call, falling back to "test"
     * for both.
     */
    public void showPppoeMode() {
        Logger.logDebug(TAG, "本次选取的是PPPoE");

        accountLabel.setVisibility(View.VISIBLE);
        passwordInput.setVisibility(View.VISIBLE);
        accountInput.setVisibility(View.VISIBLE);
        passwordLabel.setVisibility(View.VISIBLE);

        maskInput.setVisibility(View.GONE);
        gatewayInput.setVisibility(View.GONE);
        dnsInput.setVisibility(View.GONE);
        gatewayLabel.setVisibility(View.GONE);
        dnsLabel.setVisibility(View.GONE);
        staticIpInput.setVisibility(View.GONE);

        accountInput.setText(Prefs.getPrefString(context, "Account", "test"));
        passwordInput.setText(Prefs.getPrefString(context, "Password", "test"));
        accountLabel.setText(R.string.key_pppoe_accounts);
        passwordLabel.setText(R.string.key_pppoe_password);

        // GONE hides the sheet account and password fields in region 1200001, where buildParams
        // then sends the PPPoE credentials instead.
        applyTestTypeVisibility(View.GONE);
    }

    /**
     * Order matters. Both numbers are parsed before anything is saved, the mode is resolved and
     * saved, the URL is checked, the network is applied, and only then does the callback run. Any
     * early return skips the callback.
     */
    public void submit() {

        try {
            // A non-integer in either field aborts here with a toast, and nothing is persisted.
            // Out-of-range values do not abort: they are clamped, and the field is rewritten.
            threadNumber = readThreadNumber();
            testTime = readTestTime();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Logger.logInfo(TAG, "参数异常赋值");
            Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // Each branch sets connType before saveSettings, so "whichType" and the mode-specific
            // fields are stored together. If no radio is checked, no branch runs, and connType and
            // netConfig keep their previous values.
            switch (netMethodGroup.getCheckedRadioButtonId()) {
                case R.id.radio_DHCP:
                    connType = 1;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToDHCP();
                    break;
                case R.id.radio_PPPOE:
                    connType = 2;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToPPPoe(
                            accountInput.getText().toString().trim(),
                            passwordInput.getText().toString().trim());
                    break;
                case R.id.radio_STAICIP:
                    connType = 3;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToStaticIP(
                            staticIpInput.getText().toString().trim(),
                            gatewayInput.getText().toString().trim(),
                            maskInput.getText().toString().trim(),
                            dnsInput.getText().toString().trim());
                    break;
            }
        } catch (Exception e) {
            netConfig = null;
            e.printStackTrace();
            Logger.logInfo(TAG, "参数异常赋值");
            Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
            return;
        }

        // This runs after saveSettings, so an empty URL has already been stored under "UrlKey"
        // when this rejects it.
        if (urlInput.getText().toString().trim().isEmpty()) {
            netConfig = null;
            Toast.makeText(context, R.string.key_UrlCanntEmety, Toast.LENGTH_LONG).show();
            Logger.logInfo(TAG, "参数异常赋值");
            return;
        }

        try {
            // A failure to apply the network is only printed. The callback below still runs.
            SpeedTestOpenApi.setNetWork(netConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject params = buildParams();
        listener.onResult(params);
    }

    /**
     * The content depends on the region. In region 1200001 only name, password and diatype are
     * sent. For example, with connType 2 it sends the PPPoE account and diatype 1, and otherwise
     * the sheet account and diatype 0. Region 310000 gets an empty object. Every other region gets
     * unit, threadnumber, testtime, url and TaskInfoID. A JSONException is only printed, and the
     * partly filled object is still returned.
     */
    public JSONObject buildParams() {
        // Reads the count back from the value saveSettings stored during submit, rather than using
        // the field parsed there.
        threadNumber = Prefs.getPrefInt(context, "threadnumber", SpeedTestConfig.defaultThreadCount);
        JSONObject params = new JSONObject();
        try {
            if (RegionControl.REGION_NO == 1200001) {
                if (connType == 2) {
                    params.put("name", accountInput.getText().toString().trim());
                    params.put("password", passwordInput.getText().toString().trim());
                    params.put("diatype", 1);
                } else {
                    params.put("name", sheetAccountInput.getText().toString().trim());
                    params.put("password", sheetPasswordInput.getText().toString().trim());
                    params.put("diatype", 0);
                }
            } else if (RegionControl.REGION_NO != 310000) {
                params.put("unit", speedUnit);
                params.put("threadnumber", threadNumber);
                params.put("testtime", testTime);
                params.put("url", urlInput.getText().toString().trim());
                params.put("TaskInfoID", sheetAccountInput.getText().toString().trim());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * The thread count, test time, URL and sheet fields are stored for every mode. Credentials are
     * stored only for PPPoE (2) and addresses only for static IP (3), so DHCP leaves earlier saved
     * values in place. "whichType" is written last.
     */
    public void saveSettings() {
        Prefs.putPrefInt(context, "threadnumber", threadNumber);
        Prefs.putPrefInt(context, "testtime", testTime);

        Prefs.putPrefString(context, "UrlKey", urlInput.getText().toString().trim());
        Prefs.putPrefString(context, "tianjinName", sheetAccountInput.getText().toString().trim());
        Prefs.putPrefString(context, "tianjinPassword", sheetPasswordInput.getText().toString().trim());

        if (connType == 2) {
            Prefs.putPrefString(context, "Account", accountInput.getText().toString().trim());
            Prefs.putPrefString(context, "Password", passwordInput.getText().toString().trim());
        } else if (connType == 3) {
            Prefs.putPrefString(context, "staticIP", staticIpInput.getText().toString().trim());
            Prefs.putPrefString(context, "Gateway", gatewayInput.getText().toString().trim());
            Prefs.putPrefString(context, "Mask", maskInput.getText().toString().trim());
            Prefs.putPrefString(context, "DNS", dnsInput.getText().toString().trim());
        }
        Prefs.putPrefInt(context, "whichType", connType);
    }

    /**
     * Empty input falls back to SpeedTestConfig.defaultThreadCount, and the result is clamped to 1..30.
     * For example, "45" becomes 30, and the field and a toast show the change. Text that is not an
     * integer makes parseInt throw NumberFormatException, which is not caught here.
     */
    public int readThreadNumber() {
        String input = threadNumInput.getText().toString().trim();
        if (input.isEmpty()) {
            input = "" + SpeedTestConfig.defaultThreadCount;
        }
        int value = Integer.parseInt(input);
        if (value < 1) {
            value = 1;
            threadNumInput.setText("1");
            Toast.makeText(context, R.string.key_thread_number_more_than_1, Toast.LENGTH_LONG).show();
        } else if (value > 30) {
            value = 30;
            threadNumInput.setText("30");
            Toast.makeText(context, R.string.key_thread_number_less_than_30, Toast.LENGTH_LONG).show();
        }
        return value;
    }

    /**
     * Same clamping to 1..30 as readThreadNumber. For example, "0" becomes 1, and the field and a
     * toast show the change. An empty field falls back to RegionControl.RETRY_COUNT rather than
     * SpeedTestConfig.sampleCount. A NumberFormatException from parseInt propagates to submit.
     */
    public int readTestTime() {
        String input = testTimeInput.getText().toString().trim();
        if (input.isEmpty()) {
            input = "" + RegionControl.RETRY_COUNT;
        }
        int value = Integer.parseInt(input);
        if (value < 1) {
            value = 1;
            testTimeInput.setText("1");
            Toast.makeText(context, R.string.key_test_time_more_than_1, Toast.LENGTH_LONG).show();
        } else if (value > 30) {
            value = 30;
            testTimeInput.setText("30");
            Toast.makeText(context, R.string.key_test_time_less_than_30, Toast.LENGTH_LONG).show();
        }
        return value;
    }

    /**
     * Called once from setupDialog before the listeners exist. Every field it fills here is what
     * submit later reads if the user changes nothing.
     */
    public void loadSettings() {
        speedUnit = Prefs.getPrefString(context, "whichUnit", "Mbps");
        // Any stored value other than "KB/s", including a missing one, selects Mbps.
        if (speedUnit.equals("KB/s")) {
            speedUnitGroup.check(R.id.id_KBps);
        } else {
            speedUnitGroup.check(R.id.id_Mbps);
        }

        threadNumber = Prefs.getPrefInt(context, "threadnumber", SpeedTestConfig.defaultThreadCount);
        testTime = Prefs.getPrefInt(context, "testtime", SpeedTestConfig.sampleCount);
        testTimeInput.setText("" + testTime);
        threadNumInput.setText("" + threadNumber);
        urlInput.setText(Prefs.getPrefString(context, "UrlKey",
                "http://192.168.15.200:8080/1.rar"));

        // The saved mode is overridden for dialogType 358 (forced to DHCP) and 375 (forced to
        // PPPoE), matching the only radio left visible.
        connType = Prefs.getPrefInt(context, "whichType", 1);

        if (dialogType == 358) {
            dhcpRadio.setVisibility(View.VISIBLE);
            pppoeRadio.setVisibility(View.GONE);
            staticIpRadio.setVisibility(View.GONE);
            connType = 1;
        } else if (dialogType == 375) {
            dhcpRadio.setVisibility(View.GONE);
            pppoeRadio.setVisibility(View.VISIBLE);
            staticIpRadio.setVisibility(View.GONE);
            connType = 2;
        }

        // The matching show*Mode is called directly because the netMethodGroup listener has not
        // been registered yet.
        if (connType == 1)// dhcp
        {
            netMethodGroup.check(R.id.radio_DHCP);
            showDhcpMode();
        } else if (connType == 2)// pppoe
        {
            netMethodGroup.check(R.id.radio_PPPOE);
            showPppoeMode();
        } else { // static_ip
            netMethodGroup.check(R.id.radio_STAICIP);
            showStaticIpMode();
        }

        // These fields back TaskInfoID and the region 1200001 name and password in buildParams.
        String tianjinName = Prefs.getPrefString(context, "tianjinName", "00000000000");
        String tianjinPassword = Prefs.getPrefString(context, "tianjinPassword", "YOUR_PASSWORD");

        sheetAccountInput.setText(tianjinName);
        sheetPasswordInput.setText(tianjinPassword);

        // Runs after all earlier visibility calls, so the unit radios stay hidden whatever
        // applyDeviceVisibility chose. The unit then comes from the saved "whichUnit" value.
        speedUnitGroup.setVisibility(View.GONE);
        speedUnitLabelSecond.setVisibility(View.GONE);
    }

    /**
     * The four arguments control the URL, test-time and unit group, the thread-count group, the
     * sheet account pair and the sheet password pair, in that order.
     */
    public void setGroupVisibility(int urlGroupVisibility, int threadGroupVisibility,
                                   int sheetAccountVisibility, int sheetPasswordVisibility) {
        urlView.setVisibility(urlGroupVisibility);
        urlInput.setVisibility(urlGroupVisibility);
        testTimeLabel.setVisibility(urlGroupVisibility);
        testTimeInput.setVisibility(urlGroupVisibility);
        speedUnitGroup.setVisibility(urlGroupVisibility);
        speedUnitLabel.setVisibility(urlGroupVisibility);
        threadNumLabel.setVisibility(threadGroupVisibility);
        threadNumInput.setVisibility(threadGroupVisibility);
        sheetAccountLabel.setVisibility(sheetAccountVisibility);
        sheetAccountInput.setVisibility(sheetAccountVisibility);
        sheetPasswordLabel.setVisibility(sheetPasswordVisibility);
        sheetPasswordInput.setVisibility(sheetPasswordVisibility);
    }

    // Shows or hides field groups depending on the configured region code
    public void applyDeviceVisibility() {
        // Region 510000 shows thread count and the sheet account (relabelled). Region 440000 hides
        // all four groups. Region 1200001 shows both sheet fields. Every other region shows the
        // URL and thread groups.
        if (RegionControl.REGION_NO == 510000) {
            setGroupVisibility(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE);
            sheetAccountLabel.setText(R.string.key_sheetnumer);
        } else if (RegionControl.REGION_NO == 440000) {
            setGroupVisibility(View.GONE, View.GONE, View.GONE, View.GONE);
        } else if (RegionControl.REGION_NO == 1200001) {
            setGroupVisibility(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE);
        } else {
            setGroupVisibility(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        }
    }

    /**
     * Other regions keep what applyDeviceVisibility set. Only region 1200001 lets the connection
     * mode toggle the sheet fields.
     */
    public void applyTestTypeVisibility(int visibility) {
        if (RegionControl.REGION_NO == 1200001) {
            setGroupVisibility(View.GONE, View.GONE, visibility, visibility);
        }
    }

    /**
     * Closes the shared static dialog and does nothing if no dialog has been created yet.
     */
    @Override
    public void dismiss() {
        AlertDialog dialog = currentDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Constructing the object is enough to show the dialog, because setupDialog is called at the
     * end. Every view must be bound before that call, since setupDialog and loadSettings use them
     * all.
     */
    public NetworkSetDialog(Context context, int type, PopSetDialog.ResultCallback callback) {
        this.context = context;
        this.listener = callback;
        this.dialogType = type;
        this.inflater = LayoutInflater.from(context);
        // The layout is inflated without a parent because the AlertDialog builder attaches it as
        // the dialog's view.
        rootView = inflater.inflate(R.layout.dialog_set, null);

        urlView = rootView.findViewById(R.id.textView_url);
        accountLabel = rootView.findViewById(R.id.textView_account);
        passwordLabel = rootView.findViewById(R.id.textView_password);
        accountInput = rootView.findViewById(R.id.editText_account);
        passwordInput = rootView.findViewById(R.id.editText_password);
        urlInput = rootView.findViewById(R.id.editText_URL);
        maskInput = rootView.findViewById(R.id.editText_mask);
        gatewayInput = rootView.findViewById(R.id.editText_gateway);
        dnsInput = rootView.findViewById(R.id.editText_DNS);
        gatewayLabel = rootView.findViewById(R.id.textView_gateway);
        dnsLabel = rootView.findViewById(R.id.textView_DNS);
        netMethodGroup = rootView.findViewById(R.id.netmethod);
        staticIpInput = rootView.findViewById(R.id.editText_static_ip);
        dhcpRadio = rootView.findViewById(R.id.radio_DHCP);
        staticIpRadio = rootView.findViewById(R.id.radio_STAICIP);
        pppoeRadio = rootView.findViewById(R.id.radio_PPPOE);
        testTimeLabel = rootView.findViewById(R.id.textview_testtime);
        threadNumLabel = rootView.findViewById(R.id.textview_openThreadNum);

        threadNumInput = rootView.findViewById(R.id.editText_threadnumber);
        testTimeInput = rootView.findViewById(R.id.editText_testtime);
        speedUnitLabel = rootView.findViewById(R.id.text_speedUnitSet);
        speedUnitLabelSecond = rootView.findViewById(R.id.text_speedUnitSet);
        speedUnitGroup = rootView.findViewById(R.id.RadioGroup_uint_set);
        mbpsRadio = rootView.findViewById(R.id.id_Mbps);
        kbpsRadio = rootView.findViewById(R.id.id_KBps);

        sheetAccountLabel = rootView.findViewById(R.id.textView_GongDanAccount);
        sheetAccountInput = rootView.findViewById(R.id.editText_GongDanAccount);

        sheetPasswordLabel = rootView.findViewById(R.id.textView_GongDanPassword);
        sheetPasswordInput = rootView.findViewById(R.id.editText_GongDanPassword);

        setupDialog();
    }
}
