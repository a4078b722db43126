/*
 * Shows a modal settings dialog where the user picks a connection method (DHCP, PPPoE, static IP
 * or Wi-Fi) and enters an account, a test time and a thread count for a speed test. The
 * constructor inflates the layout, binds every widget and then calls showDialog, which restores
 * the saved selection from Prefs before attaching the radio listener and showing the dialog.
 * Pressing the positive button runs submit. It clamps the two numeric fields, saves the settings
 * for the chosen method, builds a Netconfigurate, hands it to NetConfigApplier with the notify
 * handler, and reports a JSON of account and thread count through the callback. The AlertDialog
 * lives in a static field, so dismiss closes whichever instance was shown last.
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

import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.banana.SpeedTest.format.RegionControl;
import com.ralvivan.speedtest.pdaself.NetConfigApplier;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.speedtest.util.SpeedTestConfig;
import com.ralvivan.support.openapi.IHandlerLikeNotify;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import app.logger.Logger;
import app.netcard.NetCardManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountThreadNumberDialog extends PopSetDialog {
    /**
     * Static and shared by every instance; each showDialog call overwrites it, which is what
     * dismiss relies on.
     */
    public static AlertDialog dialog;

    public android.content.Context context;
    public EditText accountInput, testTimeInput, threadNumberInput, passwordInput, maskInput, gatewayInput, staticIpInput, dnsInput;
    public TextView accountLabel, passwordLabel, staticIpLabel, dnsLabel, gatewayLabel;
    public RadioGroup netMethodGroup;
    public RadioButton dhcpRadio, staticIpRadio, pppoeRadio, wifiRadio;

    public ResultCallback callback;
    public IHandlerLikeNotify notify;
    public int testTime;
    public int threadNumber = SpeedTestConfig.defaultThreadCount;
    public int defaultMode = SpeedTestConfig.defaultUploadThreadCount;
    /**
     * Method code used by restoreSelection, saveSettings and submit, and stored under "whichType":
     * 1 is DHCP, 2 is PPPoE, 3 is static IP and 4 is Wi-Fi.
     */
    public int connectType = 1;
    public LayoutInflater inflater;
    public View view;
    public int deviceType = 0;
    public SpeedTestOpenApi.Netconfigurate netConfig = null;
    public static String logTag = "PopZhangHao2ThreadNumberDialog";

    /**
     * Reads the thread count back from Prefs rather than from the field, so when submit calls it
     * after saveSettings it returns the clamped value just stored. A JSONException from put is
     * only logged, which can leave the object missing a key.
     */
    public JSONObject buildJson() {
        JSONObject json = new JSONObject();
        threadNumber = Prefs.getPrefInt(context, "threadnumber", SpeedTestConfig.defaultThreadCount);
        String account = Prefs.getPrefString(context, "Account", "test");
        try {
            json.put("account", account);
            json.put("threadnumber", threadNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public AccountThreadNumberDialog(Context context, int deviceType, ResultCallback callback, IHandlerLikeNotify notify) {
        this.context = context;
        this.callback = callback;
        this.notify = notify;
        this.deviceType = deviceType;
        inflater = LayoutInflater.from(context);
        // Inflated without a parent because the view is attached later through
        // AlertDialog.Builder.setView.
        view = inflater.inflate(R.layout.dialog_set_account_threadnumber, null);

        //ip能使用的控件
        accountLabel = (TextView) view.findViewById(R.id.textView_account);
        staticIpLabel = (TextView) view.findViewById(R.id.textView_static_ip);
        //通用组件
        passwordLabel = (TextView) view.findViewById(R.id.textView_password);
        accountInput = (EditText) view.findViewById(R.id.editText_account);
        passwordInput = (EditText) view.findViewById(R.id.editText_password);
        testTimeInput = (EditText) view.findViewById(R.id.editText_testtime);
        threadNumberInput = (EditText) view.findViewById(R.id.editText_testthread);
        maskInput = (EditText) view.findViewById(R.id.editText_mask);
        gatewayInput = (EditText) view.findViewById(R.id.editText_gateway);
        dnsInput = (EditText) view.findViewById(R.id.editText_DNS);
        gatewayLabel = (TextView) view.findViewById(R.id.textView_gateway);
        dnsLabel = (TextView) view.findViewById(R.id.textView_DNS);


        netMethodGroup = (RadioGroup) view.findViewById(R.id.netmethod);
        staticIpInput = (EditText) view.findViewById(R.id.editText_static_ip);
        dhcpRadio = (RadioButton) view.findViewById(R.id.radio_DHCP);
        staticIpRadio = (RadioButton) view.findViewById(R.id.radio_STAICIP);
        pppoeRadio = (RadioButton) view.findViewById(R.id.radio_PPPOE);
        wifiRadio = (RadioButton) view.findViewById(R.id.radio_wifi);

        // Runs from the constructor, so every widget field above must already be bound; otherwise
        // restoreSelection would hit null views.
        showDialog();
    }

    /**
     * 销毁Dialog
     */
    @Override
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void showDialog() {
        // The saved selection is restored before the listener is attached, so the check() calls
        // inside restoreSelection do not fire it; restoreSelection calls the matching show method
        // itself instead.
        restoreSelection();
        netMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Wi-Fi reuses the DHCP layout, and any unexpected id falls back to the static IP
                // layout.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.radio_DHCP:
                        showDhcpFields();
                        break;
                    case R.id.radio_STAICIP:
                        showStaticIpFields();
                        break;
                    case R.id.radio_wifi:
                        showDhcpFields();
                        break;
                    case R.id.radio_PPPOE:
                        showPppoeFields();
                        break;
                    default:
                        showStaticIpFields();
                        break;
                }
            }
        });


        AlertDialog.Builder myDialog = new AlertDialog.Builder(context);
        myDialog.setInverseBackgroundForced(true);
        myDialog.setView(view);
        myDialog.setTitle(R.string.settings);
        myDialog.setNegativeButton(R.string.key_canncel_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.logInfo(logTag, "点击KEY" + which);
            }
        });
        myDialog.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.logInfo(logTag, "点击KEY" + which);
                // submit runs only when NetTool.checkClickInterval accepts this button index;
                // otherwise the click is only logged.
                if (NetTool.checkClickInterval(which)) {
                    submit();
                }
            }
        });
        dialog = myDialog.create();
        dialog.setCanceledOnTouchOutside(false);// 防止意外退出
        dialog.show();
    }

    /**
     * Each time PPPoE is selected, account and password are reloaded from Prefs, with "test" as
     * the default. Any unsaved edits are therefore replaced when the user switches methods and
     * comes back.
     */
    public void showPppoeFields() {
        Logger.logDebug(logTag, "本次选取的是PPPoE");
        accountLabel.setVisibility(View.VISIBLE);
        passwordInput.setVisibility(View.VISIBLE);
        accountInput.setVisibility(View.VISIBLE);
        passwordLabel.setVisibility(View.VISIBLE);

        staticIpLabel.setVisibility(View.GONE);

        maskInput.setVisibility(View.GONE);
        gatewayInput.setVisibility(View.GONE);
        dnsInput.setVisibility(View.GONE);
        gatewayLabel.setVisibility(View.GONE);
        dnsLabel.setVisibility(View.GONE);
        staticIpInput.setVisibility(View.GONE);

        accountInput.setText(Prefs.getPrefString(context, "Account", "test"));

        passwordInput.setText(Prefs.getPrefString(context, "Password", "test"));
        accountLabel.setText(R.string.key_useraccount);
        passwordLabel.setText(R.string.key_pppoe_password);
    }

    /**
     * The password label is reused as the subnet mask label while the password input stays hidden,
     * so the label above the mask input is passwordLabel. The account row stays visible in this
     * layout.
     */
    public void showStaticIpFields() {
        accountLabel.setVisibility(View.VISIBLE);
        staticIpLabel.setVisibility(View.VISIBLE);
        passwordLabel.setVisibility(View.VISIBLE);
        gatewayLabel.setVisibility(View.VISIBLE);
        dnsLabel.setVisibility(View.VISIBLE);

        passwordInput.setVisibility(View.GONE);

        accountInput.setVisibility(View.VISIBLE);
        maskInput.setVisibility(View.VISIBLE);
        gatewayInput.setVisibility(View.VISIBLE);
        dnsInput.setVisibility(View.VISIBLE);
        staticIpInput.setVisibility(View.VISIBLE);
        accountLabel.setVisibility(View.VISIBLE);
        accountInput.setVisibility(View.VISIBLE);


        accountInput.setText(Prefs.getPrefString(context, "Account", "test"));
        staticIpLabel.setText("IP：");
        accountLabel.setText(R.string.key_useraccount);
        passwordLabel.setText(R.string.key_subMask);
        staticIpInput.setText(Prefs.getPrefString(context, "staticIP", "192.168.200.5"));
        gatewayInput.setText(Prefs.getPrefString(context, "Gateway", "192.168.200.254"));
        maskInput.setText(Prefs.getPrefString(context, "Mask", "255.255.255.0"));
        dnsInput.setText(Prefs.getPrefString(context, "DNS", "114.114.114.114"));

        // For device type 358, the IP and gateway are replaced by fixed values whatever was saved.
        // For 375, the same Prefs reads as above are repeated, so those fields end as in the
        // default path.
        if (deviceType == 358)
        {
            staticIpInput.setText("192.168.2.221");
            gatewayInput.setText("192.168.2.1");
        } else if (deviceType == 375)
        {
            staticIpInput.setText(Prefs.getPrefString(context, "staticIP", "192.168.200.5"));
            gatewayInput.setText(Prefs.getPrefString(context, "Gateway", "192.168.200.254"));
            maskInput.setText(Prefs.getPrefString(context, "Mask", "255.255.255.0"));
            dnsInput.setText(Prefs.getPrefString(context, "DNS", "114.114.114.114"));
        }
    }

    /**
     * The account label is hidden in the first block and shown again below, so the net result is
     * that only the account row stays visible for DHCP and Wi-Fi.
     */
    public void showDhcpFields() {
        Logger.logDebug(logTag, "本次选取的是DHCP");
        accountLabel.setVisibility(View.GONE);
        passwordInput.setVisibility(View.GONE);
        passwordLabel.setVisibility(View.GONE);

        maskInput.setVisibility(View.GONE);
        gatewayInput.setVisibility(View.GONE);
        dnsInput.setVisibility(View.GONE);
        gatewayLabel.setVisibility(View.GONE);
        dnsLabel.setVisibility(View.GONE);
        staticIpInput.setVisibility(View.GONE);


        accountLabel.setVisibility(View.VISIBLE);
        staticIpLabel.setVisibility(View.GONE);
        accountInput.setVisibility(View.VISIBLE);


        accountInput.setText(Prefs.getPrefString(context, "Account", "test"));
        accountLabel.setText(R.string.key_useraccount);
    }

    /**
     * Device type overrides the saved method: 358 offers only DHCP and forces code 1, and 375
     * offers only PPPoE and forces code 2. Test time and thread count are shown exactly as saved;
     * readTestTime and readThreadNumber clamp them later.
     */
    public void restoreSelection() {
        connectType = Prefs.getPrefInt(context, "whichType", 1);
        testTime = Prefs.getPrefInt(context, "testtime", SpeedTestConfig.sampleCount);
        testTimeInput.setText(testTime + "");
        threadNumber = Prefs.getPrefInt(context, "threadnumber", SpeedTestConfig.defaultThreadCount);
        threadNumberInput.setText(threadNumber + "");
        if (deviceType == 358) {
            dhcpRadio.setVisibility(View.VISIBLE);
            pppoeRadio.setVisibility(View.GONE);
            staticIpRadio.setVisibility(View.GONE);
            connectType = 1;
        } else if (deviceType == 375) {
            dhcpRadio.setVisibility(View.GONE);
            pppoeRadio.setVisibility(View.VISIBLE);
            staticIpRadio.setVisibility(View.GONE);
            connectType = 2;
        }
        // Wi-Fi is offered only when the device speed type is not GEQ. A saved Wi-Fi choice on a
        // GEQ device falls back to DHCP: saved 4 becomes 1, then radio_DHCP is checked.
        if (SpeedTestConfig.deviceSpeedType != SpeedTestOpenApi.DeviceSpeedType.GEQ) {
            wifiRadio.setVisibility(View.VISIBLE);
        } else {
            wifiRadio.setVisibility(View.GONE);
            if (connectType == 4) {
                connectType = 1;
            }
        }
        // Any code other than 1, 2 or 4 (including 3 or a corrupt stored value) selects static IP.
        if (connectType == 1)//dhcp
        {
            netMethodGroup.check(R.id.radio_DHCP);
            showDhcpFields();
        } else if (connectType == 2)//pppoe
        {
            netMethodGroup.check(R.id.radio_PPPOE);
            showPppoeFields();
        } else if (connectType == 4)//wifi
        {
            netMethodGroup.check(R.id.radio_wifi);
            showDhcpFields();
        } else//静态IP
        {
            netMethodGroup.check(R.id.radio_STAICIP);
            showStaticIpFields();
        }
    }

    /**
     * Only the fields of the current method are written, so switching methods keeps the other
     * method's saved values. Account, method, test time and thread count are written every time.
     */
    public void saveSettings() {
        if (connectType == 2)//pppoe
        {
            String password = passwordInput.getText().toString().trim();
            Prefs.putPrefString(context, "Password", password);
        } else if (connectType == 3) {
            String staticIP = staticIpInput.getText().toString().trim();
            String gateway = gatewayInput.getText().toString().trim();
            String mask = maskInput.getText().toString().trim();
            String dns = dnsInput.getText().toString().trim();
            Prefs.putPrefString(context, "staticIP", staticIP);
            Prefs.putPrefString(context, "Gateway", gateway);
            Prefs.putPrefString(context, "Mask", mask);
            Prefs.putPrefString(context, "DNS", dns);
        }
        Prefs.putPrefString(context, "Account", accountInput.getText().toString().trim());
        Prefs.putPrefInt(context, "whichType", connectType);
        Prefs.putPrefInt(context, "testtime", testTime);
        Prefs.putPrefInt(context, "threadnumber", threadNumber);
    }

    /**
     * An empty field falls back to RegionControl.RETRY_COUNT, and the result is clamped to 1..30.
     * Out-of-range values are written back into the field with a toast; for example "0" returns 1
     * and "45" returns 30. Non-numeric text makes parseInt throw, which submit catches.
     */
    public int readTestTime() {
        String timeString = testTimeInput.getText().toString().trim();
        int t = 0;
        if (timeString.isEmpty()) {
            timeString = RegionControl.RETRY_COUNT + "";
        }
        t = Integer.parseInt(timeString);
        if (t < 1) {
            testTimeInput.setText("1");
            Toast.makeText(context, R.string.key_test_time_more_than_1, Toast.LENGTH_LONG).show();
            return 1;
        } else if (t > 30) {
            testTimeInput.setText("30");
            Toast.makeText(context, R.string.key_test_time_less_than_30, Toast.LENGTH_LONG).show();
            return 30;
        }
        return t;
    }

    /**
     * Same rules as readTestTime, but an empty field falls back to SpeedTestConfig.defaultThreadCount; for
     * example, "50" becomes 30.
     */
    public int readThreadNumber() {
        String timeString = threadNumberInput.getText().toString().trim();
        int t = 0;
        if (timeString.isEmpty()) {
            timeString = SpeedTestConfig.defaultThreadCount + "";
        }
        t = Integer.parseInt(timeString);
        if (t < 1) {
            threadNumberInput.setText("1");
            Toast.makeText(context, R.string.key_thread_number_more_than_1, Toast.LENGTH_LONG).show();
            return 1;
        } else if (t > 30) {
            threadNumberInput.setText("30");
            Toast.makeText(context, R.string.key_thread_number_less_than_30, Toast.LENGTH_LONG).show();
            return 30;
        }
        return t;
    }

    /**
     * Order matters: both numbers are parsed before anything is saved, so invalid input aborts
     * with a toast before Prefs or the network configuration change.
     */
    public void submit() {
        try {
            testTime = readTestTime();
            threadNumber = readThreadNumber();
            // If no radio is checked, no case matches. saveSettings is then skipped, and netConfig
            // keeps its previous value, which may be null, when it is passed on below.
            switch (netMethodGroup.getCheckedRadioButtonId()) {
                case R.id.radio_DHCP:
                    connectType = 1;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToDHCP();
                    break;
                case R.id.radio_PPPOE:
                    connectType = 2;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToPPPoe(accountInput.getText().toString().trim(), passwordInput.getText().toString().trim());
                    break;
                case R.id.radio_STAICIP:
                    connectType = 3;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToStaticIP(
                            staticIpInput.getText().toString().trim(),
                            gatewayInput.getText().toString().trim(),
                            maskInput.getText().toString().trim(),
                            dnsInput.getText().toString().trim());
                    break;
                case R.id.radio_wifi:
                    connectType = 4;
                    // Wi-Fi builds an empty Netconfigurate with no parameters; the Ethernet reset
                    // further down is specific to this case.
                    netConfig = new SpeedTestOpenApi.Netconfigurate();
                    saveSettings();
                    break;
            }
        } catch (Exception e) {
            netConfig = null;
            e.printStackTrace();
            Logger.logInfo(logTag, "参数异常赋值");
            Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
            return;
        }
        // Built after saveSettings, so the JSON carries the freshly stored account and clamped
        // thread count.
        JSONObject json = buildJson();
        try {
            // A failure while applying the configuration is only logged; the Ethernet reset and
            // the callback still run.
            NetConfigApplier.applyNetConfig(netConfig, notify);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the Wi-Fi method resets the Ethernet card through NetCardManager after the
        // configuration is applied.
        if (connectType == 4) {
            NetCardManager.resetEthernet();
        }
        // The caller receives the JSON even if applying the network configuration threw, so it
        // cannot tell success from failure here.
        callback.onResult(json);
    }
}
