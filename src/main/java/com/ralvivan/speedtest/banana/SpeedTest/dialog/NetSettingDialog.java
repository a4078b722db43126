/*
 * Shows a settings dialog where the user picks how the device connects (DHCP, PPPoE, static IP or
 * Wi‑Fi) and sets the speed test's test time and thread count. Building the object inflates and
 * binds the views and then shows the dialog straight away. loadSettings restores the stored
 * choices, and the radio listener swaps which input fields are visible. The positive button runs
 * applyNetConfig, which checks the numbers, saves the inputs, builds a
 * SpeedTestOpenApi.Netconfigurate, hands it to NetConfigApplier and reports a JSON summary through
 * the callback. State is shared through Prefs keys such as "whichType", "threadnumber", "Account"
 * and "staticIP", and through the static dialog field.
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

import app.netcard.NetCardManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that reads and writes the stored network and test settings, then applies the chosen
 * network configuration.
 */
public class NetSettingDialog extends PopSetDialog {

    public Context context;
    public TextView accountLabel;
    public TextView passwordLabel;
    public EditText accountEdit;
    public EditText passwordEdit;
    public EditText testTimeEdit;
    public EditText threadNumberEdit;
    public EditText maskEdit;
    public EditText gatewayEdit;
    public EditText dnsEdit;
    public TextView gatewayLabel;
    public TextView dnsLabel;
    public RadioGroup netMethodGroup;
    public EditText staticIpEdit;
    public RadioButton dhcpRadio;
    public RadioButton staticIpRadio;
    public RadioButton pppoeRadio;
    public RadioButton wifiRadio;
    public View v;
    public static String TAG = "PopCarrierDialog";
    public int testTime;
    public int threadNumber = SpeedTestConfig.defaultThreadCount;
    /**
     * Static, so it holds the dialog built most recently by any instance, and dismiss() closes
     * that one.
     */
    public static AlertDialog dialog;
    public ResultCallback callback;
    /**
     * Device type code given by the caller; the values 358 and 375 limit the connection methods
     * and change the static IP defaults.
     */
    public int deviceType = 0;
    /**
     * Stays null until applyNetConfig builds it, and is set back to null when reading the inputs
     * throws.
     */
    public SpeedTestOpenApi.Netconfigurate netConfig = null;
    public IHandlerLikeNotify notify;
    /**
     * Connection method code used throughout: 1 DHCP, 2 PPPoE, 3 static IP, 4 Wi‑Fi, stored under
     * the "whichType" key.
     */
    public int connType = 1;
    public LayoutInflater inflater;

    /**
     * Binds every view from the dialog_set_threadnumber layout before calling showDialog, because
     * loadSettings and the field helpers use these references at once; creating an instance
     * therefore displays the dialog.
     */
    public NetSettingDialog(Context context, int deviceType, ResultCallback callback, IHandlerLikeNotify notify) {
        this.context = context;
        this.callback = callback;
        this.notify = notify;
        this.deviceType = deviceType;
        this.inflater = LayoutInflater.from(context);
        v = inflater.inflate(R.layout.dialog_set_threadnumber, null);

        accountLabel = (TextView) v.findViewById(R.id.textView_account);
        passwordLabel = (TextView) v.findViewById(R.id.textView_password);
        accountEdit = (EditText) v.findViewById(R.id.editText_account);
        passwordEdit = (EditText) v.findViewById(R.id.editText_password);
        testTimeEdit = (EditText) v.findViewById(R.id.editText_testtime);
        threadNumberEdit = (EditText) v.findViewById(R.id.editText_testthread);

        maskEdit = (EditText) v.findViewById(R.id.editText_mask);
        gatewayEdit = (EditText) v.findViewById(R.id.editText_gateway);
        dnsEdit = (EditText) v.findViewById(R.id.editText_DNS);
        gatewayLabel = (TextView) v.findViewById(R.id.textView_gateway);
        dnsLabel = (TextView) v.findViewById(R.id.textView_DNS);
        netMethodGroup = (RadioGroup) v.findViewById(R.id.netmethod);
        staticIpEdit = (EditText) v.findViewById(R.id.editText_static_ip);

        dhcpRadio = (RadioButton) v.findViewById(R.id.radio_DHCP);
        staticIpRadio = (RadioButton) v.findViewById(R.id.radio_STAICIP);
        pppoeRadio = (RadioButton) v.findViewById(R.id.radio_PPPOE);
        wifiRadio = (RadioButton) v.findViewById(R.id.radio_wifi);

        showDialog();
    }

    /**
     * Does nothing when no dialog has been created yet.
     */
    @Override
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    /**
     * Reads threadnumber back from Prefs rather than using the field, so it matches the form only
     * after saveInputs has stored it, as applyNetConfig arranges; testtime comes from the testTime
     * field.
     */
    public JSONObject buildConfigJson() {
        this.threadNumber = Prefs.getPrefInt(context,
                "threadnumber", SpeedTestConfig.defaultThreadCount);

        JSONObject j = new JSONObject();
        try {
            j.put("testtime", testTime);
            j.put("threadnumber", threadNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return j;
    }

    /**
     * Used for DHCP and Wi‑Fi, which need no account, address, gateway or DNS inputs.
     */
    public void hideCommonFields() {
        accountLabel.setVisibility(View.GONE);
        passwordEdit.setVisibility(View.GONE);
        accountEdit.setVisibility(View.GONE);
        passwordLabel.setVisibility(View.GONE);
        maskEdit.setVisibility(View.GONE);
        gatewayEdit.setVisibility(View.GONE);
        dnsEdit.setVisibility(View.GONE);
        gatewayLabel.setVisibility(View.GONE);
        dnsLabel.setVisibility(View.GONE);
        staticIpEdit.setVisibility(View.GONE);
    }


    /**
     * Restores the stored method and numbers into the form; if nothing is stored, the method is
     * DHCP (1), the test time is SpeedTestConfig.sampleCount and the thread count is
     * SpeedTestConfig.defaultThreadCount.
     */
    public void loadSettings() {
        connType = Prefs.getPrefInt(context,
                "whichType", 1);

        testTime = Prefs.getPrefInt(context,
                "testtime", SpeedTestConfig.sampleCount);
        threadNumber = Prefs.getPrefInt(context,
                "threadnumber", SpeedTestConfig.defaultThreadCount);

        testTimeEdit.setText(testTime + "");
        threadNumberEdit.setText(threadNumber + "");

        // some device types only offer a single connection method
        if (deviceType == 358) {
            dhcpRadio.setVisibility(View.VISIBLE);
            pppoeRadio.setVisibility(View.GONE);
            staticIpRadio.setVisibility(View.GONE);
            connType = 1;  //dhcp
        } else if (deviceType == 375) {
            dhcpRadio.setVisibility(View.GONE);
            pppoeRadio.setVisibility(View.VISIBLE);
            staticIpRadio.setVisibility(View.GONE);
            connType = 2; //pppoe
        }

        // With the GEQ speed type the Wi‑Fi option is hidden, so a stored Wi‑Fi choice (4) falls
        // back to DHCP (1) and never leaves a hidden button checked.
        if (SpeedTestConfig.deviceSpeedType == SpeedTestOpenApi.DeviceSpeedType.GEQ) {
            wifiRadio.setVisibility(View.GONE);
            if (connType == 4) {
                connType = 1;
            }
        } else {
            wifiRadio.setVisibility(View.VISIBLE);
        }

        // The listener is attached only after this method runs, so the field helpers are called
        // here directly; for example a stored 3 checks the static IP button and fills the address
        // fields from Prefs.
        switch (connType) {
            case 1:
                netMethodGroup.check(R.id.radio_DHCP);
                hideCommonFields();
                break;
            case 2:
                netMethodGroup.check(R.id.radio_PPPOE);
                showPppoeFields();
                break;
            case 3:
                netMethodGroup.check(R.id.radio_STAICIP);
                showStaticIpFields();
                break;

            case 4:
                netMethodGroup.check(R.id.radio_wifi);
                hideCommonFields();
                break;

            // Any unknown stored code is shown as static IP.
            default:
                netMethodGroup.check(R.id.radio_STAICIP);
                showStaticIpFields();
                break;
        }


    }

    /**
     * Parses the test time and clamps it to 1..30, writing the clamped value back into the field
     * and showing a toast. For example "45" becomes 30 and "0" becomes 1. Empty input falls back
     * to RegionControl.RETRY_COUNT. Text that is not a number makes Integer.parseInt throw, and
     * applyNetConfig catches that.
     */
    public int readTestTime() {

        String timeString = testTimeEdit.getText().toString().trim();
        if (timeString.isEmpty()) {
            timeString = RegionControl.RETRY_COUNT + "";
        }
        int temp = Integer.parseInt(timeString);
        if (temp < 1) {
            temp = 1;
            testTimeEdit.setText(temp + "");
            Toast.makeText(context, R.string.key_test_time_more_than_1,
                    Toast.LENGTH_LONG).show();
        } else if (temp > 30) {
            temp = 30;
            testTimeEdit.setText(temp + "");
            Toast.makeText(context, R.string.key_test_time_less_than_30,
                    Toast.LENGTH_LONG).show();
        }

        return temp;
    }

    /**
     * Same clamping as readTestTime, with SpeedTestConfig.defaultThreadCount as the empty default.
     */
    public int readThreadNumber() {

        String timeString = threadNumberEdit.getText().toString().trim();
        if (timeString.isEmpty()) {
            timeString = SpeedTestConfig.defaultThreadCount + "";
        }
        int temp = Integer.parseInt(timeString);
        if (temp < 1) {
            temp = 1;
            threadNumberEdit.setText(temp + "");
            Toast.makeText(context, R.string.key_thread_number_more_than_1,
                    Toast.LENGTH_LONG).show();

        } else if (temp > 30) {
            temp = 30;
            threadNumberEdit.setText(temp + "");
            Toast.makeText(context, R.string.key_thread_number_less_than_30,
                    Toast.LENGTH_LONG).show();
        }

        return temp;
    }

    /**
     * Runs when the positive button is pressed; it reads the inputs, stores them, builds the
     * config, applies it and then reports through the callback.
     */
    public void applyNetConfig() {
        try {
            // Both numbers are read before the switch, so saveInputs stores the clamped
            // threadNumber.
            testTime = readTestTime();
            threadNumber = readThreadNumber();
            // Each branch sets connType before saveInputs, because saveInputs chooses which fields
            // to store from connType.
            switch (netMethodGroup.getCheckedRadioButtonId()) {
                case R.id.radio_DHCP:
                    connType = 1;
                    saveInputs();
                    this.netConfig = SpeedTestOpenApi.getParamToDHCP();
                    break;
                case R.id.radio_PPPOE:
                    connType = 2;
                    saveInputs();
                    this.netConfig = SpeedTestOpenApi.getParamToPPPoe(this.accountEdit.getText()
                                    .toString().trim(),
                            this.passwordEdit.getText().toString().trim());
                    break;
                case R.id.radio_STAICIP:
                    connType = 3;
                    saveInputs();
                    this.netConfig = SpeedTestOpenApi.getParamToStaticIP(this.staticIpEdit
                                    .getText().toString().trim(),
                            this.gatewayEdit.getText().toString().trim(),
                            this.maskEdit.getText().toString().trim(),
                            this.dnsEdit.getText().toString()
                                    .trim());
                    break;
                case R.id.radio_wifi:
                    connType = 4;
                    // Wi‑Fi uses an empty Netconfigurate built directly instead of one from a
                    // SpeedTestOpenApi factory.
                    this.netConfig = new SpeedTestOpenApi.Netconfigurate();
                    saveInputs();

                    break;

            }
        } catch (Exception ex) {
            this.netConfig=null;
            ex.printStackTrace();
            Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
            return;
        }


        JSONObject j = buildConfigJson();

        // Errors from applying the config are only printed, so the callback below still runs after
        // a failed apply.
        try {
            NetConfigApplier.applyNetConfig(this.netConfig, this.notify);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Only the Wi‑Fi choice resets the Ethernet card, and this happens after the config has
        // been applied.
        if (connType == 4) {
            NetCardManager.resetEthernet();
        }
        callback.onResult(j);


    }


    /**
     * Builds and shows the dialog and ties the positive button to applyNetConfig.
     */
    public void showDialog() {


        loadSettings();

        netMethodGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Keeps the visible fields in step with the checked method while the
                        // dialog is open; PPPoE and static IP reload their fields from Prefs each
                        // time they are chosen.
                        switch (group.getCheckedRadioButtonId()) {
                            case R.id.radio_DHCP:
                                hideCommonFields();
                                break;
                            case R.id.radio_PPPOE:
                                showPppoeFields();
                                break;
                            case R.id.radio_STAICIP:
                                showStaticIpFields();
                                break;
                            case R.id.radio_wifi:
                                hideCommonFields();
                                break;

                            default:
                                showStaticIpFields();
                                break;
                        }
                    }
                });

        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setInverseBackgroundForced(true);

        b.setView(v);

        b.setTitle(R.string.settings);

        // The empty handler only lets the button close the dialog, since AlertDialog buttons
        // dismiss it themselves.
        b.setNegativeButton(R.string.key_canncel_exit,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface d, int which) {

                    }
                });

        b.setPositiveButton(R.string.settings,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // applyNetConfig runs only when NetTool.checkClickInterval(which) returns
                        // true.
                        if (NetTool.checkClickInterval(which)){
                            applyNetConfig();
                        }
                    }
                });

        dialog = b.create();
        // Stops a stray touch outside from closing the dialog before the user chooses.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Shows only the account and password inputs and fills them from Prefs, with "test" as the
     * default for both. Text typed but not yet saved is replaced whenever PPPoE is chosen again.
     */
    public void showPppoeFields() {
        accountLabel.setVisibility(View.VISIBLE);
        passwordEdit.setVisibility(View.VISIBLE);
        accountEdit.setVisibility(View.VISIBLE);
        passwordLabel.setVisibility(View.VISIBLE);
        maskEdit.setVisibility(View.GONE);
        gatewayEdit.setVisibility(View.GONE);
        dnsEdit.setVisibility(View.GONE);
        gatewayLabel.setVisibility(View.GONE);
        dnsLabel.setVisibility(View.GONE);
        staticIpEdit.setVisibility(View.GONE);

        accountEdit.setText(Prefs.getPrefString(context,
                "Account", "test"));

        passwordEdit.setText(Prefs.getPrefString(context,
                "Password", "test"));

        accountLabel.setText(R.string.key_pppoe_accounts);
        passwordLabel.setText(R.string.key_pppoe_password);

    }

    /**
     * Stores the method-specific inputs for PPPoE (2) and static IP (3) only, then stores
     * whichType and threadnumber for every method; the test time is not written here.
     */
    public void saveInputs() {
        if (connType == 2) {
            Prefs.putPrefString(context, "Account", accountEdit.getText()
                    .toString().trim());
            Prefs.putPrefString(context, "Password",
                    passwordEdit.getText().toString().trim());

        } else if (connType == 3) {

            Prefs.putPrefString(context, "staticIP", staticIpEdit.getText()
                    .toString().trim());
            Prefs.putPrefString(context, "Gateway",
                    gatewayEdit.getText().toString().trim());
            Prefs.putPrefString(context, "Mask",
                    maskEdit.getText().toString().trim());
            Prefs.putPrefString(context, "DNS",
                    dnsEdit.getText().toString().trim());
        }
        Prefs.putPrefInt(context, "whichType", connType);
        Prefs.putPrefInt(context,
                "threadnumber", threadNumber);
    }

    /**
     * The static IP layout reuses accountLabel for the IP label and passwordLabel for the subnet
     * mask label, while the account and password inputs stay hidden.
     */
    public void showStaticIpFields() {
        accountLabel.setVisibility(View.VISIBLE);
        passwordLabel.setVisibility(View.VISIBLE);
        gatewayLabel.setVisibility(View.VISIBLE);
        dnsLabel.setVisibility(View.VISIBLE);

        passwordEdit.setVisibility(View.GONE);
        accountEdit.setVisibility(View.GONE);

        maskEdit.setVisibility(View.VISIBLE);
        gatewayEdit.setVisibility(View.VISIBLE);
        dnsEdit.setVisibility(View.VISIBLE);
        staticIpEdit.setVisibility(View.VISIBLE);

        accountLabel.setText("IP：");
        passwordLabel.setText(R.string.key_subMask);

        // Fills the four address fields from Prefs, using built-in defaults when nothing is
        // stored.
        staticIpEdit.setText(Prefs.getPrefString(context, "staticIP",
                "192.168.200.5"));
        gatewayEdit.setText(Prefs.getPrefString(context, "Gateway",
                "192.168.200.254"));
        maskEdit.setText(Prefs.getPrefString(context, "Mask",
                "255.255.255.0"));
        dnsEdit.setText(Prefs.getPrefString(context, "DNS",
                "114.114.114.114"));

        // Device type 358 always gets fixed IP and gateway values in place of the stored ones.
        // Device type 375 reads the same Prefs again, which gives the same values. Other types
        // keep what was loaded above.
        if (deviceType == 358) {
            staticIpEdit.setText("192.168.2.221");
            gatewayEdit.setText("192.168.2.1");
        } else if (deviceType == 375) {
            staticIpEdit.setText(Prefs.getPrefString(context, "staticIP",
                    "192.168.200.5"));
            gatewayEdit.setText(Prefs.getPrefString(context, "Gateway",
                    "192.168.200.254"));
            maskEdit.setText(Prefs.getPrefString(context, "Mask",
                    "255.255.255.0"));
            dnsEdit.setText(Prefs.getPrefString(context, "DNS",
                    "114.114.114.114"));
        } else {
            return;
        }
    }

}
