/*
 * Builds and shows a settings dialog where the user picks a connection method (DHCP, PPPoE, static
 * IP or WiFi), edits the matching fields and, on confirm, turns the choice into a
 * SpeedTestOpenApi.Netconfigurate that is applied and answered with login credentials as JSON. The
 * constructor binds every view from the inflated layout and ends by calling showDialog, which runs
 * loadSettings to restore saved values and check the starting radio button before the change
 * listener and buttons are attached. hideFieldsForDhcp, showPppoeFields and showStaticIpFields
 * switch field visibility, both on load and on every radio change. The positive button runs
 * applyNetConfig, which saves through Prefs, applies the config through NetConfigApplier and hands
 * buildLoginJson's result to the callback. connType is the state these methods share: 1 DHCP, 2
 * PPPoE, 3 static IP, 4 WiFi.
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

public class SetTianjinDialog extends PopSetDialog {
    public static String TAG = "PopSetDialogFactory";
    /**
     * Static, so it always refers to the dialog created by the most recently constructed instance,
     * and dismiss acts on that one.
     */
    public static AlertDialog dialog;
    public  View view;
    public ResultCallback callback;
    public TextView labelAccount;// 账号
    public TextView labelPassword;// 密码
    public EditText editAccount, editPassword, editMask, editGateway, editDns;//static  PPPOE账号密码
    public RadioButton radioDhcp, radioStaticIp, radioPppoe, radioWifi;
    public EditText editStaticIp;
    public LayoutInflater inflater;
    public RadioGroup netMethodGroup;// 上网方式选项按长
    public Context context;
    /**
     * Only the values 358 and 375 change behaviour, in loadSettings and showStaticIpFields; any
     * other value leaves every connection method available.
     */
    public int deviceType = 0;//用于辑别不同类型的产品，用作不同的处理方式
    public SpeedTestOpenApi.Netconfigurate netConfig = null;
    public IHandlerLikeNotify notify;
    public String unit = "";//单位
    /**
     * threadNumber and testTime are read from Prefs in loadSettings and written back unchanged by
     * saveSettings; nothing in this dialog edits them.
     */
    public int threadNumber = SpeedTestConfig.defaultThreadCount;//线程数
    public TextView labelGateway, labelDns;//网关、dns标签
    public int testTime = SpeedTestConfig.sampleCount;//测试时间
    /**
     * Starts from the "whichType" preference, can be overridden by deviceType or the GEQ check,
     * and is set again from the checked radio button on confirm.
     */
    public int connType = 1;// 上网方式 1 DHCP; 2 PPPoe; 3 Static ip; 4 WiFi
    public TextView labelGongDanAccount, labelGongDanPassword;//垭道账号密码标签
    public EditText editGongDanAccount, editGongDanPassword;//工单账号密码

    /**
     * @param context
     * @param defParamDHCP 产品类型
     * @param callback     返回操作结果，JSON对象
     * @param notify
     */
    public SetTianjinDialog(Context context, int defParamDHCP, ResultCallback callback, IHandlerLikeNotify notify) {
        // These fields are assigned before anything else because showDialog, called at the end of
        // the constructor, reads context and deviceType through loadSettings and later uses
        // callback and notify in applyNetConfig.
        this.context = context;
        this.callback = callback;
        this.notify = notify;
        this.deviceType = defParamDHCP;

        //  获取对话框内容
        inflater = LayoutInflater.from(context);
        // Inflated with no parent; the view becomes the dialog's content through builder.setView
        // in showDialog.
        view = inflater.inflate(R.layout.dialog_set_tianjin, null);
        //  获取控件
        labelAccount = (TextView) view.findViewById(R.id.textView_account);
        labelPassword = (TextView) view.findViewById(R.id.textView_password);
        editAccount = (EditText) view.findViewById(R.id.editText_account);
        editPassword = (EditText) view.findViewById(R.id.editText_password);
        editMask = (EditText) view.findViewById(R.id.editText_mask);
        editGateway = (EditText) view.findViewById(R.id.editText_gateway);
        editDns = (EditText) view.findViewById(R.id.editText_DNS);
        labelGateway = (TextView) view.findViewById(R.id.textView_gateway);
        labelDns = (TextView) view.findViewById(R.id.textView_DNS);
        netMethodGroup = (RadioGroup) view.findViewById(R.id.netmethod);
        editStaticIp = (EditText) view.findViewById(R.id.editText_static_ip);
        radioDhcp = (RadioButton) view.findViewById(R.id.radio_DHCP);
        radioStaticIp = (RadioButton) view.findViewById(R.id.radio_STAICIP);
        radioPppoe = (RadioButton) view.findViewById(R.id.radio_PPPOE);
        radioWifi = (RadioButton) view.findViewById(R.id.radio_wifi);
        labelGongDanAccount = (TextView) view.findViewById(R.id.textView_GongDanAccount);
        editGongDanAccount = (EditText) view.findViewById(R.id.editText_GongDanAccount);
        labelGongDanPassword = (TextView) view.findViewById(R.id.textView_GongDanPassword);
        editGongDanPassword = (EditText) view.findViewById(R.id.editText_GongDanPassword);

        //  显示对话框
        showDialog();
    }

    @Override
    public void dismiss() {
        // dialog stays null until showDialog has run once.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 显示或隐藏登录上网方式
     */
    public void setGongDanVisibility(int state) {
        // Applies the same visibility to both the account row and the password row.
        setGongDanVisibility(state, state);
    }

    /**
     * 单独控制登录账号密码的显示或隐藏
     */
    public void setGongDanVisibility(int stateAccount, int statePassword) {
        labelGongDanAccount.setVisibility(stateAccount);
        editGongDanAccount.setVisibility(stateAccount);
        labelGongDanPassword.setVisibility(statePassword);
        editGongDanPassword.setVisibility(statePassword);
    }

    /**
     * 返答回客户的信息
     *
     * @return JSONObject
     */
    public JSONObject buildLoginJson() {
        // Reads connType, so it must run after applyNetConfig has set it from the checked button.
        // With PPPoE (2) the PPPoE fields are sent with diatype 1; for DHCP, static IP and WiFi
        // the GongDan fields are sent with diatype 0.
        JSONObject json = new JSONObject();
        try {
            // 返答SDK，上网方式
            if (connType == 2) {
                //PPPOE的垭道账号设置
                json.put("name", editAccount.getText().toString().trim());
                json.put("password", editPassword.getText().toString().trim());
                json.put("diatype", 1);
            } else {
                //固定IP 以及DHCP的垭道帐号密码
                json.put("name", editGongDanAccount.getText().toString().trim());
                json.put("password", editGongDanPassword.getText().toString().trim());
                json.put("diatype", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;

    }

    /**
     * 隐藏DHCP/WiFi模式下不需要的填项,显示工单登录身份
     */
    public void hideFieldsForDhcp() {
        // Shared by DHCP and WiFi, which both need only the GongDan login rows.
        labelAccount.setVisibility(View.GONE);// pppoe账号
        editPassword.setVisibility(View.GONE);//密码
        editAccount.setVisibility(View.GONE);
        labelPassword.setVisibility(View.GONE);
        editMask.setVisibility(View.GONE);// 子网掩码
        editGateway.setVisibility(View.GONE);//网关
        editDns.setVisibility(View.GONE);//dns
        labelGateway.setVisibility(View.GONE);//网关label
        labelDns.setVisibility(View.GONE);//dnslabel
        editStaticIp.setVisibility(View.GONE);//静态ip
        setGongDanVisibility(View.VISIBLE);
    }

    // 参数初始化
    public void loadSettings() {
        // Each value falls back to a default when the key has never been saved, e.g. connType 1
        // (DHCP) on first use.
        unit = Prefs.getPrefString(context, "whichUnit", "Mbps");
        threadNumber = Prefs.getPrefInt(context, "threadnumber", SpeedTestConfig.defaultThreadCount);
        testTime = Prefs.getPrefInt(context, "testtime", SpeedTestConfig.sampleCount);
        connType = Prefs.getPrefInt(context, "whichType", 1);

        // deviceType 358 offers only DHCP and 375 only PPPoE, and each forces connType whatever
        // was saved; e.g. a saved 3 with deviceType 375 becomes 2. The WiFi button is handled
        // separately below.
        if (deviceType == 358) {
            radioDhcp.setVisibility(View.VISIBLE);
            radioPppoe.setVisibility(View.GONE);
            radioStaticIp.setVisibility(View.GONE);
            connType = 1;
        } else if (deviceType == 375) {
            radioDhcp.setVisibility(View.GONE);
            radioPppoe.setVisibility(View.VISIBLE);
            radioStaticIp.setVisibility(View.GONE);
            connType = 2;
        }

        // When WiFi is hidden, a saved WiFi choice (4) falls back to DHCP so that no hidden button
        // ends up checked.
        if (SpeedTestConfig.deviceSpeedType != SpeedTestOpenApi.DeviceSpeedType.GEQ) {
            radioWifi.setVisibility(View.VISIBLE);
        } else {
            radioWifi.setVisibility(View.GONE);
            if (connType == 4) {
                connType = 1;
            }
        }
        // 上网方式
        if (connType == 1) {
            netMethodGroup.check(R.id.radio_DHCP);
            hideFieldsForDhcp();

        } else if (connType == 2) {
            netMethodGroup.check(R.id.radio_PPPOE);
            showPppoeFields();

        } else if (connType == 4) {
            netMethodGroup.check(R.id.radio_wifi);
            hideFieldsForDhcp();

        } else {
            netMethodGroup.check(R.id.radio_STAICIP);
            showStaticIpFields();
        }

        //垭道登录账号密码
        String tianjinName = Prefs.getPrefString(context, "tianjinName", "00000000000");
        String tianjinPassword = Prefs.getPrefString(context, "tianjinPassword", "YOUR_PASSWORD");
        editGongDanAccount.setText(tianjinName);
        editGongDanPassword.setText(tianjinPassword);
    }



    public void applyNetConfig() {
        //生成上网配置参数
        try {
            // If no button is checked the id is -1, no case matches and netConfig keeps its
            // previous value, null on first use.
            switch (netMethodGroup.getCheckedRadioButtonId()) {
                // saveSettings runs before each config is built, so the entered values are stored
                // even when building the config throws below.
                case R.id.radio_DHCP:
                    connType = 1;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToDHCP();
                    break;
                case R.id.radio_PPPOE:
                    connType = 2;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToPPPoe(editAccount.getText().toString().trim(), editPassword.getText().toString().trim());
                    break;
                case R.id.radio_STAICIP:
                    connType = 3;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToStaticIP(editStaticIp.getText().toString().trim(), editGateway.getText().toString().trim(), editMask.getText().toString().trim(), editDns.getText().toString().trim());
                    break;

                // WiFi needs no parameters, so a default Netconfigurate is used; Ethernet is reset
                // after it is applied.
                case R.id.radio_wifi: {
                    connType = 4;
                    netConfig = new SpeedTestOpenApi.Netconfigurate();
                    saveSettings();
                    break;
                }
            }

        } catch (Exception e) {
            netConfig = null;
            e.printStackTrace();
            Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
            return;
        }
        // 将输入的账户信息打包送回给客户
        JSONObject loginData = buildLoginJson();
        // 开始应答SDK
        try {
            // A failure here is only logged; the callback below still runs.
            NetConfigApplier.applyNetConfig(netConfig, notify);
        } catch (Exception e) {
            e.printStackTrace();

        }
        if (connType == 4) {
            NetCardManager.resetEthernet();
        }
        // Reached whenever the config was built, even if applying it threw.
        callback.onResult(loginData);


    }

    // 显示对话框
    public void showDialog() {
        // Runs before the listener is attached, so the starting selection made in loadSettings
        // does not fire it.
        loadSettings();
        //上网方式点击监听
        netMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Reads the group's checked id instead of checkedId; the default branch serves the
                // static IP button and any other id.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radio_DHCP:
                    case R.id.radio_wifi:
                        hideFieldsForDhcp();
                        break;
                    case R.id.radio_PPPOE:
                        showPppoeFields();
                        break;
                    default:
                        showStaticIpFields();
                }
            }
        });
        //设置界面
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setInverseBackgroundForced(true);
        builder.setView(view);
        builder.setTitle(R.string.settings);
        // The empty listener only closes the dialog, which AlertDialog does after any button
        // click.
        builder.setNegativeButton(R.string.key_canncel_exit,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.setPositiveButton(R.string.settings,
                new DialogInterface.OnClickListener() {
                    // 确定
                    public void onClick(DialogInterface dialog, int which) {
                        // applyNetConfig runs only when NetTool.checkClickInterval returns true
                        // for this click.
                        if (NetTool.checkClickInterval(which)) {
                            // 生成配置参数并应用
                            applyNetConfig();
                        }
                    }
                });

        // Kept in the static field so dismiss can close it later.
        dialog = builder.create();
        // 点击对话框外部不关闭
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // 显示pppoe布局
    public void showPppoeFields() {
        labelAccount.setVisibility(View.VISIBLE);
        editPassword.setVisibility(View.VISIBLE);
        editAccount.setVisibility(View.VISIBLE);
        labelPassword.setVisibility(View.VISIBLE);
        editMask.setVisibility(View.GONE);
        editGateway.setVisibility(View.GONE);
        editDns.setVisibility(View.GONE);
        labelGateway.setVisibility(View.GONE);
        labelDns.setVisibility(View.GONE);
        editStaticIp.setVisibility(View.GONE);
        // Refilled from Prefs every time the PPPoE layout is shown, so edits not yet saved are
        // replaced by the stored "Account" and "Password" values (default "test") when switching
        // back.
        editAccount.setText(Prefs.getPrefString(context,
                "Account", "test"));
        editPassword.setText(Prefs.getPrefString(context,
                "Password", "test"));
        // The two labels are shared with the static IP layout, which relabels them as IP and
        // subnet mask, so their PPPoE text is set again here.
        labelAccount.setText(R.string.key_pppoe_accounts);
        labelPassword.setText(R.string.key_pppoe_password);
        setGongDanVisibility(View.GONE);

    }

    /**
     * 对输入有效数值进行保存
     */
    public void saveSettings() {
        // GongDan credentials are saved in every mode, PPPoE fields only when connType is 2 and
        // static IP fields only when it is 3; "whichType" is written last, so loadSettings reopens
        // the same method.
        Prefs.putPrefInt(context, "threadnumber", threadNumber);
        Prefs.putPrefInt(context, "testtime", testTime);
        //保存当前的垭道账号密码
        Prefs.putPrefString(context, "tianjinName", editGongDanAccount.getText().toString().trim());
        Prefs.putPrefString(context, "tianjinPassword", editGongDanPassword.getText().toString().trim());
        if (connType == 2) {
            Prefs.putPrefString(context, "Account", editAccount.getText().toString().trim());
            Prefs.putPrefString(context, "Password", editPassword.getText().toString().trim());

        } else if (connType == 3) {
            Prefs.putPrefString(context, "staticIP", editStaticIp.getText().toString().trim());
            Prefs.putPrefString(context, "Gateway", editGateway.getText().toString().trim());
            Prefs.putPrefString(context, "Mask", editMask.getText().toString().trim());
            Prefs.putPrefString(context, "DNS", editDns.getText().toString().trim());
        }
        Prefs.putPrefInt(context, "whichType", connType);
    }

    // 显示固定IP布局
    public void showStaticIpFields() {

        // labelAccount serves as the IP label and labelPassword as the mask label here, while the
        // PPPoE edit fields are hidden.
        labelAccount.setVisibility(View.VISIBLE);
        labelPassword.setVisibility(View.VISIBLE);// 子网掩码
        labelGateway.setVisibility(View.VISIBLE);//网关
        labelDns.setVisibility(View.VISIBLE);//dns
        editPassword.setVisibility(View.GONE);
        editAccount.setVisibility(View.GONE);
        editMask.setVisibility(View.VISIBLE);
        editGateway.setVisibility(View.VISIBLE);
        editDns.setVisibility(View.VISIBLE);
        editStaticIp.setVisibility(View.VISIBLE);

        labelAccount.setText("IP：");
        labelPassword.setText(R.string.key_subMask);

        // Saved values are loaded first and deviceType may then replace them: 358 overwrites IP
        // and gateway with fixed addresses and ignores the saved ones, while 375 reads the same
        // preferences again, giving the same result.
        editStaticIp.setText(Prefs.getPrefString(context, "staticIP", "192.168.200.5"));
        editGateway.setText(Prefs.getPrefString(context, "Gateway", "192.168.200.254"));
        editMask.setText(Prefs.getPrefString(context, "Mask", "255.255.255.0"));
        editDns.setText(Prefs.getPrefString(context, "DNS", "114.114.114.114"));

        if (deviceType == 358) {
            editStaticIp.setText("192.168.2.221");
            editGateway.setText("192.168.2.1");
        } else if (deviceType == 375) {
            editStaticIp.setText(Prefs.getPrefString(context, "staticIP", "192.168.200.5"));
            editGateway.setText(Prefs.getPrefString(context, "Gateway", "192.168.200.254"));
            editMask.setText(Prefs.getPrefString(context, "Mask", "255.255.255.0"));
            editDns.setText(Prefs.getPrefString(context, "DNS", "114.114.114.114"));
        }
        // The GongDan login rows are shown here, as they are for DHCP.
        setGongDanVisibility(View.VISIBLE);
    }

}
