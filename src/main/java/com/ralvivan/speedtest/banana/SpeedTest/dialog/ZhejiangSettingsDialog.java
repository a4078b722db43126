/*
 * Shows a modal settings dialog for choosing DHCP, PPPoE or static IP and editing a free-text test
 * parameter. It follows the same pattern as the other settings dialog: the constructor binds
 * widgets and calls showDialog, which restores the saved method and parameter from Prefs and then
 * shows the dialog. The positive button leads to submit, which saves the entered values, builds a
 * Netconfigurate for the checked method and passes it straight to SpeedTestOpenApi.setNetWork. It
 * then returns the test parameter as "zjparam" in a JSON through the callback. There are no
 * numeric fields to validate, and the AlertDialog is kept in a static field shared by all
 * instances.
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
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import app.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhejiangSettingsDialog extends PopSetDialog {
    /**
     * Static and overwritten by each showDialog call; dismiss closes the most recently shown
     * instance.
     */
    public static AlertDialog dialog;

    public android.content.Context context;
    public EditText accountInput, testParamInput, passwordInput, maskInput, gatewayInput, staticIpInput, dnsInput;
    public TextView accountLabel, passwordLabel, dnsLabel, gatewayLabel;
    public RadioGroup netMethodGroup;
    public RadioButton dhcpRadio, staticIpRadio, pppoeRadio;


    public ResultCallback callback;
    public LayoutInflater inflater;
    public View view;
    public int deviceType = 0;
    /**
     * Method code stored under "whichType": 1 is DHCP, 2 is PPPoE and 3 is static IP; this dialog
     * has no Wi-Fi option.
     */
    public int connectType = 1;
    public SpeedTestOpenApi.Netconfigurate netConfig = null;
    public static String logTag = "PopSetDialogFactory";

    /**
     * Reads the parameter directly from the input field rather than from Prefs, so the JSON holds
     * exactly what the user entered, trimmed. A JSONException is only logged, leaving an empty
     * object.
     */
    public JSONObject buildJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("zjparam", testParamInput.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public ZhejiangSettingsDialog(Context context, int deviceType, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        this.deviceType = deviceType;
        inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.dialog_set_zhejiang, null);

        //ip能使用的控件
        accountLabel = (TextView) view.findViewById(R.id.textView_account);
        //通用组件
        passwordLabel = (TextView) view.findViewById(R.id.textView_password);
        accountInput = (EditText) view.findViewById(R.id.editText_account);
        passwordInput = (EditText) view.findViewById(R.id.editText_password);
        testParamInput = (EditText) view.findViewById(R.id.edit_testParam);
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
        // The constructor shows the dialog immediately, so every widget must be bound before this
        // call.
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
        // The saved state is restored before the listener is attached, so the check() calls in
        // restoreSelection do not trigger it.
        restoreSelection();
        netMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Only DHCP and PPPoE are matched explicitly; any other checked id, including
                // radio_STAICIP, shows the static IP layout.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.radio_DHCP:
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
                // submit runs only when NetTool.checkClickInterval accepts this button index.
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
     * Account and password are reloaded from Prefs, with "test" as the default, each time PPPoE is
     * selected, replacing unsaved edits.
     */
    public void showPppoeFields() {
        Logger.logDebug(logTag, "本次选取的是PPPoE");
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
    }

    /**
     * The account row is reused for static IP: its label becomes "IP：" while the account input is
     * hidden and the IP input is shown. The password label is reused as the subnet mask label.
     */
    public void showStaticIpFields() {
        Logger.logDebug(logTag, "本次选取的是静态IP");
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

        // Device type 358 replaces the IP and gateway with fixed values. For 375 the Prefs reads
        // above are repeated, so the result matches the default path.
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
     * With DHCP, every network field is hidden, leaving only the method group and the test
     * parameter visible.
     */
    public void showDhcpFields() {
        Logger.logDebug(logTag, "本次选取的是DHCP");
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


    }

    /**
     * Device type 358 makes the PPPoE radio INVISIBLE, so it still takes space, and forces DHCP.
     * Device type 375 shows only PPPoE and forces it. Any saved code other than 1 or 2 selects
     * static IP.
     */
    public void restoreSelection() {
        connectType = Prefs.getPrefInt(context, "whichType", 1);
        if (deviceType == 358) {
            pppoeRadio.setVisibility(View.INVISIBLE);
            connectType = 1;
        } else if (deviceType == 375) {
            pppoeRadio.setVisibility(View.VISIBLE);
            dhcpRadio.setVisibility(View.GONE);
            staticIpRadio.setVisibility(View.GONE);
            connectType = 2;
        }

        if (connectType == 1)//dhcp
        {
            netMethodGroup.check(R.id.radio_DHCP);
            showDhcpFields();
        } else if (connectType == 2)//pppoe
        {
            netMethodGroup.check(R.id.radio_PPPOE);
            showPppoeFields();
        } else//静态IP
        {
            netMethodGroup.check(R.id.radio_STAICIP);
            showStaticIpFields();
        }
        // The saved parameter is used if present; otherwise a fixed built-in default string fills
        // the field. Whatever is in the field is saved back on each submit.
        String testParam = Prefs.getPrefString(context, "testParam", "./SpeedTest 00.00.03ffMWTCer116SdG3QLbttX9ApNhOUjUAYL9itsbt0A3fKE4syw28R5ncalniRbhS3jTcyHHsrf6izRfXlu8Zz7TkY7Jr8V9qY3UJo/57Vw1bxjEkWOmlN/ujKY92RmOVp1vAzsTrbhGmz6JYb3iob0VypVSsX2W2jmgSGEAVJ62UZKFu/d4igT5SFlDVP6SLGaCwdi8YvK5b3SbI0WdGHDGLP1A/tRdK2PBS5se1I7cAPOpzhcvlUrHDVH3shXLVs0EmvH5phEnPMpQS0OwcR9xHWmCLbvm0Baqg3iC5pbmQ=");
        testParamInput.setText("" + testParam);
    }

    /**
     * Unlike the other dialog, the account is saved only in PPPoE mode, since the static IP layout
     * hides the account input. The method code and the test parameter are saved every time.
     */
    public void saveSettings() {
        if (connectType == 2)//pppoe
        {
            Prefs.putPrefString(context, "Account", accountInput.getText().toString().trim());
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

        Prefs.putPrefInt(context, "whichType", connectType);
        Prefs.putPrefString(context, "testParam", testParamInput.getText().toString().trim());
    }

    /**
     * With no numeric parsing, the catch below only sees exceptions from saveSettings or the
     * Netconfigurate builders. On such an exception a toast is shown, and neither the network call
     * nor the callback runs.
     */
    public void submit() {
        try {
            // If no radio is checked, nothing is saved and netConfig keeps its previous value,
            // possibly null, for setNetWork.
            switch (netMethodGroup.getCheckedRadioButtonId()) {
                case R.id.radio_DHCP:
                    connectType = 1;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToDHCP();
                    break;
                case R.id.radio_PPPOE:
                    connectType = 2;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToPPPoe(
                            accountInput.getText().toString().trim(),
                            passwordInput.getText().toString().trim());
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
            }
        } catch (Exception e) {
            netConfig = null;
            e.printStackTrace();
            Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // The configuration goes straight to SpeedTestOpenApi without a notify handler.
            // Failures are only logged, and the callback still fires.
            SpeedTestOpenApi.setNetWork(netConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Built after saving, from the current field contents, so the caller receives the same
        // parameter text that was just stored.
        JSONObject json = buildJson();
        callback.onResult(json);
    }
}
