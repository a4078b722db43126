/*
 * Builds and shows a speed-test settings dialog, then turns the user's choices into a network
 * configuration and a JSON request. The constructor inflates the layout, binds the views and calls
 * showDialog. showDialog runs loadSettings to restore stored preferences and pick the connection
 * type, then wires the radio group to switch which input fields are visible. The positive button
 * runs submit, which validates the thread count, builds a SpeedTestOpenApi.Netconfigurate for the
 * checked type, stores settings through saveSettings, applies the config through NetConfigApplier
 * and hands buildRequestJson's result to the callback. Instance fields carry state between these
 * steps; the AlertDialog is held in a static field.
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
import com.ralvivan.speedtest.banana.SpeedTest.ServerSetDialog;
import com.ralvivan.speedtest.pdaself.NetConfigApplier;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.speedtest.util.SpeedTestConfig;
import com.ralvivan.support.openapi.IHandlerLikeNotify;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.Endpoints;

import org.json.JSONException;
import org.json.JSONObject;

public class SichuanSetDialog extends PopSetDialog {

    public static String LOG_TAG = "PopSetDialogFactory";
    /**
     * Stored under the whichType preference. loadSettings may override it per device type, and
     * submit resets it from the checked radio button.
     */
    public int connectType = 1;
    public EditText accountInput;
    public String account = "";
    public IHandlerLikeNotify notifyListener;
    public EditText passwordInput;
    public String password = "";
    /**
     * Device code from the caller. 0x166, 0x177 and 16 each limit the offered connection types in
     * loadSettings, and 16 also sets specialLineSpeedTestFlag in the request.
     */
    public int deviceType = 0;
    public Context context;
    public LayoutInflater inflater;
    public TextView accountLabel;
    public TextView passwordLabel;
    public EditText maskInput;
    public EditText gatewayInput;
    public EditText dnsInput;
    public TextView gatewayLabel;
    public TextView dnsLabel;
    public EditText staticIpInput;
    public RadioGroup netMethodGroup;
    public RadioButton dhcpRadio;
    public RadioButton staticIpRadio;
    public RadioButton pppoeRadio;
    public RadioButton wifiRadio;
    public TextView threadNumLabel;
    public EditText threadNumInput;
    /**
     * Kept in step with the threadnumber preference, but buildRequestJson reads the preference,
     * not this field.
     */
    public int threadNumber = SpeedTestConfig.defaultThreadCount;
    public EditText gongdanInput;
    public TextView gongdanLabel;
    /**
     * Loaded from the testtime preference, but submit overwrites it with 20 before saving, so
     * every submit stores 20.
     */
    public int testTime = SpeedTestConfig.sampleCount;
    public PopSetDialog.ResultCallback callback;
    public View view;
    /**
     * Set by submit from the checked radio button, and cleared to null when building it throws.
     */
    public SpeedTestOpenApi.Netconfigurate netConfig = null;
    public String unit = "";
    public String imei = "";
    /**
     * Static, so all instances share one reference, and dismiss closes whichever dialog was
     * created last.
     */
    public static AlertDialog dialog;
    public TextView typeText;
    public TextView workNoText;

    /**
     * @param callback     回调
     */
    public SichuanSetDialog(Context context, int deviceType, PopSetDialog.ResultCallback callback
            , IHandlerLikeNotify listener) {
        this.context = context;
        this.callback = callback;

        this.notifyListener = listener;
        this.deviceType = deviceType;
        this.inflater = LayoutInflater.from(context);

        this.view = inflater.inflate(R.layout.dialog_sichuan_set, null);

        View view = this.view;


        typeText = view.findViewById(R.id.textViewtype);
        workNoText = view.findViewById(R.id.textViewSetWorkNo);
        accountLabel = view.findViewById(R.id.textView_account);
        passwordLabel = view.findViewById(R.id.textView_password);
        accountInput = view.findViewById(R.id.editText_account);
        passwordInput = view.findViewById(R.id.editText_password);
        maskInput = view.findViewById(R.id.editText_mask);
        gatewayInput = view.findViewById(R.id.editText_gateway);
        dnsInput = view.findViewById(R.id.editText_DNS);
        gatewayLabel = view.findViewById(R.id.textView_gateway);
        dnsLabel = view.findViewById(R.id.textView_DNS);
        netMethodGroup = view.findViewById(R.id.netmethod);
        staticIpInput = view.findViewById(R.id.editText_static_ip);
        dhcpRadio = view.findViewById(R.id.radio_DHCP);
        staticIpRadio = view.findViewById(R.id.radio_STAICIP);
        pppoeRadio = view.findViewById(R.id.radio_PPPOE);
        wifiRadio = view.findViewById(R.id.radio_wifi);

        threadNumLabel = view.findViewById(R.id.textview_openThreadNum);
        threadNumInput = view.findViewById(R.id.editText_threadnumber);

        gongdanLabel = view.findViewById(R.id.textView_GongDanAccount);
        gongdanInput = view.findViewById(R.id.editText_GongDanAccount);


        // Construction shows the dialog at once, so every view must be bound before this call.
        showDialog();
    }

    @Override
    public void dismiss() {
        // Guards against dismiss being called before any dialog has been created.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public JSONObject buildRequestJson() {
        // Rereads the preference instead of using the field. When called from submit, saveSettings
        // has just stored the validated count, so both agree.
        threadNumber = Prefs.getPrefInt(context, "threadnumber", SpeedTestConfig.defaultThreadCount);
        JSONObject json = new JSONObject();
        try {
            json.put("unit", unit);
            json.put("threadnumber", threadNumber);
            json.put("testtime", testTime);
            // serverAddress is the static value chosen in loadSettings from the KEY_Radio
            // preference.
            json.put("serverip", ServerSetDialog.serverAddress);

            // The work order number comes straight from the field as typed (trimmed), not from the
            // stored preference.
            json.put("TaskInfoID", gongdanInput.getText().toString().trim());
            json.put("EmpGetInfoUrl", Endpoints.url("http://203.0.113.10:8010/SCPDA/getPersonCode?imei=") + imei);
            json.put("IMEI", imei);//本机IMEI号

            if (deviceType == 16) {
                json.put("specialLineSpeedTestFlag", 1);
            } else {
                json.put("specialLineSpeedTestFlag", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;

    }

    /**
     * 显示DHCP
     */
    public void showDhcpFields() {
        Logger.logDebug(LOG_TAG, "\u672c\u6b21\u9009\u53d6\u7684\u662fDHCP");
        // Hides every credential and addressing field, because DHCP and wireless take no input
        // here.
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

    public void loadSettings() {


        // showDialog overwrites this right after loadSettings returns, so the stored unit has no
        // effect on requests.
        unit = Prefs.getPrefString(context, "whichUnit", "Mbps");
        // KEY_Radio 0 (also the value when nothing is stored) selects the default server and
        // writes 0 back. Any other value uses the stored serverip.
        if (Prefs.getPrefInt(context, "KEY_Radio", 0) == 0) {//默认用配置里面地址
            ServerSetDialog.serverAddress = ServerSetDialog.defaultServer;
            Prefs.putPrefInt(context, "KEY_Radio", 0);
        } else {
            ServerSetDialog.serverAddress = Prefs.getPrefString(context, "serverip", ServerSetDialog.defaultServer);
        }
        threadNumber = Prefs.getPrefInt(context, "threadnumber", SpeedTestConfig.defaultThreadCount);
        testTime = Prefs.getPrefInt(context, "testtime", SpeedTestConfig.sampleCount);
        imei = SpeedTestOpenApi.getIMEI();
        threadNumInput.setText("" + threadNumber);// 线程数
        connectType = Prefs.getPrefInt(context, "whichType", 1);// 连接类型
        // GEQ devices hide the wireless option, so a stored type 4 falls back to 3 and the checked
        // button stays visible.
        if (!(SpeedTestConfig.deviceSpeedType == SpeedTestOpenApi.DeviceSpeedType.GEQ)) {
            this.wifiRadio.setVisibility(View.VISIBLE);
        } else {
            this.wifiRadio.setVisibility(View.GONE);// GEQ设备不显示wifi
            if (this.connectType == 4)
            {
                this.connectType = 3;
            }
        }


        // 0x166 is 358 and 0x177 is 375, the same codes showStaticIpFields tests in decimal. These
        // branches run after the stored type is read and override it. For device 16 all four
        // buttons are hidden while static IP is still checked.
        if (this.deviceType == 0x166) {
            this.dhcpRadio.setVisibility(View.VISIBLE);
            this.pppoeRadio.setVisibility(View.GONE);
            this.staticIpRadio.setVisibility(View.GONE);
            this.wifiRadio.setVisibility(View.GONE);
            this.connectType = 1;
        } else if (this.deviceType == 0x177) {
            this.dhcpRadio.setVisibility(View.GONE);
            this.pppoeRadio.setVisibility(View.VISIBLE);
            this.staticIpRadio.setVisibility(View.GONE);
            this.wifiRadio.setVisibility(View.GONE);
            this.connectType = 2;
        } else if (this.deviceType == 16)//专线测速仪
        {
            this.dhcpRadio.setVisibility(View.GONE);
            this.pppoeRadio.setVisibility(View.GONE);
            this.staticIpRadio.setVisibility(View.GONE);
            this.wifiRadio.setVisibility(View.GONE);
            typeText.setText("\u7f51\u7edc\u8bbe\u7f6e");
            workNoText.setText("\u5de5\u5355\u6d41\u6c34\u53f7(\u4e0d\u53ef\u4e3a\u7a7a)");
            //静态IP
            this.connectType = 3;
        }

        // Java matches case labels by value, not by order, so case 4 after default is still
        // reached for 4. For example, 7 lands on default and selects static IP.
        switch (this.connectType) {// 类型{1动态,2PPPOE,3静态,4,无线}，其余按静态处理
            case 1:
                this.netMethodGroup.check(R.id.radio_DHCP);
                // When called from showDialog, check() triggers no listener because none is
                // attached yet, so the matching show method is called explicitly.
                this.showDhcpFields();
                break;

            case 2:
                this.netMethodGroup.check(R.id.radio_PPPOE);
                this.showPppoeFields();
                break;

            case 3:
            default:
                this.netMethodGroup.check(R.id.radio_STAICIP);
                this.showStaticIpFields();
                break;

            case 4:
                this.netMethodGroup.check(R.id.radio_wifi);
                this.showDhcpFields();
                break;
        }


        // Restores the last work order number, with a fixed fallback when none is stored.
        gongdanInput.setText(Prefs.getPrefString(context, "gongdanhao", "02204120995"));
    }

    /**
     * Empty or unparsable input falls back to defaultThreadCount. The result is clamped to 1..30 (0 gives 1, 45 gives
     * 30), and the field is rewritten so the user sees the clamped value.
     */
    public int readThreadNumber() {
        String threadNum = threadNumInput.getText().toString().trim();
        // Empty input becomes the default as text and goes through the same parse and clamp path.
        // The field stays empty unless clamping rewrites it.
        if (threadNum.isEmpty()) {
            threadNum = "" + SpeedTestConfig.defaultThreadCount;
        }
        int selectedThreadNumber;
        try {
            selectedThreadNumber = Integer.parseInt(threadNum);
        } catch (NumberFormatException e) {
            selectedThreadNumber = SpeedTestConfig.defaultThreadCount;
            threadNumInput.setText("" + selectedThreadNumber);
        }

        if (selectedThreadNumber < 1) {
            selectedThreadNumber = 1;
            threadNumInput.setText("1");// 最小是1
            Toast.makeText(context, R.string.key_thread_number_more_than_1, Toast.LENGTH_LONG).show();
        } else if (selectedThreadNumber > 30) {
            selectedThreadNumber = 30;
            threadNumInput.setText("30");// 最大是30
            Toast.makeText(context, R.string.key_thread_number_less_than_30, Toast.LENGTH_LONG).show();
        }
        return selectedThreadNumber;
    }

    /**
     * 提交参数
     */
    public void submit() {
        // readThreadNumber may rewrite the field and show a toast, but it never stops the
        // submission.
        threadNumber = readThreadNumber();

        // Fixed at 20 regardless of the loaded value, and saveSettings then stores it.
        testTime = 20;
        try {
            // Each branch sets connectType before saveSettings, which picks the extra fields to
            // store from it. If no button is checked, no case matches: nothing is saved and
            // netConfig keeps its previous value.
            switch (this.netMethodGroup.getCheckedRadioButtonId()) {

                case R.id.radio_DHCP:// DHCP
                    this.connectType = 1;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToDHCP();
                    break;
                case R.id.radio_PPPOE:// PPPOE
                    this.connectType = 2;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToPPPoe(accountInput.getText().toString().trim()
                            , passwordInput.getText().toString().trim());
                    break;
                case R.id.radio_STAICIP:// 静态IP
                    this.connectType = 3;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToStaticIP(staticIpInput.getText().toString().trim()
                            , gatewayInput.getText().toString().trim()
                            , maskInput.getText().toString().trim()
                            , dnsInput.getText().toString().trim());
                    break;
                case R.id.radio_wifi:// 无线网络
                    this.connectType = 4;
                    // Wireless needs no parameters, so a default Netconfigurate is created and
                    // passed to NetConfigApplier unchanged.
                    netConfig = new SpeedTestOpenApi.Netconfigurate();
                    saveSettings();
                    break;
            }
        } catch (Exception e) {
            netConfig = null;
            e.printStackTrace();
            Logger.logInfo(LOG_TAG, "\u53c2\u6570\u5f02\u5e38\u8d4b\u503c");
            Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
            return;
        }
        // Built after saveSettings, so the thread count read back from preferences is the
        // validated one.
        JSONObject json = buildRequestJson();
        try {
            NetConfigApplier.applyNetConfig(netConfig, notifyListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (connectType == 4) {
            // In wireless mode the ethernet card is reset after the config has been applied.
            NetCardManager.resetEthernet();
        }
        this.callback.onResult(json);
    }

    public void showDialog() {
        // Set before loadSettings, which may later change other labels for device 16.
        gongdanLabel.setText(R.string.key_sheetnumer);
        loadSettings();

        // Overrides the unit loaded from whichUnit, so requests always carry Mbps.
        unit = "Mbps";

        // Attached after loadSettings, so only later changes reach it. Wireless shares the DHCP
        // layout, and any other id falls back to the static IP layout.
        this.netMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group,
                                         int checkedId) {
                switch (group.getCheckedRadioButtonId()) {

                    case R.id.radio_DHCP:
                    case R.id.radio_wifi:// 无线网络
                        showDhcpFields();
                        break;
                    case R.id.radio_PPPOE:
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
        // Only logs the click. AlertDialog closes itself on a button press, so cancelling leaves
        // stored settings unchanged.
        builder.setNegativeButton(R.string.key_canncel_exit,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(
                            DialogInterface dialogInterface, int i) {
                        Logger.logInfo(LOG_TAG, "\u70b9\u51fbKEY" + i);

                    }
                });

        builder.setPositiveButton(R.string.settings,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(
                            DialogInterface dialogInterface, int i) {
                        Logger.logInfo(LOG_TAG, "\u70b9\u51fbKEY" + i);
                        // submit runs only when NetTool.checkClickInterval returns true for the
                        // button id i.
                        if (NetTool.checkClickInterval(i)) {
                            submit();
                        }
                    }
                });

        dialog = builder.create();
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 显示PPPOE
     */
    public void showPppoeFields() {
        Logger.logDebug(LOG_TAG, "\u672c\u6b21\u9009\u53d6\u7684\u662fPPPoE");
        // Shows the account and password pair and hides every addressing field.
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
        // Reloads stored credentials each time PPPoE is shown, so switching away and back discards
        // unsaved edits. The defaults apply when nothing is stored.
        accountInput.setText(Prefs.getPrefString(context, "Account", "test"));
        passwordInput.setText(Prefs.getPrefString(context, "Password", "test"));
        // These labels are shared with the static IP layout, which retitles them, so their text is
        // reset here.
        accountLabel.setText(R.string.key_pppoe_accounts);
        passwordLabel.setText(R.string.key_pppoe_password);
    }

    public void saveSettings() {
        // Thread count, test time, server, work order number and connectType are stored on every
        // call.
        Prefs.putPrefInt(context, "threadnumber"
                , threadNumber);
        Prefs.putPrefInt(context, "testtime"
                , testTime);
        Prefs.putPrefString(context, "serverip", ServerSetDialog.serverAddress);
        Prefs.putPrefString(context, "gongdanhao", gongdanInput.getText().toString().trim());
        // Credentials are stored only for type 2 and addressing only for type 3, so saving under
        // DHCP or wireless leaves previously stored values untouched.
        if (connectType == 2) {
            Prefs.putPrefString(context, "Account"
                    , accountInput.getText().toString().trim());
            Prefs.putPrefString(context, "Password"
                    , passwordInput.getText().toString().trim());
        } else if (connectType == 3) {
            Prefs.putPrefString(context, "staticIP"
                    , staticIpInput.getText().toString().trim());
            Prefs.putPrefString(context, "Gateway"
                    , gatewayInput.getText().toString().trim());
            Prefs.putPrefString(context, "Mask"
                    , maskInput.getText().toString().trim());
            Prefs.putPrefString(context, "DNS"
                    , dnsInput.getText().toString().trim());
        }
        Prefs.putPrefInt(context, "whichType"
                , connectType);
    }

    public void showStaticIpFields() {
        Logger.logDebug(LOG_TAG, "\u672c\u6b21\u9009\u53d6\u7684\u662f\u9759\u6001IP");
        // Reuses accountLabel and passwordLabel as the IP and subnet-mask labels, hides the
        // account and password inputs, and shows the four address inputs.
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
        // Stored values with fixed defaults. Each switch to static IP reloads them, discarding
        // unsaved edits.
        staticIpInput.setText(Prefs.getPrefString(context, "staticIP", "192.168.200.5"));
        gatewayInput.setText(Prefs.getPrefString(context, "Gateway", "192.168.200.254"));
        maskInput.setText(Prefs.getPrefString(context, "Mask", "255.255.255.0"));
        dnsInput.setText(Prefs.getPrefString(context, "DNS", "114.114.114.114"));
        // Device 358 gets a fixed IP and gateway whatever is stored. 375 and 16 repeat the same
        // stored-or-default lookup as above.
        if (this.deviceType == 358) {
            staticIpInput.setText("192.168.2.221");
            gatewayInput.setText("192.168.2.1");
        } else if (this.deviceType == 375 || this.deviceType == 16) {
            staticIpInput.setText(Prefs.getPrefString(context, "staticIP", "192.168.200.5"));
            gatewayInput.setText(Prefs.getPrefString(context, "Gateway", "192.168.200.254"));
            maskInput.setText(Prefs.getPrefString(context, "Mask", "255.255.255.0"));
            dnsInput.setText(Prefs.getPrefString(context, "DNS", "114.114.114.114"));
        }
    }
}
