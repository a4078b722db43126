/*
 * Shows a modal settings dialog for choosing how the device connects (DHCP, PPPoE or static IP),
 * then applies that choice through SpeedTestOpenApi and returns test parameters to the caller.
 * Creating an instance inflates the layout, looks up every view and calls showDialog, so
 * constructing it is what displays it. initFromSettings picks the starting mode and layout, and
 * the radio listener swaps layouts as the user changes mode. The positive button runs
 * applyNetConfig, which saves inputs according to netMethod, builds and applies the config, then
 * passes buildParams' JSON to callback.onResult.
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
public class NetSetDialog extends PopSetDialog {
    public static String TAG = "PopSetDialogFactory";
    /**
     * Static, so it holds the dialog from the latest showDialog call of any NetSetDialog instance,
     * and dismiss() acts on that one.
     */
    public static AlertDialog dialog = null;
    /**
     * Compared against 358 and 375 in initFromSettings and setStaticIpLayout; any other value
     * keeps the radio buttons as the layout defines them and uses the saved settings unchanged.
     */
    public int deviceType = 0;
    public SpeedTestOpenApi.Netconfigurate netConfig = null;

    //  1 DHCP     2 PPPOE   3 静态IP
    public int netMethod = 1;
    /**
     * Filled by onStatus and copied into the JSON from buildParams; it stays empty if onStatus is
     * never called before confirm.
     */
    String userAccount = "";
    public Context context;
    public ResultCallback callback;
    public LayoutInflater inflater;
    public View dialogView;
    public TextView accountLabel;
    public TextView passwordLabel;
    public EditText accountInput;
    public EditText passwordInput;
    public EditText maskInput;      // 子网掩码
    public EditText gatewayInput;   // 网关
    public EditText dnsInput;       // DNS

    public TextView gatewayLabel;   // 网关标签
    public TextView dnsLabel;      // DNS标签
    public RadioGroup netMethodGroup;

    public EditText staticIpInput;  // 静态IP

    public RadioButton dhcpRadio;
    public RadioButton staticIpRadio;
    public RadioButton pppoeRadio;


    /**
     * Every view lookup must finish before showDialog runs, because initFromSettings and the
     * layout methods touch each field assigned here. The view is inflated without a parent and
     * becomes the AlertDialog's content.
     */
    public NetSetDialog(Context context, int deviceType, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        this.deviceType = deviceType;

        // 2. 获取LayoutInflater
        this.inflater = LayoutInflater.from(context);
        // 3. 生成对话框View
        dialogView = inflater.inflate(R.layout.dialog_netset, null);
        // 4. 初始化View
        accountLabel = dialogView.findViewById(R.id.textView_account);       // 账号/IP标签
        passwordLabel = dialogView.findViewById(R.id.textView_password);     // 密码/子网掩码标签

        // 输入
        accountInput = dialogView.findViewById(R.id.editText_account);
        passwordInput = dialogView.findViewById(R.id.editText_password);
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
        // this can close a dialog opened by another instance.
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    @Override
    public void onStatus(String status) {

        // Stored rather than forwarded: the value reaches the caller only when buildParams runs
        // after a confirmed click.
        userAccount = status;
        Logger.logObject(TAG, "得到参数---------->" + status);
    }

    /**
     * The thread count comes from preferences, defaulting to SpeedTestConfig.defaultThreadCount. The test
     * time is always 15 and the method always 3, regardless of any input in this dialog.
     */
    public JSONObject buildParams() {
        // 获取线程数
        int threadNum = Prefs.getPrefInt(context, "threadnumber", SpeedTestConfig.defaultThreadCount);
        // threadNum 线程数 testTime测试时间  method 测速方法
        JSONObject jsonObject = new JSONObject();
        // Any JSONException is only printed, and the object is returned either way, possibly
        // missing the keys after the failing put.
        try {
            jsonObject.put("threadnumber", threadNum);  // 线程数
            jsonObject.put("testtime", 15);  // 测试时间
            jsonObject.put("method", 3);  // 测速方法
            jsonObject.put("userAccount", userAccount);  // 账号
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
     * Starts from the saved whichType (default 1). deviceType 358 forces 1 and shows only the DHCP
     * radio, and 375 forces 2 and shows only the PPPoE radio. Any value other than 1 or 2 takes
     * the static branch; for example, a saved 3 with deviceType 0 checks the static radio and
     * calls setStaticIpLayout. The layout is set directly here because the change listener is
     * registered only after this method returns.
     */
    public void initFromSettings() {

//        1 DHCP     2 PPPOE   3 静态IP
        netMethod = Prefs.getPrefInt(context, "whichType", 1);

        switch (deviceType) {
            case 358:
                dhcpRadio.setVisibility(android.view.View.VISIBLE);
                pppoeRadio.setVisibility(android.view.View.GONE);
                staticIpRadio.setVisibility(android.view.View.GONE);
                netMethod = 1;
                break;
            case 375:
                dhcpRadio.setVisibility(android.view.View.GONE);
                pppoeRadio.setVisibility(android.view.View.VISIBLE);
                staticIpRadio.setVisibility(android.view.View.GONE);
                netMethod = 2;

                break;
        }

        if (netMethod == 1) {
            netMethodGroup.check(R.id.radio_DHCP);
            setDhcpLayout();
        } else if (netMethod == 2) {
            netMethodGroup.check(R.id.radio_PPPOE);
            setPppoeLayout();
        } else {
            netMethodGroup.check(R.id.radio_STAICIP);
            setStaticIpLayout();
        }
    }

    /**
     * The checked radio id decides the mode. netMethod must be set before saveInputs, because
     * saveInputs picks the preference keys from it. If building the config throws, netConfig
     * becomes null, a toast shows and the callback is skipped. A failure inside setNetWork is only
     * printed, and the callback still gets buildParams' JSON.
     */
    public void applyNetConfig() {
        try {

            // With no radio checked the id is -1, no case matches, and whatever netConfig already
            // held, null at first, goes to setNetWork.
            switch (netMethodGroup.getCheckedRadioButtonId()) {
                case R.id.radio_DHCP:
                    netMethod = 1;
                    saveInputs();
                    netConfig = SpeedTestOpenApi.getParamToDHCP();
                    break;

                case R.id.radio_PPPOE:
                    netMethod = 2;
                    saveInputs();
                    // Both values are trimmed the same way as in saveInputs, so what is applied
                    // matches what was stored.
                    netConfig = SpeedTestOpenApi.getParamToPPPoe(accountInput.getText().toString().trim(), passwordInput
                            .getText().toString().trim());
                    break;

                case R.id.radio_STAICIP:
                    netMethod = 3;
                    saveInputs();
                    // Arguments go in the order IP, gateway, mask, DNS.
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
     * initFromSettings runs before the listener below is attached, so its netMethodGroup.check
     * call cannot trigger a second layout pass. The negative button only logs, and AlertDialog
     * closes itself after either button's handler returns.
     */
    public void showDialog() {
        // 初始化设置对话框控件
        initFromSettings();


        // 注册单选按钮点击事件
        netMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Each later change calls the matching layout method. The PPPoE and static layouts
            // reload their inputs from preferences, which replaces whatever the user had typed
            // there.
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
                // When NetTool.checkClickInterval returns false, the click goes no further and
                // applyNetConfig is skipped.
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
     * netMethod decides what is kept. 2 writes Account and Password, 3 writes staticIP, Gateway,
     * Mask and DNS, and any other value, such as 1, writes nothing extra. whichType is written
     * every time, so the next initFromSettings reopens in the confirmed mode unless deviceType
     * overrides it.
     */
    public void saveInputs() {
        if (netMethod == 2) {
            // PPPOE
            Prefs.putPrefString(context, "Account", accountInput.getText().toString().trim());
            Prefs.putPrefString(context, "Password", passwordInput.getText().toString().trim());

        } else if (netMethod == 3) {
            // 静态
            Prefs.putPrefString(context, "staticIP", staticIpInput.getText().toString().trim());

            Prefs.putPrefString(context, "Gateway", gatewayInput.getText().toString().trim());
            Prefs.putPrefString(context, "Mask", maskInput.getText().toString().trim());
            Prefs.putPrefString(context, "DNS", dnsInput.getText().toString().trim());
        }
        // 保存连网方式
        Prefs.putPrefInt(context, "whichType", netMethod);
    }

    /**
     * The account and password labels are reused as the IP and subnet-mask captions. The account
     * and password inputs are hidden in favour of the separate IP and mask inputs.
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
