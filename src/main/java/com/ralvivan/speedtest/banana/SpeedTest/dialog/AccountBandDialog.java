/*
 * Shows a settings dialog for choosing how the device connects (DHCP, PPPoE, static IP or WiFi),
 * along with the test account, sample count, thread count, band and area, then applies the chosen
 * network configuration and reports the settings as JSON. The constructor inflates the layout,
 * binds each widget and calls show2, which runs loadSettings to fill the widgets from Prefs,
 * attaches listeners and shows the dialog at once. The show* methods toggle which connection
 * fields are visible, and the spinner listeners keep band and areaCode in step with the
 * selections. When the positive button is pressed, submit clamps the numeric inputs, saves them
 * through saveSettings, builds and applies the network config, and passes buildJson's result to
 * the callback.
 */
package com.ralvivan.speedtest.banana.SpeedTest.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.banana.SpeedTest.format.RegionControl;
import com.ralvivan.speedtest.pdaself.NetConfigApplier;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.speedtest.util.SpeedTestConfig;
import app.logger.Logger;
import app.netcard.NetCardManager;
import com.ralvivan.support.openapi.IHandlerLikeNotify;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBandDialog extends PopSetDialog {

    public LayoutInflater inflater;
    public View view;
    public Context context;
    /**
     * Static, so it holds the dialog most recently shown by any instance, and dismiss closes that
     * one.
     */
    public static AlertDialog dialog;

    public static String TAG = "PopAccountThreadBandDialog";

    public EditText pppoeAccountInput;
    public EditText staticIpInput;
    public EditText accountInput;
    public EditText passwordInput;
    public EditText gatewayInput;
    public EditText dnsInput;
    public EditText maskInput;
    public EditText threadInput;
    public EditText testTimeInput;
    public RadioButton dhcpRadio;
    public RadioButton staticIpRadio;
    public RadioButton pppoeRadio;
    public RadioButton wifiRadio;
    public RadioGroup netMethodGroup;
    public Spinner bandSpinner;
    public Spinner areaSpinner;

    public TextView passwordLabel;
    public TextView pppoeAccountLabel;
    public TextView staticIpLabel;
    public TextView gatewayLabel;
    public TextView dnsLabel;

    public int testTime;
    /**
     * loadSettings and buildJson overwrite this from Prefs; submit then replaces it with the
     * clamped value from the thread field.
     */
    public int threadNumber = SpeedTestConfig.defaultThreadCount;
    /**
     * No input field feeds this value, so saveSettings writes back whatever was last read from
     * Prefs.
     */
    public int threadNumberUp = SpeedTestConfig.defaultUploadThreadCount;
    /**
     * Uses the same numbering as the radio buttons in loadSettings and decides which extra fields
     * saveSettings stores.
     */
    public int connectType = 1;
    /**
     * Spinner position, persisted under "band". The band field below holds the integer parsed from
     * that entry's text, so each band entry must be a numeric string.
     */
    public int bandIndex=4;
    public int band = 100;
    /**
     * Position 3 has no case in areaCodeFor and falls to its default, so these two defaults agree.
     */
    public int areaIndex=3;
    public String areaCode="020";

    public int netType = 0;
    public ResultCallback callback;
    public IHandlerLikeNotify notify;

    /**
     * Set by submit to the configuration handed to NetConfigApplier, and reset to null when
     * reading the inputs threw.
     */
    public SpeedTestOpenApi.Netconfigurate netConfig = null;

    // 地区下拉列表位置对应的区号
    private String areaCodeFor(int position) {
        // Any position with no case returns "020", including 3 and anything past 20.
        switch (position){
            case 0:
                return "0768";
            case 1:
                return "0769";
            case 2:
                return "0757";
            case 4:
                return "0762";
            case 5:
                return "0752";
            case 6:
                return "0750";
            case 7:
                return "0663";
            case 8:
                return "0668";
            case 9:
                return "0753";
            case 10:
                return "0763";
            case 11:
                return "0754";
            case 12:
                return "0660";
            case 13:
                return "0751";
            case 14:
                return "0755";
            case 15:
                return "0662";
            case 16:
                return "0766";
            case 17:
                return "0759";
            case 18:
                return "0758";
            case 19:
                return "0760";
            case 20:
                return "0756";
            default:
                return "020";
        }
    }

    @Override
    public void dismiss(){
        // Stays null only until some AccountBandDialog has been constructed, because the
        // constructor always ends in show2.
        if (dialog!=null){
            dialog.dismiss();
        }
    }

    public JSONObject buildJson(){
        // Re-reads the thread counts from Prefs instead of using the fields, so the JSON carries
        // what saveSettings just stored. The account likewise comes from the saved "UserAccount"
        // value, with "test" as the fallback.
        threadNumber = Prefs.getPrefInt(context,"threadnumber",SpeedTestConfig.defaultThreadCount);
        threadNumberUp = Prefs.getPrefInt(context,"threadNumberUp",SpeedTestConfig.defaultUploadThreadCount);
        String mAccount = Prefs.getPrefString(context, "UserAccount", "test");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", mAccount);
            jsonObject.put("threadnumber", threadNumber);
            jsonObject.put("threadNumberUp", threadNumberUp);
            jsonObject.put("band", band);
            jsonObject.put("areaCode", areaCode);
        } catch (JSONException e) {
            // If a put fails, the partly filled object is still returned.
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Hides every PPPoE and static IP field and label. It is used for both DHCP and WiFi, which
     * need no extra input.
     */
    public void showDhcp(){
        Logger.logDebug(TAG,"本次选取的是DHCP");
        passwordInput.setVisibility(View.GONE);
        passwordLabel.setVisibility(View.GONE);
        maskInput.setVisibility(View.GONE);
        gatewayInput.setVisibility(View.GONE);
        dnsInput.setVisibility(View.GONE);
        gatewayLabel.setVisibility(View.GONE);
        dnsLabel.setVisibility(View.GONE);
        staticIpInput.setVisibility(View.GONE);
        pppoeAccountLabel.setVisibility(View.GONE);
        staticIpLabel.setVisibility(View.GONE);
        pppoeAccountInput.setVisibility(View.GONE);
    }
    /**
     * Building the dialog also shows it, since the last step calls show2.
     */
    public AccountBandDialog(Context context, int netType,
                             final ResultCallback callback, final IHandlerLikeNotify notify) {
        this.context=context;
        this.callback = callback;
        this.notify = notify;
        this.netType=netType;
        inflater = LayoutInflater.from(context);
        // Inflated with no parent because the view is later handed to AlertDialog.Builder.setView
        // in show2.
        view = inflater.inflate(R.layout.dialog_set_account_thread_band,
                null);
        pppoeAccountLabel = (TextView) view
                .findViewById(R.id.textView_pppoe_account);// PPPoE账号
        staticIpLabel = (TextView) view.findViewById(R.id.textView_static_ip); // IP
        passwordLabel = (TextView) view.findViewById(R.id.textView_password);// 密码
        pppoeAccountInput = (EditText) view
                .findViewById(R.id.editText_pppoe_account);
        accountInput = (EditText) view.findViewById(R.id.editText_account);
        passwordInput = (EditText) view.findViewById(R.id.editText_password);
        testTimeInput = (EditText) view.findViewById(R.id.editText_testtime);
        threadInput = (EditText) view.findViewById(R.id.editText_testthread);
        bandSpinner=(Spinner) view.findViewById(R.id.spinner_band);
        areaSpinner=(Spinner) view.findViewById(R.id.spinner_area);
        maskInput = (EditText) view.findViewById(R.id.editText_mask);
        gatewayInput = (EditText) view.findViewById(R.id.editText_gateway); // 网关
        dnsInput = (EditText) view.findViewById(R.id.editText_DNS);
        gatewayLabel = (TextView) view.findViewById(R.id.textView_gateway);
        dnsLabel = (TextView) view.findViewById(R.id.textView_DNS);
        netMethodGroup = (RadioGroup) view.findViewById(R.id.netmethod);
        staticIpInput = (EditText) view.findViewById(R.id.editText_static_ip);// 静态IP
        dhcpRadio = (RadioButton) view.findViewById(R.id.radio_DHCP);
        staticIpRadio = (RadioButton) view.findViewById(R.id.radio_STAICIP);
        pppoeRadio = (RadioButton) view.findViewById(R.id.radio_PPPOE);
        wifiRadio = (RadioButton) view.findViewById(R.id.radio_wifi);
        show2();
    }

    /**
     * Fills the widgets from Prefs and picks the initial connection kind. show2 runs it before
     * attaching any listener, which is why band and areaCode are derived here straight from the
     * restored selections.
     */
    public void loadSettings() {
        connectType = Prefs.getPrefInt(context, "whichType", 1);
        testTime = Prefs.getPrefInt(context, "testtime", SpeedTestConfig.sampleCount);
        threadNumber = Prefs.getPrefInt(context, "threadnumber", SpeedTestConfig.defaultThreadCount);
        threadNumberUp = Prefs.getPrefInt(context, "threadNumberUp", SpeedTestConfig.defaultUploadThreadCount);
        bandIndex=Prefs.getPrefInt(context,"band",4);
        areaIndex=Prefs.getPrefInt(context,"selectAreaNo",3);
        accountInput.setText(Prefs.getPrefString(context,"UserAccount","test"));
        testTimeInput.setText(testTime + "");
        threadInput.setText(threadNumber + "");
        bandSpinner.setSelection(bandIndex,true);
        areaSpinner.setSelection(areaIndex,true);
        // The selected item's text is parsed as the band number, so a non-numeric entry would
        // throw during construction.
        band =Integer.parseInt((String)bandSpinner.getSelectedItem());
        areaCode =areaCodeFor(areaIndex);

        // 连接方式：1 DHCP，2 PPPoE，3 静态IP，4 WiFi
        if (netType == 358) {
            // netType 358 offers only DHCP and 375 only PPPoE, each forcing connectType to match
            // regardless of what was saved. Other netType values leave the radios as laid out and
            // keep the saved type.
            dhcpRadio.setVisibility(View.VISIBLE);
            pppoeRadio.setVisibility(View.GONE);
            staticIpRadio.setVisibility(View.GONE);
            connectType = 1;
        } else if (netType == 375) {
            dhcpRadio.setVisibility(View.GONE);
            pppoeRadio.setVisibility(View.VISIBLE);
            staticIpRadio.setVisibility(View.GONE);
            connectType = 2;
        }
        // The WiFi option is shown only when the device speed type is not GEQ. Otherwise a saved
        // WiFi choice (4) drops to DHCP (1), so a hidden radio is never checked.
        if (SpeedTestConfig.deviceSpeedType != SpeedTestOpenApi.DeviceSpeedType.GEQ) {
            wifiRadio.setVisibility(View.VISIBLE);
        } else
        {
            wifiRadio.setVisibility(View.GONE);
            if (connectType == 4) {
                connectType = 1;
            }
        }
        // No change listener is attached yet at this point, so checking a radio shows nothing by
        // itself and the matching show* call is made here. Any stored value other than 1, 2 or 4
        // lands on static IP.
        if (connectType == 1) {
            netMethodGroup.check(R.id.radio_DHCP);
            showDhcp() ;
        } else if (connectType == 2) {
            netMethodGroup.check(R.id.radio_PPPOE);
            showPppoe();
        } else if (connectType == 4) {
            netMethodGroup.check(R.id.radio_wifi);
            showDhcp();
        } else {
            netMethodGroup.check(R.id.radio_STAICIP);
            showStaticIp();
        }
    }

    /**
     * Returns the typed sample count clamped to 1..30, with empty input taking
     * RegionControl.RETRY_COUNT. An out-of-range value is written back into the field with a
     * toast, e.g. 45 becomes 30 and 0 becomes 1. Non-numeric text makes parseInt throw, and submit
     * catches that.
     */
    public int readTestTime() {
        int ret;
        String str = testTimeInput.getText().toString().trim();
        if (str.isEmpty()) {
            str = RegionControl.RETRY_COUNT + "";
        }
        ret = Integer.parseInt(str);
        if (ret < 1) {
            testTimeInput.setText("1");
            Toast.makeText(context, R.string.key_test_time_more_than_1,
                    Toast.LENGTH_LONG).show();
            ret = 1;
        } else if (ret > 30) {
            testTimeInput.setText("30");
            Toast.makeText(context, R.string.key_test_time_less_than_30,
                    Toast.LENGTH_LONG).show();
            ret = 30;
        }
        return ret;
    }

    /**
     * Same rules as readTestTime, with SpeedTestConfig.defaultThreadCount as the default for empty input.
     */
    public int readThreadNumber() {
        int ret;
        String str = threadInput.getText().toString().trim();
        if (str.isEmpty()) {
            str = SpeedTestConfig.defaultThreadCount + "";
        }
        ret = Integer.parseInt(str);
        if (ret < 1) {
            threadInput.setText("1");
            Toast.makeText(context, R.string.key_thread_number_more_than_1,
                    Toast.LENGTH_LONG).show();
            ret = 1;
        } else if (ret > 30) {
            threadInput.setText("30");
            Toast.makeText(context, R.string.key_thread_number_less_than_30,
                    Toast.LENGTH_LONG).show();
            ret = 30;
        }
        return ret;
    }

    /**
     * Reads and clamps both numeric fields first, so saveSettings persists the clamped values.
     * Then, for the checked radio, it sets connectType, saves, and builds the matching netConfig.
     */
    public void submit() {
        try {
            testTime = readTestTime();
            threadNumber = readThreadNumber();
            // If no radio is checked, no case matches: nothing is saved and netConfig keeps its
            // previous value.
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
                            pppoeAccountInput.getText().toString().trim(),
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
                case R.id.radio_wifi:
                    connectType = 4;
                    // WiFi gets an empty configuration object, and unlike the other branches it is
                    // built before saving.
                    netConfig = new SpeedTestOpenApi.Netconfigurate();
                    saveSettings();
                    break;
            }
        }catch (Exception e){
            // Any exception from parsing or from a config builder ends the submit without calling
            // the callback, though settings already saved before the throw stay saved.
            netConfig=null;
            e.printStackTrace();
            Logger.logInfo(TAG,"参数异常赋值");
            Toast.makeText(context,R.string.key_param_err_order_send_false,Toast.LENGTH_LONG).show();
            return;
        }
        // Built after saveSettings, so it reflects the new Prefs values.
        JSONObject json = buildJson();
        try {
            // Errors while applying the config are only printed, and the callback still runs.
            NetConfigApplier.applyNetConfig(netConfig, notify);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For WiFi, the Ethernet card is also reset after the config has been applied.
        if(connectType==4)
        {
            NetCardManager.resetEthernet();
        }
        callback.onResult(json);
    }
    /**
     * Loads the settings, wires the spinners and radio group, then builds the dialog, stores it in
     * the static field and shows it.
     */
    public void show2(){
        loadSettings();
        bandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // The index goes to saveSettings and the parsed number to buildJson.
                bandIndex=arg2;
                band =Integer.parseInt((String)bandSpinner.getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
                // areaIndex is what gets persisted, while areaCode is what goes into the JSON.
                areaIndex=arg2;
                areaCode=areaCodeFor(arg2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        netMethodGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // WiFi shares the DHCP layout. Anything else, the static IP radio
                        // included, shows the static fields.
                        switch (group.getCheckedRadioButtonId()) {
                            case R.id.radio_DHCP:
                                showDhcp();
                                break;
                            case R.id.radio_PPPOE:
                                showPppoe();
                                break;
                            case R.id.radio_wifi:
                                showDhcp();
                                break;
                            default:
                                showStaticIp();
                                break;
                        }
                    }
                });
        AlertDialog.Builder builder =
                new AlertDialog.Builder(context);
        builder.setInverseBackgroundForced(true);
        builder.setView(view);
        builder.setTitle(R.string.settings);
        // The negative button only logs, and the AlertDialog closes itself after either button.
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
                        // submit runs only when NetTool.checkClickInterval accepts this click, so
                        // the dialog can close without submitting.
                        if (NetTool.checkClickInterval(which)) {
                            submit();
                        }

                    }
                });

        dialog=builder.create();
        // Touching outside does not close the dialog, leaving the buttons or the back key as the
        // only ways out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows the PPPoE account and password fields with their labels, then refills them from the
     * saved "Account" and "Password" values (default "test"). Switching away and back therefore
     * discards unsaved edits.
     */
    public void showPppoe() {
        Logger.logDebug(TAG,"本次选取的是PPPoE");
        pppoeAccountLabel.setVisibility(View.VISIBLE);
        passwordInput.setVisibility(View.VISIBLE);
        pppoeAccountInput.setVisibility(View.VISIBLE);
        passwordLabel.setVisibility(View.VISIBLE);
        staticIpLabel.setVisibility(View.GONE);
        maskInput.setVisibility(View.GONE);
        gatewayInput.setVisibility(View.GONE);
        dnsInput.setVisibility(View.GONE);
        gatewayLabel.setVisibility(View.GONE);
        dnsLabel.setVisibility(View.GONE);
        staticIpInput.setVisibility(View.GONE);
        pppoeAccountInput.setText(Prefs.getPrefString(context,
                "Account", "test"));
        passwordInput.setText(Prefs
                .getPrefString(context, "Password", "test"));
        pppoeAccountLabel.setText(R.string.key_pppoe_accounts);
        passwordLabel.setText(R.string.key_pppoe_password);
    }

    /**
     * Always stores the account, connection kind, counts and spinner positions. PPPoE credentials
     * are stored only for type 2 and the four static IP fields only for type 3, so other types
     * leave those saved values untouched.
     */
    public void saveSettings() {
        if (connectType == 2) {
            Prefs.putPrefString(context, "Account", pppoeAccountInput.getText().toString().trim());
            Prefs.putPrefString(context, "Password", passwordInput.getText().toString().trim());
        } else if (connectType == 3) {
            Prefs.putPrefString(context, "staticIP", staticIpInput.getText().toString().trim());
            Prefs.putPrefString(context, "Gateway", gatewayInput.getText().toString().trim());
            Prefs.putPrefString(context, "Mask", maskInput.getText().toString().trim());
            Prefs.putPrefString(context, "DNS", dnsInput.getText().toString().trim());
        }
        Prefs.putPrefString(context,"UserAccount",accountInput.getText().toString().trim());
        Prefs.putPrefInt(context, "whichType", connectType);
        Prefs.putPrefInt(context, "testtime", testTime);
        Prefs.putPrefInt(context, "threadnumber", threadNumber);
        Prefs.putPrefInt(context, "threadNumberUp", threadNumberUp);
        Prefs.putPrefInt(context, "band",bandIndex);
        Prefs.putPrefInt(context, "selectAreaNo",areaIndex);
    }

    /**
     * The password label is relabelled and reused for the mask field. The PPPoE account label is
     * first made visible, but it and its input end hidden. The four address fields are refilled
     * from Prefs with fixed defaults.
     */
    public void showStaticIp() {
        Logger.logDebug(TAG,"本次选取的是静态IP");
        pppoeAccountLabel.setVisibility(View.VISIBLE);
        staticIpLabel.setVisibility(View.VISIBLE);
        passwordLabel.setVisibility(View.VISIBLE);
        gatewayLabel.setVisibility(View.VISIBLE);
        dnsLabel.setVisibility(View.VISIBLE);
        passwordInput.setVisibility(View.GONE);
        pppoeAccountInput.setVisibility(View.GONE);
        maskInput.setVisibility(View.VISIBLE);
        gatewayInput.setVisibility(View.VISIBLE);
        dnsInput.setVisibility(View.VISIBLE);
        staticIpInput.setVisibility(View.VISIBLE);
        pppoeAccountLabel.setVisibility(View.GONE);
        pppoeAccountInput.setVisibility(View.GONE);
        staticIpLabel.setText("IP：");
        passwordLabel.setText(R.string.key_subMask);
        staticIpInput.setText(Prefs.getPrefString(context, "staticIP",
                "192.168.200.5"));
        gatewayInput.setText(Prefs.getPrefString(context, "Gateway",
                "192.168.200.254"));
        maskInput.setText(Prefs.getPrefString(context, "Mask",
                "255.255.255.0"));
        dnsInput.setText(Prefs.getPrefString(context, "DNS",
                "114.114.114.114"));
        // For netType 358 the saved IP and gateway are replaced by fixed addresses, while mask and
        // DNS keep their saved values. 375 reloads the same saved values already set above.
        if (netType == 358) {
            staticIpInput.setText("192.168.2.221");
            gatewayInput.setText("192.168.2.1");
        } else if (netType == 375) {
            staticIpInput.setText(Prefs.getPrefString(context, "staticIP",
                    "192.168.200.5"));
            gatewayInput.setText(Prefs.getPrefString(context, "Gateway",
                    "192.168.200.254"));
            maskInput.setText(Prefs.getPrefString(context, "Mask",
                    "255.255.255.0"));
            dnsInput.setText(Prefs.getPrefString(context, "DNS",
                    "114.114.114.114"));
        }
    }
}
