/*
 * A settings dialog for a speed test. The user picks how the device connects (DHCP, PPPoE, static
 * IP or Wi-Fi) and enters an account, a test time and a thread count, and the dialog then applies
 * that network setup. The constructor inflates the layout, looks up each view and calls
 * setupDialog, which loads saved preferences into the fields and shows the dialog at once. Each
 * radio choice changes which fields are visible through the three apply…Layout methods. The
 * positive button runs applyNetConfig, which clamps the numbers, saves the inputs, builds a
 * Netconfigurate, hands it to NetConfigApplier and passes a JSON object to the ResultCallback.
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
import com.ralvivan.speedtest.banana.SpeedTest.format.RegionControl;
import com.ralvivan.speedtest.pdaself.NetConfigApplier;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.speedtest.util.SpeedTestConfig;
import com.ralvivan.support.openapi.IHandlerLikeNotify;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置网络参数的对话框
 */
public class ThreadNumberDialog extends PopSetDialog {
    public static String TAG = "PopZhangHao" + "2ThreadNumberDialog";

    /**
     * Static, so every new instance overwrites it, and dismiss() acts on the dialog that was
     * created most recently.
     */
    public static AlertDialog dialog;
    /**
     * 网络设置菜单布局
     */
    public View view ;
    public EditText accountEdit;

    public TextView pppoeAccountLabel;

    public TextView staticIpLabel;

    public TextView passwordLabel;
    public EditText pppoeAccountEdit;

    public EditText passwordEdit;
    public EditText testTimeEdit;
    public EditText threadNumberEdit;
    public EditText maskEdit;
    public EditText gatewayEdit;

    public EditText dnsEdit;

    public TextView gatewayLabel;

    public TextView dnsLabel;

    public LayoutInflater inflater;
    public RadioGroup netMethodGroup;
    public EditText staticIpEdit;

    public RadioButton dhcpRadio;
    public RadioButton staticIpRadio;
    public RadioButton pppoeRadio;
    public RadioButton wifiRadio;

    public Context context;
    /**
     * Filled from the "testtime" preference by loadSettings and by readTestTime on apply, so it is
     * within 1..30 when it is saved.
     */
    public int testTime;

    /**
     * Starts at the default, and loadSettings and buildParams both reload it from the
     * "threadnumber" preference.
     */
    public int threadNumber = SpeedTestConfig.defaultThreadCount;
    /**
     * Compared with 358 and 375 in loadSettings and applyStaticIpLayout. Any other value leaves
     * the radio visibility as the layout sets it.
     */
    public int deviceType = 0;
    /**
     * Built by applyNetConfig for the chosen method, and set back to null when reading the numeric
     * inputs throws.
     */
    public SpeedTestOpenApi.Netconfigurate netConfig = null;

    public ResultCallback resultCallback;
    public IHandlerLikeNotify notifyHandler;

    /**
     * 网络测试方式 1代表DHCP 2 代表PPPOe 3代表静态IP 4代表WIFI
     */
    public int netMethod = 1;


    public ThreadNumberDialog(Context context, int deviceType, ResultCallback resultCallback, IHandlerLikeNotify notifyHandler) {
        super();
        this.context = context;
        this.resultCallback = resultCallback;
        this.notifyHandler = notifyHandler;
        this.deviceType = deviceType;
        inflater=LayoutInflater.from(context);
        view = inflater.inflate(R.layout.dialog_set_single_account_threadnumber, null);
        pppoeAccountLabel = (TextView)view.findViewById(R.id.textView_pppoe_account);

        staticIpLabel = (TextView)view.findViewById(R.id.textView_static_ip);

        passwordLabel = (TextView)view.findViewById(R.id.textView_password);
        pppoeAccountEdit=(EditText)view.findViewById(R.id.editText_pppoe_account);
        accountEdit = (EditText) view.findViewById(R.id.editText_account);
        passwordEdit = (EditText) view.findViewById(R.id.editText_password);
        testTimeEdit = (EditText) view.findViewById(R.id.editText_testtime);
        threadNumberEdit = (EditText) view.findViewById(R.id.editText_testthread);
        maskEdit = (EditText) view.findViewById(R.id.editText_mask);
        gatewayEdit = (EditText) view.findViewById(R.id.editText_gateway);

        dnsEdit = (EditText)view.findViewById(R.id.editText_DNS);

        gatewayLabel = (TextView)view.findViewById(R.id.textView_gateway);

        dnsLabel = (TextView)view.findViewById(R.id.textView_DNS);

        netMethodGroup=(RadioGroup)view.findViewById(R.id.netmethod);
        staticIpEdit = (EditText)view.findViewById(R.id.editText_static_ip);
        dhcpRadio = (RadioButton)view.findViewById(R.id.radio_DHCP);
        staticIpRadio = (RadioButton)view.findViewById(R.id.radio_STAICIP);
        pppoeRadio = (RadioButton)view.findViewById(R.id.radio_PPPOE);
        wifiRadio = (RadioButton)view.findViewById(R.id.radio_wifi);
        // This call must come last because loadSettings writes into the views found above. It also
        // shows the dialog, so creating an instance displays it.
        setupDialog();
    }

    @Override
    public void dismiss() {
        // The dialog is static and stays null until the first instance is built.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Called by applyNetConfig after saveInputs, so the preferences read here hold the values just
     * entered. A JSONException is only printed, and the partly filled object is still returned.
     */
    public JSONObject buildParams(){

        // Account and thread count come from prefs, not from the fields. Defaults are "test" and
        // SpeedTestConfig.defaultThreadCount.
        threadNumber = Prefs.getPrefInt(context, "threadnumber",SpeedTestConfig.defaultThreadCount);
        String account = Prefs.getPrefString(context, "UserAccount",
                "test");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", account);
            jsonObject.put("threadnumber", threadNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * 负责DHCP测试方式的布局处理
     */
    public void applyDhcpLayout() {
        // Hides every method-specific label and field, while the account, test time and thread
        // count fields stay as they are. Wi-Fi uses this layout as well.
        Logger.logDebug(TAG, "本次选取的是DHCP");
        pppoeAccountLabel.setVisibility(View.GONE);
        passwordEdit.setVisibility(View.GONE);
        passwordLabel.setVisibility(View.GONE);
        maskEdit.setVisibility(View.GONE);
        gatewayEdit.setVisibility(View.GONE);
        dnsEdit.setVisibility(View.GONE);
        gatewayLabel.setVisibility(View.GONE);
        dnsLabel.setVisibility(View.GONE);
        staticIpEdit.setVisibility(View.GONE);
        pppoeAccountLabel.setVisibility(View.GONE);
        staticIpLabel.setVisibility(View.GONE);
        pppoeAccountEdit.setVisibility(View.GONE);
    }

    public void loadSettings() {

        // Any stored value other than 1, 2 or 4 is treated below as static IP.
        netMethod = Prefs.getPrefInt(context, "whichType",
                1);
        testTime = Prefs.getPrefInt(context, "testtime",
                SpeedTestConfig.sampleCount);
        threadNumber = Prefs.getPrefInt(context, "threadnumber",
                SpeedTestConfig.defaultThreadCount);
        accountEdit.setText(Prefs.getPrefString(context, "UserAccount",
                "test"));
        testTimeEdit.setText("" + testTime);
        threadNumberEdit.setText("" + threadNumber);
        // Device type 358 offers only DHCP and 375 offers only PPPoE. The saved method is replaced
        // to match, so the radio that gets checked is a visible one.
        if (deviceType == 358){
            dhcpRadio.setVisibility(View.VISIBLE);
            pppoeRadio.setVisibility(View.GONE);
            staticIpRadio.setVisibility(View.GONE);
            netMethod = 1;
        }else if (deviceType == 375){
            dhcpRadio.setVisibility(View.GONE);
            pppoeRadio.setVisibility(View.VISIBLE);
            staticIpRadio.setVisibility(View.GONE);
            netMethod = 2;
        }
        // Wi-Fi is hidden for the GEQ speed type, and a saved Wi-Fi choice then falls back to
        // DHCP. For example, whichType 4 on a GEQ device checks radio_DHCP.
        if(SpeedTestConfig.deviceSpeedType!= SpeedTestOpenApi.DeviceSpeedType.GEQ){
            wifiRadio.setVisibility(View.VISIBLE);
        }else {
            wifiRadio.setVisibility(View.GONE);
            if(netMethod==4){
                netMethod=1;
            }
        }
        // check() runs before setupDialog attaches the change listener, so the matching layout has
        // to be applied here directly.
        if (netMethod == 1) {
            netMethodGroup.check(R.id.radio_DHCP);
            applyDhcpLayout();
        } else if (netMethod == 2) {
            netMethodGroup.check(R.id.radio_PPPOE);
            applyPppoeLayout();
        } else if (netMethod == 4) {
            netMethodGroup.check(R.id.radio_wifi);
            applyDhcpLayout();
        } else {
            netMethodGroup.check(R.id.radio_STAICIP);
            applyStaticIpLayout();
        }

    }


    /**
     * For example, "45" becomes 30, the field is rewritten to "30" and a toast appears, while "0"
     * or "-3" becomes 1. Empty input uses RegionControl.RETRY_COUNT, which is then clamped the
     * same way. Non-numeric text makes parseInt throw, and applyNetConfig catches that.
     */
    public int readTestTime() {
        String testTimeStr = testTimeEdit.getText().toString().trim();
        if (testTimeStr.isEmpty()) {
            testTimeStr="" + RegionControl.RETRY_COUNT;
        }
        int testTime = Integer.parseInt(testTimeStr);
        if (testTime < 1) {
            testTime = 1;
            testTimeEdit.setText("1");
            Toast.makeText(context, R.string.key_test_time_more_than_1, Toast.LENGTH_LONG).show();
        } else if (testTime > 30) {
            testTime = 30;
            testTimeEdit.setText("30");
            Toast.makeText(context, R.string.key_test_time_less_than_30, Toast.LENGTH_LONG).show();
        }
        return testTime;
    }
    /**
     * Same 1..30 clamp for the thread count. Empty input uses SpeedTestConfig.defaultThreadCount.
     */
    public int readThreadNumber() {
        String threadNumberStr = threadNumberEdit.getText().toString().trim();
        if (threadNumberStr.isEmpty()) {
            threadNumberStr = "" + SpeedTestConfig.defaultThreadCount;
        }
        int testTime = Integer.parseInt(threadNumberStr);
        if (testTime < 1) {
            testTime = 1;
            threadNumberEdit.setText("1");
            Toast.makeText(context, R.string.key_thread_number_more_than_1, Toast.LENGTH_LONG).show();
        } else if (testTime > 30) {
            testTime = 30;
            threadNumberEdit.setText("30");
            Toast.makeText(context, R.string.key_thread_number_less_than_30, Toast.LENGTH_LONG).show();
        }
        return testTime;
    }

    public void applyNetConfig() {
        // Both readers run inside the try below. A non-numeric entry is reported as a parameter
        // error and nothing is applied.
        try {
            testTime = readTestTime();
            threadNumber = readThreadNumber();
            // netMethod is set before saveInputs in each case because saveInputs chooses which
            // fields to store from it and saves it as whichType.
            switch (netMethodGroup.getCheckedRadioButtonId()) {
                case R.id.radio_DHCP:
                    netMethod = 1;
                    saveInputs();
                    netConfig = SpeedTestOpenApi.getParamToDHCP();
                    break;
                case R.id.radio_PPPOE:
                    netMethod = 2;
                    saveInputs();
                    // The PPPoE credentials are the trimmed texts of the PPPoE fields, not of
                    // accountEdit.
                    netConfig = SpeedTestOpenApi.getParamToPPPoe(pppoeAccountEdit.getText().toString().trim(), passwordEdit.getText().toString().trim());
                    break;
                case R.id.radio_STAICIP:
                    netMethod = 3;
                    saveInputs();
                    // Passes the IP first, then the gateway, the mask and the DNS.
                    netConfig = SpeedTestOpenApi.getParamToStaticIP(staticIpEdit.getText().toString().trim(), gatewayEdit.getText()
                            .toString().trim(), maskEdit.getText().toString().trim(),
                            dnsEdit.getText().toString().trim());
                    break;
                case R.id.radio_wifi:
                    netMethod = 4;
                    // Wi-Fi gets an empty Netconfigurate instead of one from a SpeedTestOpenApi
                    // factory, and Ethernet is reset after applying, further below.
                    netConfig = new SpeedTestOpenApi.Netconfigurate();
                    saveInputs();
                    break;
                // When no radio is checked, nothing is saved and netConfig keeps whatever it held
                // before.
                default:
                    break;
            }
        } catch (Exception e) {
            // Cleared so that a failed read does not leave an earlier configuration behind.
            // Returning here skips both the apply and the callback.
            netConfig = null;
            e.printStackTrace();
            Logger.logInfo(TAG, "参数异常赋值");
            Toast.makeText(context, R.string.key_param_err_order_send_false,
                    Toast.LENGTH_LONG).show();
            return;
        }
        // Built after saveInputs so the JSON carries the account and thread count that were just
        // stored.
        JSONObject jsonObject = buildParams();
        try {
            // A failure here is only printed, and the Ethernet reset and the callback below still
            // run.
            NetConfigApplier.applyNetConfig(netConfig, notifyHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (netMethod == 4){
            NetCardManager.resetEthernet();
        }
        resultCallback.onResult(jsonObject);
    }

    public void setupDialog() {
        loadSettings();
        // Radio changes only switch the visible fields. Nothing is saved until the positive button
        // is pressed.
        netMethodGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,int checkedId) {
                        switch (group.getCheckedRadioButtonId()) {
                            case R.id.radio_DHCP:
                            case R.id.radio_wifi:
                                applyDhcpLayout();
                                break;
                            case R.id.radio_PPPOE:
                                applyPppoeLayout();
                                break;
                            // Any other id, including the static IP radio, shows the static IP
                            // layout.
                            default:
                                applyStaticIpLayout();
                                break;
                        }
                    }
                });


        AlertDialog.Builder builder = new AlertDialog.Builder(context);


        builder.setInverseBackgroundForced(true);
        builder.setView(view);
        builder.setTitle(R.string.settings);
        // Cancel only logs. The standard AlertDialog button closes the dialog, and nothing is
        // saved.
        builder.setNegativeButton(R.string.key_canncel_exit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.logInfo(TAG, "点击KEY" + which);
                    }
                });
        builder.setPositiveButton(R.string.settings,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.logInfo(TAG, "点击KEY" + which);
                        // applyNetConfig runs only when NetTool.checkClickInterval returns true
                        // for this button.
                        if (NetTool.checkClickInterval(which)) {
                            applyNetConfig();
                        }
                    }
                });

        dialog = builder.create();

        // Touches outside the dialog do not cancel it.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

    }



    /**
     * 负责PPPOE测试方式的布局调整
     */
    public void applyPppoeLayout() {
        // passwordLabel is reused as the mask label in the static IP layout, so both label texts
        // are set back at the end of this method.
        pppoeAccountLabel.setVisibility(View.VISIBLE);
        passwordEdit.setVisibility(View.VISIBLE);
        pppoeAccountEdit.setVisibility(View.VISIBLE);
        passwordLabel.setVisibility(View.VISIBLE);

        staticIpLabel.setVisibility(View.GONE);
        maskEdit.setVisibility(View.GONE);
        gatewayEdit.setVisibility(View.GONE);
        dnsEdit.setVisibility(View.GONE);
        gatewayLabel.setVisibility(View.GONE);
        dnsLabel.setVisibility(View.GONE);
        staticIpEdit.setVisibility(View.GONE);
        // The fields are refilled from the saved "Account" and "Password" each time PPPoE is
        // chosen, so edits that were not saved get replaced. "test" is the default for both.
        pppoeAccountEdit.setText(Prefs.getPrefString(context, "Account",
                "test"));
        passwordEdit.setText(Prefs.getPrefString(context, "Password",
                "test"));
        pppoeAccountLabel.setText(R.string.key_pppoe_accounts);
        passwordLabel.setText(R.string.key_pppoe_password);
    }

    /**
     * 保存账户密码等信息
     */
    public void saveInputs() {
        // Only the fields of the chosen method are stored. The account, method, test time and
        // thread count are stored for every method.
        if (netMethod == 2) {

            Prefs.putPrefString(this.context, "Account",
                    pppoeAccountEdit.getText().toString()
                            .trim());
            Prefs.putPrefString(context, "Password",
                    passwordEdit.getText()
                            .toString().trim());
        } else if (netMethod == 3) {

            // These four keys are the ones applyStaticIpLayout loads its fields from.
            Prefs.putPrefString(context, "staticIP",
                    staticIpEdit.getText().toString()
                            .trim());
            Prefs.putPrefString(context, "Gateway", gatewayEdit.getText()
                    .toString().trim());
            Prefs.putPrefString(context, "Mask",
                    maskEdit.getText().toString()
                            .trim());
            Prefs.putPrefString(context, "DNS",
                    dnsEdit.getText()
                            .toString().trim());
        }

        // Stored for every method, and buildParams and loadSettings read "UserAccount" back.
        Prefs.putPrefString(context, "UserAccount",
                accountEdit.getText().toString().trim());

        // Restored by loadSettings the next time the dialog is built.
        Prefs.putPrefInt(context, "whichType", netMethod);
        Prefs.putPrefInt(context, "testtime", testTime);
        Prefs.putPrefInt(context, "threadnumber", threadNumber);
    }

    /**
     * 负责静态IP的测试方式布局处理
     */
    public void applyStaticIpLayout() {
        pppoeAccountLabel.setVisibility(View.VISIBLE);
        staticIpLabel.setVisibility(View.VISIBLE);
        passwordLabel.setVisibility(View.VISIBLE);
        gatewayLabel.setVisibility(View.VISIBLE);
        dnsLabel.setVisibility(View.VISIBLE);



        passwordEdit.setVisibility(View.GONE);
        pppoeAccountEdit.setVisibility(View.GONE);
        maskEdit.setVisibility(View.VISIBLE);
        gatewayEdit.setVisibility(View.VISIBLE);
        dnsEdit.setVisibility(View.VISIBLE);
        staticIpEdit.setVisibility(View.VISIBLE);
        pppoeAccountLabel.setVisibility(View.GONE);
        pppoeAccountEdit.setVisibility(View.GONE);

        // staticIpLabel gets a literal text, and passwordLabel is reused to title the mask field.
        staticIpLabel.setText("IP：");
        passwordLabel.setText(R.string.key_subMask);

        // Saved values fill the fields, and the fixed defaults apply when nothing has been stored.
        staticIpEdit.setText(Prefs.getPrefString(context, "staticIP",
                "192.168.200.5"));
        gatewayEdit.setText(Prefs.getPrefString(context, "Gateway",
                "192.168.200.254"));
        maskEdit.setText(Prefs.getPrefString(context, "Mask",
                "255.255.255.0"));
        dnsEdit.setText(Prefs.getPrefString(context, "DNS",
                "114.114.114.114"));

        // Device type 358 always shows fixed IP and gateway values over the saved ones, while the
        // mask and DNS still come from preferences. For 375 the saved values are loaded the same
        // way as above.
        if (deviceType == 358) {
            staticIpEdit.setText("192.168.2.221");
            gatewayEdit.setText("192.168.2.1");
        } else if (deviceType == 375){
            staticIpEdit.setText(Prefs.getPrefString(context, "staticIP",
                    "192.168.200.5"));
            gatewayEdit.setText(Prefs.getPrefString(context, "Gateway",
                    "192.168.200.254"));
            maskEdit.setText(Prefs.getPrefString(context, "Mask",
                    "255.255.255.0"));
            dnsEdit.setText(Prefs.getPrefString(context, "DNS",
                    "114.114.114.114"));
        }
    }
}
