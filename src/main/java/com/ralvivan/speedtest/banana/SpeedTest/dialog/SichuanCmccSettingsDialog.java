/*
 * Builds and shows a speed-test settings dialog in which the user picks DHCP, PPPoE or static IP,
 * enters addressing or PPPoE credentials, an installation account, a broadband account or phone
 * number, and a region. The constructor binds every widget and then calls showDialog, which
 * restores saved preferences through loadSettings before creating the AlertDialog. On the positive
 * button, applyNetConfig reads and clamps the thread count, persists the form through
 * saveSettings, and builds a network configuration with SpeedTestOpenApi. It then applies that
 * configuration and passes the JSON from buildParams to the callback. The fields connectionType,
 * accountType, threadNumber and testTime carry state between these steps, and the same preference
 * keys are shared by the load, save and field-filling methods.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.speedtest.util.SpeedTestConfig;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.json.JSONException;
import org.json.JSONObject;

public class SichuanCmccSettingsDialog extends PopSetDialog {
    /**
     * Static, so it holds the dialog most recently created by showDialog on any instance; dismiss
     * closes that one, not necessarily this instance's own.
     */
    public static AlertDialog sharedDialog;
    public static String TAG = "PopSetDialogFactory";
    public Context context;
    public PopSetDialog.ResultCallback listener;
    public View dialogView;
    public TextView typeLabel;
    public TextView workNoLabel;
    public TextView accountLabel;
    public TextView passwordLabel;
    public EditText accountInput;
    public EditText passwordInput;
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
    public TextView threadNumLabel;
    public EditText threadNumInput;

    public String unit = "";
    public int threadNumber = SpeedTestConfig.defaultThreadCount;
    public int testTime = SpeedTestConfig.sampleCount;

    public int connectionType = 1; // 1 DHCP, 2 PPPOE, 3 STATIC IP
    /**
     * Only the values 358, 375 and 16 change behaviour, in loadSettings and showStaticIpFields;
     * any other value keeps the saved connection type and shows all three radio buttons.
     */
    public int deviceType = 0;
    public SpeedTestOpenApi.Netconfigurate netConfig = null;
    public EditText installationAccountInput;
    public EditText broadbandAccountInput;

    public LayoutInflater inflater;

    public Spinner regionSpinner;
    public TextView broadbandLabel;
    int regionIndex = 0; // 户账号所在地区选择号
    int accountType = 0; //编辑框为 0 宽带 1 手机号码 默认为宽带

    /**
     * Every findViewById must run before showDialog, because loadSettings and the field-filling
     * methods write straight into these widgets; constructing the object therefore shows the
     * dialog at once.
     */
    public SichuanCmccSettingsDialog(Context context, int deviceType, ResultCallback listene) {
        this.context = context;
        this.listener = listene;
        this.deviceType = deviceType;
        inflater = LayoutInflater.from(context);
        dialogView = inflater.inflate(R.layout.dialog_sichuan_cmcc_set, null);
        typeLabel = (TextView) dialogView.findViewById(R.id.textViewtype);
        workNoLabel = (TextView) dialogView.findViewById(R.id.textViewSetWorkNo);
        accountLabel = (TextView) dialogView.findViewById(R.id.textView_account);
        passwordLabel = (TextView) dialogView.findViewById(R.id.textView_password);
        accountInput = (EditText) dialogView.findViewById(R.id.editText_account);

        passwordInput = (EditText) dialogView.findViewById(R.id.editText_password);
        maskInput = (EditText) dialogView.findViewById(R.id.editText_mask);
        gatewayInput = (EditText) dialogView.findViewById(R.id.editText_gateway);

        dnsInput = (EditText) dialogView.findViewById(R.id.editText_DNS);
        gatewayLabel = (TextView) dialogView.findViewById(R.id.textView_gateway);
        dnsLabel = (TextView) dialogView.findViewById(R.id.textView_DNS);

        netMethodGroup = (RadioGroup) dialogView.findViewById(R.id.netmethod);
        staticIpInput = (EditText) dialogView.findViewById(R.id.editText_static_ip);
        dhcpRadio = (RadioButton) dialogView.findViewById(R.id.radio_DHCP);
        staticIpRadio = (RadioButton) dialogView.findViewById(R.id.radio_STAICIP);
        pppoeRadio = (RadioButton) dialogView.findViewById(R.id.radio_PPPOE);
        threadNumLabel = (TextView) dialogView.findViewById(R.id.textview_openThreadNum);
        threadNumInput = (EditText) dialogView.findViewById(R.id.editText_threadnumber);

        regionSpinner = (Spinner) dialogView.findViewById(R.id.spinner_RegionSelect);
        installationAccountInput = (EditText) dialogView.findViewById(R.id.editText_InstallationAccount);
        broadbandAccountInput = (EditText) dialogView.findViewById(R.id.editText_BroadbandAccount);
        broadbandLabel = (TextView) dialogView.findViewById(R.id.textView_BroadbandAccount);

        // One input field holds either a broadband account or a phone number, so each tap flips
        // accountType, relabels the field and clears it. The type is saved immediately under
        // "bandAccountType", but the text itself is saved only when the positive button runs
        // saveSettings.
        broadbandLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (accountType == 0) {
                    accountType = 1;
                    broadbandLabel.setText("手机号>>>：");
                } else {
                    accountType = 0;
                    broadbandLabel.setText("宽带帐号>>>：");
                }
                Prefs.putPrefInt(SichuanCmccSettingsDialog.this.context, "bandAccountType", accountType);
                broadbandAccountInput.setText("");
            }
        });

        showDialog();
    }

    @Override
    public void dismiss() {
        // Guards against dismiss being called before any instance has created a dialog.
        if (sharedDialog != null) {
            sharedDialog.dismiss();
        }
    }

    /**
     * 根据当前输入和已保存的线程数生成测速参数
     *
     * @return JSONObject
     */
    public JSONObject buildParams() {

        // The thread count comes from preferences, not from the input field. In the applyNetConfig
        // path, saveSettings has just stored the clamped value from readThreadNumber, so the two
        // agree there.
        threadNumber = Prefs.getPrefInt(context, "threadnumber", SpeedTestConfig.defaultThreadCount);

        JSONObject params = new JSONObject();
        try {
            params.put("unit", unit);
            params.put("threadnumber", threadNumber);
            params.put("testtime", testTime);
            params.put("installationAccount", installationAccountInput.getText().toString().trim());

            //动态选择使用宽带还是手机号码
            String accountStr = broadbandAccountInput.getText().toString().trim();
            // Both keys are always present. The entered text goes to the key that matches
            // accountType and the other key gets an empty string; for example, accountType 1 with
            // "138..." yields broadbandAccount "" and telephoneAccount "138...".
            if (accountType == 0) {
                // 0 宽带
                params.put("broadbandAccount", accountStr);
                params.put("telephoneAccount", "");
            } else {
                //1 手机
                params.put("broadbandAccount", "");
                params.put("telephoneAccount", accountStr);
            }

            //地区选择,用户实际选择的值
            String[] strings = context.getResources().getStringArray(R.array.spinner_sichuancmcc_region_value_arrays);
            // The spinner's selected item id is the index into the region value array.
            // saveSettings stores the same id as "regionSelectNo", and loadSettings hands it back
            // to setSelection.
            params.put("regionSelect", strings[(int) regionSpinner.getSelectedItemId()]);
            params.toString();
        } catch (JSONException e) {
            // On a JSONException the partly filled object is still returned to the caller.
            e.printStackTrace();
        }
        return params;
    }

    /**
     * DHCP needs no user input, so every address, credential and label field is hidden; the radio
     * group itself stays visible.
     */
    public void hideDhcpFields() {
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
     * Steps run in a fixed order: saved values are read first, then the device type may override
     * connectionType, then the matching radio is checked and its fields are shown. The change
     * listener is not attached yet when showDialog calls this, so the switch below sets field
     * visibility itself.
     */
    public void loadSettings() {
        unit = Prefs.getPrefString(context, "whichUnit", "Mbps");
        threadNumber = Prefs.getPrefInt(context, "threadnumber", SpeedTestConfig.defaultThreadCount);
        threadNumInput.setText(String.valueOf(threadNumber));
        testTime = Prefs.getPrefInt(context, "testtime", SpeedTestConfig.sampleCount);
        connectionType = Prefs.getPrefInt(context, "whichType", 1);

        // For example, a saved "whichType" of 3 with deviceType 358 still ends up as DHCP, because
        // connectionType is forced to 1 here.
        if (deviceType == 358) {
            dhcpRadio.setVisibility(View.VISIBLE);
            pppoeRadio.setVisibility(View.GONE);// 只支持DHCP
            staticIpRadio.setVisibility(View.GONE);
            connectionType = 1;
        } else if (deviceType == 375) {
            dhcpRadio.setVisibility(View.GONE);
            pppoeRadio.setVisibility(View.VISIBLE);// 只支持PPPOE
            staticIpRadio.setVisibility(View.GONE);
            connectionType = 2;
        } else if (deviceType == 16) {
            dhcpRadio.setVisibility(View.GONE);
            pppoeRadio.setVisibility(View.GONE);
            staticIpRadio.setVisibility(View.GONE);
            typeLabel.setText("网络设置");
            workNoLabel.setText("工单流水号(不可为空)");
            connectionType = 3;
        }

        switch (connectionType) {
            case 1:
                netMethodGroup.check(R.id.radio_DHCP);
                hideDhcpFields();
                break;
            case 2:
                netMethodGroup.check(R.id.radio_PPPOE);
                showPppoeFields();
                break;
            // Covers 3 as well as any unexpected saved value, which falls back to static IP.
            default:
                netMethodGroup.check(R.id.radio_STAICIP);
                showStaticIpFields();
                break;
        }

        String installationAccount = Prefs.getPrefString(context, "installationAccount", "");
        String broadbandAccount = Prefs.getPrefString(context, "broadbandAccount", "");

        regionIndex = Prefs.getPrefInt(context, "regionSelectNo", 0);
        // The label set below must match the restored accountType; otherwise the first tap on the
        // label would flip the type to the wrong value.
        accountType = Prefs.getPrefInt(context, "bandAccountType", 0);

        installationAccountInput.setText(installationAccount);
        broadbandAccountInput.setText(broadbandAccount);

        if (accountType == 0) {
            broadbandLabel.setText("宽带帐号>>>：");
        } else {
            broadbandLabel.setText("手机号>>>：");
        }
        regionSpinner.setSelection(regionIndex, true);
    }

    /**
     * Integer.parseInt throws on non-numeric text such as "abc". applyNetConfig catches that,
     * shows its error toast and stops before saving. An input of "0" or a negative number is
     * raised to 1.
     */
    public int readThreadNumber() {
        String str = threadNumInput.getText().toString().trim();
        int threadN;
        if ("".equals(str)) {
            str = "" + SpeedTestConfig.defaultThreadCount;
        }
        threadN = Integer.parseInt(str);
        // Clamps to 1..30 and writes the clamped value back to the field. For example, "45"
        // becomes 30 with a toast, and empty input falls back to defaultThreadCount.
        if (threadN < 1) {
            threadN = 1;
            threadNumInput.setText("1");
            Toast.makeText(context, R.string.key_thread_number_more_than_1, Toast.LENGTH_LONG).show();
        } else if (threadN > 30) {
            threadN = 30;
            threadNumInput.setText("30");
            Toast.makeText(context, R.string.key_thread_number_less_than_30, Toast.LENGTH_LONG).show();
        }
        return threadN;
    }

    /**
     * testTime is set to 20 before saving, so saveSettings persists 20 and the next loadSettings
     * restores it. Each branch sets connectionType before calling saveSettings, because
     * saveSettings decides from that value which type-specific fields to store.
     */
    public void applyNetConfig() {
        testTime = 20;
        try {
            threadNumber = readThreadNumber();
            // If no radio button is checked, no case matches: nothing is saved and netConfig keeps
            // its previous value.
            switch (netMethodGroup.getCheckedRadioButtonId()) {

                case R.id.radio_DHCP:
                    connectionType = 1;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToDHCP();
                    break;
                case R.id.radio_PPPOE:
                    connectionType = 2;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToPPPoe(accountInput.getText().toString().trim(),
                            passwordInput.getText().toString().trim());
                    break;
                case R.id.radio_STAICIP:
                    connectionType = 3;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToStaticIP(staticIpInput.getText().toString().trim(),
                            gatewayInput.getText().toString().trim(), maskInput.getText().toString().trim(),
                            dnsInput.getText().toString().trim());
                    break;
            }
        } catch (Exception e) {
            // A failure while reading input or building the config clears netConfig and returns
            // before the callback, so the listener receives nothing.
            netConfig = null;
            e.printStackTrace();
            Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
            return;
        }
        // A failure while applying the network configuration is only logged. The parameters are
        // still built and delivered to the listener.
        try {
            SpeedTestOpenApi.setNetWork(netConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject params = buildParams();
        listener.onResult(params);
    }

    public void showDialog() {
        loadSettings();
        // This overrides the "whichUnit" value that loadSettings just read, so buildParams always
        // sends "Mbps".
        unit = "Mbps";

        // Attached after loadSettings has made the initial check, so only later user changes go
        // through this listener. Each change refills the fields from preferences through the show
        // methods.
        netMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radio_DHCP: {
                        hideDhcpFields();
                        break;
                    }
                    case R.id.radio_PPPOE: {
                        showPppoeFields();
                        break;
                    }
                    default: {
                        showStaticIpFields();
                        break;
                    }
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setInverseBackgroundForced(true);
        builder.setView(dialogView);

        builder
                .setTitle(R.string.settings)
                .setNegativeButton(R.string.key_canncel_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // applyNetConfig runs only when NetTool.checkClickInterval returns true
                        // for this button id.
                        if (NetTool.checkClickInterval(which))
                            applyNetConfig();
                    }
                });

        sharedDialog = builder.create();
        sharedDialog.setCanceledOnTouchOutside(false); // 禁止点空白处退出
        sharedDialog.show();
    }

    /**
     * Shows the PPPoE credential fields and hides the static IP fields, then fills the credentials
     * from the "Account" and "Password" keys, which default to "test".
     */
    public void showPppoeFields() {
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
        // The fields are refilled from preferences on every switch to PPPoE, so edits not yet
        // saved are replaced by the stored values.
        accountInput.setText(Prefs.getPrefString(context, "Account", "test"));
        passwordInput.setText(Prefs.getPrefString(context, "Password", "test"));
        accountLabel.setText(R.string.key_pppoe_accounts);
        passwordLabel.setText(R.string.key_pppoe_password);
    }

    /**
     * The thread count, test time, accounts and region are always stored. PPPoE credentials are
     * stored only for type 2 and static addressing only for type 3, so switching types keeps the
     * other type's saved values.
     */
    public void saveSettings() {
        Prefs.putPrefInt(context, "threadnumber", threadNumber);
        Prefs.putPrefInt(context, "testtime", testTime);
        Prefs.putPrefString(context, "installationAccount", installationAccountInput.getText().toString().trim());
        Prefs.putPrefString(context, "broadbandAccount", broadbandAccountInput.getText().toString().trim());
        Prefs.putPrefInt(context, "regionSelectNo", (int) regionSpinner.getSelectedItemId());
        if (connectionType == 2) {
            Prefs.putPrefString(context, "Account", accountInput.getText().toString().trim());
            Prefs.putPrefString(context, "Password", passwordInput.getText().toString().trim());
        } else if (connectionType == 3) {
            Prefs.putPrefString(context, "staticIP", staticIpInput.getText().toString().trim());
            Prefs.putPrefString(context, "Gateway", gatewayInput.getText().toString().trim());
            Prefs.putPrefString(context, "Mask", maskInput.getText().toString().trim());
            Prefs.putPrefString(context, "DNS", dnsInput.getText().toString().trim());
        }

        // The type is written last, after the type-specific fields have been chosen from it.
        Prefs.putPrefInt(context, "whichType", connectionType);
    }

    /**
     * Static IP mode reuses the account and password labels as the IP and subnet mask captions,
     * while hiding the two credential inputs.
     */
    public void showStaticIpFields() {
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

        accountLabel.setText("IP:");
        passwordLabel.setText(R.string.key_subMask);
        staticIpInput.setText(Prefs.getPrefString(context, "staticIP", "192.168.200.5"));
        gatewayInput.setText(Prefs.getPrefString(context, "Gateway", "192.168.200.254"));
        maskInput.setText(Prefs.getPrefString(context, "Mask", "255.255.255.0"));
        dnsInput.setText(Prefs.getPrefString(context, "DNS", "114.114.114.114"));

        // For this device type the IP and gateway are replaced with fixed values, ignoring what
        // was saved; the mask and DNS keep their saved values.
        if (deviceType == 358) {
            staticIpInput.setText("192.168.2.221");
            gatewayInput.setText("192.168.2.1");

        } else if (deviceType == 375 || deviceType == 16) {
            staticIpInput.setText(Prefs.getPrefString(context, "staticIP", "192.168.200.5"));
            gatewayInput.setText(Prefs.getPrefString(context, "Gateway", "192.168.200.254"));
            maskInput.setText(Prefs.getPrefString(context, "Mask", "255.255.255.0"));
            dnsInput.setText(Prefs.getPrefString(context, "DNS", "114.114.114.114"));
        }
    }
}
