/*
 * Shows a modal settings dialog for the test duration together with the connection mode (DHCP,
 * PPPoE or static IP). On confirm it validates the duration, applies the chosen network
 * configuration through SpeedTestOpenApi and returns the duration to the caller as JSON. Creating
 * an instance inflates the layout, finds the views and shows the dialog at once. initFromSettings
 * seeds the duration and mode from preferences, and the radio listener switches layouts. The
 * positive button runs applyNetConfig, which clamps the duration, saves inputs by connectType,
 * applies the config and calls callback.onResult with buildParams' output.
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

/**
 * 设置弹出框
 *
 */
public class TimeSetDialog extends PopSetDialog {
    /**
     * Static, so dismiss() closes the dialog from the most recent showDialog call across all
     * TimeSetDialog instances.
     */
    public static AlertDialog dialog = null;
    public static String TAG = "PopSetDialogFactory";
    public View dialogView;
    public LayoutInflater inflater;
    public Context context;
    public ResultCallback callback;
    /**
     * Only 358 and 375 change behaviour, in initFromSettings and setStaticIpLayout; other values
     * use saved settings as they are.
     */
    public int deviceType = 0;
    public EditText accountInput;
    public EditText passwordInput;
    public RadioGroup netMethodGroup;
    public TextView accountLabel;
    public TextView passwordLabel;
    public RadioButton dhcpRadio;
    public RadioButton staticIpRadio;
    public RadioButton pppoeRadio;
    public EditText maskInput;      // 子网掩码
    public EditText gatewayInput;   // 网关
    public EditText dnsInput;       // DNS

    public EditText staticIpInput;  // 静态IP

    public TextView gatewayLabel;   // 网关标签
    public TextView dnsLabel;      // DNS标签
    public SpeedTestOpenApi.Netconfigurate netConfig = null;
    /**
     * Holds the duration as text and is read back by getValidTestTime. On a clamp, the corrected
     * number is written back into it.
     */
    public EditText testTimeInput;

    //  1 DHCP     2 PPPOE   3 静态IP
    public int connectType = 1;
    /**
     * Loaded from preferences in initFromSettings and replaced with the clamped input in
     * applyNetConfig; buildParams sends whatever it holds at that moment.
     */
    public int testTime;




    /**
     * Views must all be found before showDialog, since initFromSettings sets testTimeInput's text
     * and the layout methods change every label and input.
     */
    public TimeSetDialog(Context context, int deviceType, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        this.deviceType = deviceType;

        // 2. 获取LayoutInflater
        this.inflater = LayoutInflater.from(context);
        // 3. 生成对话框View
        dialogView = inflater.inflate(R.layout.dialog_set_time, null);
        // 4. 初始化View
        accountLabel = dialogView.findViewById(R.id.textView_account);       // 账号/IP标签
        passwordLabel = dialogView.findViewById(R.id.textView_password);     // 密码/子网掩码标签

        // 输入
        accountInput = dialogView.findViewById(R.id.editText_account);
        passwordInput = dialogView.findViewById(R.id.editText_password);
        testTimeInput = dialogView.findViewById(R.id.editText_testtime);
        maskInput = dialogView.findViewById(R.id.editText_mask);
        gatewayInput = dialogView.findViewById(R.id.editText_gateway);
        dnsInput = dialogView.findViewById(R.id.editText_DNS);

        // 标签
        gatewayLabel = dialogView.findViewById(R.id.textView_gateway);
        dnsLabel = dialogView.findViewById(R.id.textView_DNS);
        // 设置
        netMethodGroup = dialogView.findViewById(R.id.netmethod);

        staticIpInput = dialogView.findViewById(R.id.editText_static_ip);

        dhcpRadio = dialogView.findViewById(R.id.radio_DHCP);
        staticIpRadio = dialogView.findViewById(R.id.radio_STAICIP);
        pppoeRadio = dialogView.findViewById(R.id.radio_PPPOE);

        // 显示界面
        showDialog();
    }

    @Override
    public void dismiss() {
        // Null only if showDialog never reached builder.create(); because the field is static,
        // this may close a dialog opened by another instance.
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    /**
     * The JSON carries only testtime, so this dialog returns no thread count, method or account.
     * It is never reached when applyNetConfig returns early on an error.
     */
    public JSONObject buildParams() {
        // testTime测试时间
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("testtime", testTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    //    1,指只显示DHCP一个选项
    public void setDhcpLayout() {
        Logger.logDebug(TAG, "本次选取的是DHCP");
        accountLabel.setVisibility(android.view.View.GONE);
        passwordInput.setVisibility(android.view.View.GONE);
        accountInput.setVisibility(android.view.View.GONE);
        passwordLabel.setVisibility(android.view.View.GONE);
        maskInput.setVisibility(android.view.View.GONE);
        gatewayInput.setVisibility(android.view.View.GONE);
        dnsInput.setVisibility(android.view.View.GONE);

        gatewayLabel.setVisibility(android.view.View.GONE);
        dnsLabel.setVisibility(android.view.View.GONE);

        staticIpInput.setVisibility(android.view.View.GONE);
    }


    /**
     * Reads both the saved mode (whichType, default 1) and the saved duration (testtime, default
     * SpeedTestConfig.sampleCount). deviceType 358 then forces mode 1 and hides the PPPoE and
     * static radios, while 375 forces mode 2 and hides the DHCP and static radios. Any mode other
     * than 1 or 2 falls to the static branch. The layout is set directly because the change
     * listener is attached only after this returns.
     */
    public void initFromSettings() {

//        1 DHCP     2 PPPOE   3 静态IP
        connectType = Prefs.getPrefInt(context, "whichType", 1);
        // 获取测试时间
        testTime = Prefs.getPrefInt(context, "testtime", SpeedTestConfig.sampleCount);
        // An untouched field therefore confirms the starting value, still subject to the 1 to 30
        // clamp in getValidTestTime.
        testTimeInput.setText(testTime + "");
//        1 DHCP     2 PPPOE   3 静态IP
        switch (deviceType) {
            case 358:
                dhcpRadio.setVisibility(android.view.View.VISIBLE);
                pppoeRadio.setVisibility(android.view.View.GONE);
                staticIpRadio.setVisibility(android.view.View.GONE);
                connectType = 1;
                break;
            case 375:
                dhcpRadio.setVisibility(android.view.View.GONE);
                pppoeRadio.setVisibility(android.view.View.VISIBLE);
                staticIpRadio.setVisibility(android.view.View.GONE);
                connectType = 2;

                break;
        }

        if (connectType == 1) {
            netMethodGroup.check(R.id.radio_DHCP);
            setDhcpLayout();
        } else if (connectType == 2) {
            netMethodGroup.check(R.id.radio_PPPOE);
            setPppoeLayout();
        } else {
            netMethodGroup.check(R.id.radio_STAICIP);
            setStaticIpLayout();
        }
    }

    /**
     * Returns a value from 1 to 30. Empty input falls back to RegionControl.RETRY_COUNT and then
     * goes through the same checks. Out-of-range numbers are clamped, written back and announced
     * by a toast: "0" gives 1, "45" gives 30, and "12" is returned as is. Non-numeric text makes
     * Integer.parseInt throw NumberFormatException, which reaches the catch in applyNetConfig.
     */
    public int getValidTestTime() {
        String testTimeStr = testTimeInput.getText().toString().trim();
        if (testTimeStr.isEmpty()) {
            testTimeStr = RegionControl.RETRY_COUNT + "";
        }
        int tempNum = Integer.parseInt(testTimeStr);
        if (tempNum < 1) {
            testTimeInput.setText("1");
            Toast.makeText(context, R.string.key_test_time_more_than_1, Toast.LENGTH_LONG).show();
            return 1;
        }
        if (tempNum > 30) {
            testTimeInput.setText("30");
            Toast.makeText(context, R.string.key_test_time_less_than_30, Toast.LENGTH_LONG).show();
            return 30;
        }

        return tempNum;

    }

    /**
     * The checked radio sets connectType before saveInputs, which relies on it to choose which
     * preference keys to write. Any exception here, including a bad duration, resets netConfig to
     * null, shows a toast and skips the callback. An error inside setNetWork is only printed, and
     * the callback still runs.
     */
    public void applyNetConfig() {
        try {
//        测试时间，获取
            testTime = getValidTestTime();

            // With no radio checked the id is -1, no case runs, and netConfig keeps its earlier
            // value, null at first.
            switch (netMethodGroup.getCheckedRadioButtonId()) {
                case R.id.radio_DHCP:
                    connectType = 1;
                    saveInputs();
                    netConfig = SpeedTestOpenApi.getParamToDHCP();
                    break;

                case R.id.radio_PPPOE:
                    connectType = 2;
                    saveInputs();
                    netConfig = SpeedTestOpenApi.getParamToPPPoe(accountInput.getText().toString().trim(), passwordInput
                            .getText().toString().trim());
                    break;

                case R.id.radio_STAICIP:
                    connectType = 3;
                    saveInputs();
                    // Arguments go in the order IP, gateway, mask, DNS, each trimmed as in
                    // saveInputs.
                    netConfig = SpeedTestOpenApi
                            .getParamToStaticIP(staticIpInput.getText().toString().trim(), gatewayInput.getText()
                                            .toString().trim(),
                                    maskInput.getText().toString().trim(), dnsInput.getText()
                                            .toString().trim());
                    break;
            }
        } catch (Exception e) {
            netConfig = null;
            e.printStackTrace();
            Logger.logInfo(TAG, "参数异常赋值");
            Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
            return;
        }

        try {
            SpeedTestOpenApi.setNetWork(netConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject jsonObject = buildParams();
        callback.onResult(jsonObject);
    }


    /**
     * The listener is registered after initFromSettings, so the initial check() there triggers no
     * extra layout call. The negative button only logs, and AlertDialog dismisses itself after
     * either button's handler.
     */
    public void showDialog() {
        // 初始化设置对话框控件
        initFromSettings();


        // 注册单选按钮点击事件
        netMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Each user change calls the matching layout method. The PPPoE and static layouts
            // reload saved preferences into their inputs, discarding unsaved edits.
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                //获取变更后的选中项的ID
                int radioButtonId = radioGroup.getCheckedRadioButtonId();
                if (radioButtonId == R.id.radio_DHCP) {
                    setDhcpLayout();
                } else if (radioButtonId == R.id.radio_PPPOE) {
                    setPppoeLayout();
                } else {
                    setStaticIpLayout();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setInverseBackgroundForced(true);
        builder.setView(dialogView);
        builder.setTitle(R.string.settings);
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
                // A false result from NetTool.checkClickInterval ends the click here, so no
                // validation, saving or network change happens.
                if (!NetTool.checkClickInterval(which)) {
                    return;
                }
                applyNetConfig();
            }
        });
        dialog = builder.create();
        // 禁止触摸对话框外部取消对话框
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    //  2,只显示PPPPoE一个选项
    public void setPppoeLayout() {
        Logger.logDebug(TAG, "本次选取的是PPPoE");
        accountLabel.setVisibility(android.view.View.VISIBLE);
        passwordInput.setVisibility(android.view.View.VISIBLE);

        accountInput.setVisibility(android.view.View.VISIBLE);
        passwordLabel.setVisibility(android.view.View.VISIBLE);

        maskInput.setVisibility(android.view.View.GONE);
        gatewayInput.setVisibility(android.view.View.GONE);
        dnsInput.setVisibility(android.view.View.GONE);

        gatewayLabel.setVisibility(android.view.View.GONE);
        dnsLabel.setVisibility(android.view.View.GONE);
        staticIpInput.setVisibility(android.view.View.GONE);

//        取出在history保存的
        String account = Prefs.getPrefString(context, "Account", "test");
        String pw = Prefs.getPrefString(context, "Password", "test");

        accountInput.setText(account);
        passwordInput.setText(pw);
        accountLabel.setText(R.string.key_pppoe_accounts);
        passwordLabel.setText(R.string.key_pppoe_password);
    }

    /**
     * connectType 2 stores Account and Password, 3 stores staticIP, Gateway, Mask and DNS, and 1
     * stores nothing beyond whichType. whichType is written every time, so the next dialog opens
     * in this mode unless deviceType forces another.
     */
    public void saveInputs() {
        if (connectType == 2) {
            // PPPOE
            Prefs.putPrefString(context, "Account", accountInput.getText().toString().trim());
            Prefs.putPrefString(context, "Password", passwordInput.getText().toString().trim());

        } else if (connectType == 3) {
            // 静态
            Prefs.putPrefString(context, "staticIP", staticIpInput.getText().toString().trim());

            Prefs.putPrefString(context, "Gateway", gatewayInput.getText().toString().trim());
            Prefs.putPrefString(context, "Mask", maskInput.getText().toString().trim());
            Prefs.putPrefString(context, "DNS", dnsInput.getText().toString().trim());
        }
        // 保存连网方式
        Prefs.putPrefInt(context, "whichType", connectType);
    }

    /**
     * The account and password labels become the IP and subnet-mask captions. Their own inputs are
     * hidden, and the dedicated IP, mask, gateway and DNS inputs are shown.
     */
    public void setStaticIpLayout() {

        Logger.logDebug(TAG, "本次选取的是静态IP");
        accountLabel.setVisibility(android.view.View.VISIBLE);
        passwordLabel.setVisibility(android.view.View.VISIBLE);
        gatewayLabel.setVisibility(android.view.View.VISIBLE);
        dnsLabel.setVisibility(android.view.View.VISIBLE);

        passwordInput.setVisibility(android.view.View.GONE);
        accountInput.setVisibility(android.view.View.GONE);

        maskInput.setVisibility(android.view.View.VISIBLE);

        gatewayInput.setVisibility(android.view.View.VISIBLE);
        dnsInput.setVisibility(android.view.View.VISIBLE);

        staticIpInput.setVisibility(android.view.View.VISIBLE);

        accountLabel.setText("IP：");
        passwordLabel.setText(R.string.key_subMask);

//存在配置文件的地址
        String staticIP = Prefs.getPrefString(context, "staticIP", "192.168.200.5");
        String gateway = Prefs.getPrefString(context, "Gateway", "192.168.200.254");
        String mask = Prefs.getPrefString(context, "Mask", "255.255.255.0");
        String dns = Prefs.getPrefString(context, "DNS", "114.114.114.114");


        staticIpInput.setText(staticIP);
        gatewayInput.setText(gateway);
        maskInput.setText(mask);
        dnsInput.setText(dns);

//按设备类型覆盖静态IP的默认地址
        switch (deviceType) {
            case 358:
                staticIpInput.setText("192.168.2.221");
                gatewayInput.setText("192.168.2.1");
                break;
            case 375:

                staticIpInput.setText(staticIP);
                gatewayInput.setText(gateway);
                maskInput.setText(mask);
                dnsInput.setText(dns);
                break;
        }
    }
}
