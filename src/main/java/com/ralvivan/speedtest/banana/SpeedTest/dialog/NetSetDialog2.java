/*
 * Builds and shows a settings dialog in which the user picks how the device connects: DHCP, PPPoE,
 * static IP or Wi-Fi. The dialog then saves that choice and passes it to the network layer. The
 * constructor inflates the layout, binds every widget and calls showDialog at once. showDialog
 * runs refreshView to restore the last saved type from preferences, then installs the radio
 * listener that switches which fields are visible. The positive button runs applyNetConfig, which
 * records netType, calls saveSettings, builds a Netconfigurate, applies it through
 * NetConfigApplier and finally hands the createParams result to the callback. netType links the
 * checked radio, the whichType preference and the applied configuration.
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
import app.netcard.NetCardManager;
import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.pdaself.NetConfigApplier;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.speedtest.util.SpeedTestConfig;
import com.ralvivan.support.openapi.IHandlerLikeNotify;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.json.JSONException;
import org.json.JSONObject;

public class NetSetDialog2 extends PopSetDialog {
    /**
     * 当前对话框
     */
    public static AlertDialog dialog;
    /**
     * 触发此对话框的上下文
     */
    public Context context;
    /**
     * 网络参数确定按钮后对应的回调接口
     */
    public ResultCallback callback;
    /**
     * 应用网络配置时使用的通知接口
     */
    public IHandlerLikeNotify notifier;
    public static String TAG = "PopSetDialogFactory";
    /**
     * 需要用到的控件
     */
    public TextView accountLabel, passwordLabel, gatewayLabel, dnsLabel;
    /**
     * In static-IP mode, accountLabel and passwordLabel become the IP and subnet mask captions,
     * while accountInput and passwordInput are hidden and replaced by staticIpInput and maskInput.
     */
    public EditText accountInput, passwordInput, maskInput, gatewayInput, dnsInput, staticIpInput;
    public RadioGroup netMethodGroup;
    public RadioButton dhcpRadio, staticIpRadio, pppoeRadio, wifiRadio;
    /**
     * 用此方法来加载xml成实例
     */
    public LayoutInflater inflater;
    /**
     * 用此实例来引用找控件
     */
    public View view;
    /**
     * 总的线程数
     */
    public int threadNumber = SpeedTestConfig.defaultThreadCount;
    /**
     * Both counts start from the SpeedTestConfig defaults and are reloaded from preferences by
     * refreshView and createParams. saveSettings writes them back as loaded, because this dialog
     * has no control that edits them.
     */
    public int threadNumberUp = SpeedTestConfig.defaultUploadThreadCount;

    /**
     * Compared with 358 and 375 in refreshView and showStaticIpFields to limit the offered
     * connection types and the static defaults; any other value leaves the choice to the saved
     * preference.
     */
    public int deviceType = 0;

    /**
     * Set by applyNetConfig from the checked radio and set to null when building it throws. It
     * keeps its previous value when no radio is checked.
     */
    public SpeedTestOpenApi.Netconfigurate netConfig = null;
    /**
     * 用于标记网络是否选中
     * 1 DHCP;2 PPPoE;3 Static_IP;4 wifi上网;
     */
    public int netType = 1;

    /**
     * @param ctx      用此上下文来加载对话框
     * @param type     当前的设备类型
     * @param callback 点击按钮后对应的回调实现
     * @param notify   应用网络配置时使用的通知接口
     */
    public NetSetDialog2(Context ctx, int type, ResultCallback callback, IHandlerLikeNotify notify) {
        this.context = ctx;
        this.callback = callback;
        this.notifier = notify;
        deviceType = type;
        inflater = LayoutInflater.from(ctx);

        // Inflated without a parent because the view is handed to AlertDialog.Builder.setView in
        // showDialog.
        view = inflater.inflate(R.layout.dialog_netset, null);
        accountLabel = (TextView) view.findViewById(R.id.textView_account);
        passwordLabel = (TextView) view.findViewById(R.id.textView_password);
        accountInput = (EditText) view.findViewById(R.id.editText_account);
        passwordInput = (EditText) view.findViewById(R.id.editText_password);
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

        // The dialog is shown from inside the constructor, so every widget above must be bound
        // first; creating an instance is enough to put it on screen.
        showDialog();
    }

    @Override
    public void dismiss() {
        // dialog stays null until some instance reaches showDialog.
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * 新建参数
     */
    public JSONObject createParams() {
        // Reads the counts from preferences again, so applyNetConfig sends the values saveSettings
        // has just written. With nothing saved, the result is testtime 15 plus the two
        // SpeedTestConfig defaults.
        threadNumber = Prefs.getPrefInt(context, "threadnumber", SpeedTestConfig.defaultThreadCount);
        threadNumberUp = Prefs.getPrefInt(context, "threadNumberUp", SpeedTestConfig.defaultUploadThreadCount);
        JSONObject params = new JSONObject();
        try {
            params.put("testtime", 15);
            params.put("threadnumber", threadNumber);
            params.put("threadNumberUp", threadNumberUp);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }


    /**
     * 显示DHCP
     */
    public void showDhcpFields() {
        // Hides every input and every caption, because DHCP and Wi-Fi take no values typed by the
        // user.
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
    }

    /**
     * 显示网络指定的
     */
    public void refreshView() {
        // whichType defaults to 1, so the first run opens on DHCP.
        netType = Prefs.getPrefInt(context, "whichType", 1);
        threadNumber = Prefs.getPrefInt(context, "threadnumber", SpeedTestConfig.defaultThreadCount);
        threadNumberUp = Prefs.getPrefInt(context, "threadNumberUp", SpeedTestConfig.defaultUploadThreadCount);
        // Device type 358 shows only the DHCP radio and 375 only the PPPoE radio, and each
        // overrides the saved type; the Wi-Fi radio is handled separately below.
        if (deviceType == 358) {
            dhcpRadio.setVisibility(View.VISIBLE);
            pppoeRadio.setVisibility(View.GONE);
            staticIpRadio.setVisibility(View.GONE);
            netType = 1;
        } else if (deviceType == 375) {
            dhcpRadio.setVisibility(View.GONE);
            pppoeRadio.setVisibility(View.VISIBLE);
            staticIpRadio.setVisibility(View.GONE);
            netType = 2;
        }
        // The GEQ speed type hides Wi-Fi, so a saved type 4 falls back to DHCP; for example,
        // whichType 4 on a GEQ device opens with DHCP checked.
        if (SpeedTestConfig.deviceSpeedType != SpeedTestOpenApi.DeviceSpeedType.GEQ) {
            wifiRadio.setVisibility(View.VISIBLE);
        } else {
            wifiRadio.setVisibility(View.GONE);
            if (netType == 4)   //GEQ不提供wifi选项
                netType = 1;
        }
        // check() here runs before showDialog installs the change listener, so the matching show
        // method is called directly. netType 3 or any unknown value lands in the static-IP branch.
        if (netType == 1)                           //如果是dhcp
        {
            netMethodGroup.check(R.id.radio_DHCP);
            showDhcpFields();
        } else if (netType == 2)                    //如果是PPPoE
        {
            netMethodGroup.check(R.id.radio_PPPOE);
            showPppoeFields();
        } else if (netType == 4)                    //如果是wifi
        {
            netMethodGroup.check(R.id.radio_wifi);
            showDhcpFields();
        } else                                      //默认是静态IP
        {
            netMethodGroup.check(R.id.radio_STAICIP);
            showStaticIpFields();
        }
    }

    /**
     * 应用网络配置
     */
    public void applyNetConfig() {
        try {
            // The checked radio decides the mode, not the stored netType, so a choice changed
            // after refreshView is what gets saved and applied. If no radio is checked, no case
            // matches.
            switch (netMethodGroup.getCheckedRadioButtonId()) {
                case R.id.radio_DHCP:
                    netType = 1;  //标记为dhcp
                    // saveSettings runs before the config is built, so the inputs are persisted
                    // even if building then throws.
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToDHCP();
                    break;
                case R.id.radio_PPPOE:
                    netType = 2;  //标记为pppoe
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToPPPoe(accountInput.getText().toString().trim(), passwordInput.getText().toString().trim());
                    break;
                case R.id.radio_STAICIP:
                    netType = 3;  //标记为static
                    saveSettings();
                    String gateway = gatewayInput.getText().toString().trim();
                    netConfig = SpeedTestOpenApi.getParamToStaticIP(staticIpInput.getText().toString().trim(), gateway, maskInput.getText().toString().trim(), dnsInput.getText().toString().trim());
                    break;
                case R.id.radio_wifi:
                    netType = 4;
                    // Wi-Fi uses an empty Netconfigurate that carries no parameters.
                    netConfig = new SpeedTestOpenApi.Netconfigurate();  //直接初始化网络参数
                    saveSettings();
                    break;

            }
        } catch (Exception e) {
            // A failed build clears netConfig, shows a toast and returns without calling the
            // callback.
            netConfig = null;
            e.printStackTrace();
            Logger.logInfo(TAG, "参数异常赋值");
            Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
            return;
        }

        JSONObject params = createParams();
        try {
            // Errors while applying are only printed; the ethernet reset and the callback still
            // run afterwards.
            NetConfigApplier.applyNetConfig(netConfig, notifier);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For Wi-Fi, the ethernet card is reset after the empty config has been applied.
        if (netType == 4) {
            NetCardManager.resetEthernet();
        }
        // callback is called without a null check, so the constructor must receive a non-null one.
        callback.onResult(params);
    }

    /**
     * 显示并设置对话框
     */
    public void showDialog() {
        refreshView();
        // Wi-Fi shares the DHCP layout, and any id other than Wi-Fi, DHCP or PPPoE falls through
        // to the static-IP fields.
        netMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                int id = arg0.getCheckedRadioButtonId();
                switch (id) {
                    case R.id.radio_wifi:
                    case R.id.radio_DHCP:                            //若是DHCP显示
                        showDhcpFields();
                        break;
                    case R.id.radio_PPPOE:                          //若是PPPoE，显示
                        showPppoeFields();
                        break;
                    case R.id.radio_STAICIP:

                    default:
                        showStaticIpFields();
                        break;
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setInverseBackgroundForced(true);
        builder.setView(view);
        builder.setTitle(R.string.settings);
        // Cancel only logs the button code; the builder's buttons close the dialog themselves, so
        // nothing is saved.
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
                // applyNetConfig runs only when NetTool.checkClickInterval returns true for this
                // button code.
                if (NetTool.checkClickInterval(which))
                    applyNetConfig();
            }
        });
        dialog = builder.create();
        // Touching outside cannot close the dialog; it closes through one of the buttons or
        // dismiss().
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 显示PPPoE对应的选项
     */
    public void showPppoeFields() {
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

        // The saved credentials are restored each time PPPoE is shown, which replaces anything
        // already typed; with nothing saved, both fields read test.
        accountInput.setText(Prefs.getPrefString(context, "Account", "test"));
        passwordInput.setText(Prefs.getPrefString(context, "Password", "test"));

        accountLabel.setText(R.string.key_pppoe_accounts);
        passwordLabel.setText(R.string.key_pppoe_password);
    }

    /**
     * 保存设置的网络参数和速率设置
     */
    public void saveSettings() {
        // Only the fields of the chosen mode are written, so switching to DHCP keeps the last
        // PPPoE and static values for next time.
        if (netType == 2) {
            Prefs.putPrefString(context, "Account", accountInput.getText().toString().trim());
            Prefs.putPrefString(context, "Password", passwordInput.getText().toString().trim());
        } else if (netType == 3) {
            Prefs.putPrefString(context, "staticIP", staticIpInput.getText().toString().trim());
            Prefs.putPrefString(context, "Gateway", gatewayInput.getText().toString().trim());
            Prefs.putPrefString(context, "Mask", maskInput.getText().toString().trim());
            Prefs.putPrefString(context, "DNS", dnsInput.getText().toString().trim());
        }
        // whichType is what refreshView reads to restore this choice the next time the dialog
        // opens.
        Prefs.putPrefInt(context, "whichType", netType);

        Prefs.putPrefInt(context, "threadnumber", threadNumber);// 下载线程数
        Prefs.putPrefInt(context, "threadNumberUp", threadNumberUp);// 上传线程数
    }

    /**
     * 显示静态互联网对应的选项
     */
    public void showStaticIpFields() {
        Logger.logDebug(TAG, "本次选取的是静态IP");
        // The account and password captions are reused for the IP and the subnet mask, while their
        // own inputs are hidden.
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

        // Saved values, or fixed defaults when none exist, overwrite these fields each time
        // static-IP mode is shown.
        staticIpInput.setText(Prefs.getPrefString(context, "staticIP", "192.168.200.5"));
        gatewayInput.setText(Prefs.getPrefString(context, "Gateway", "192.168.200.254"));
        maskInput.setText(Prefs.getPrefString(context, "Mask", "255.255.255.0"));
        dnsInput.setText(Prefs.getPrefString(context, "DNS", "114.114.114.114"));

        // Device type 358 always replaces IP and gateway with fixed values, whatever was saved;
        // 375 reloads the same saved keys as the lines above.
        if (deviceType == 358) {
            staticIpInput.setText("192.168.2.221");
            gatewayInput.setText("192.168.2.1");
        } else if (deviceType == 375) {
            staticIpInput.setText(Prefs.getPrefString(context, "staticIP", "192.168.200.5"));
            gatewayInput.setText(Prefs.getPrefString(context, "Gateway", "192.168.200.254"));
            maskInput.setText(Prefs.getPrefString(context, "Mask", "255.255.255.0"));
            dnsInput.setText(Prefs.getPrefString(context, "DNS", "114.114.114.114"));
        }
    }

}
