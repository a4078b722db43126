/*
 * Shows a settings dialog for a speed test where the user picks a connection method (DHCP, PPPoE,
 * static IP or wifi) and enters a test time and a thread count. The constructor looks up the views
 * and calls showDialog. showDialog restores saved choices through loadSettings, attaches a radio
 * listener that shows or hides input fields, and shows the AlertDialog kept in the static
 * currentDialog. The positive button runs startTest, which reads and clamps the inputs, saves
 * them, builds a network configuration and applies it through NetConfigApplier. It then hands the
 * JSON from buildTestParams to the result callback. The connectionType codes 1 to 4 (DHCP, PPPoE,
 * static IP, wifi) tie the saved "whichType" preference to the radio buttons.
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
import com.ralvivan.support.util.Endpoints;
import app.logger.Logger;
import app.netcard.NetCardManager;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkSettingsDialog2 extends PopSetDialog {

    /**
     * Tag passed to every Logger call in this class.
     */
    public static String TAG = "PopShanXiXianCMCCDialog";

    public EditText threadInput;
    public EditText testTimeInput;
    public EditText accountInput;
    public EditText passwordInput;
    public EditText staticIpInput;
    public EditText gatewayInput;
    public EditText maskInput;
    public EditText dnsInput;

    public TextView firstLabel;
    public TextView secondLabel;
    public RadioGroup netMethodGroup;
    public TextView gatewayLabel;
    public TextView dnsLabel;

    public Context context;
    public PopSetDialog.ResultCallback resultCallback;
    public LayoutInflater inflater;
    public View contentView;
    /**
     * Static, so it holds the dialog most recently built by any instance, and dismiss() closes
     * that one.
     */
    public static AlertDialog currentDialog;
    public IHandlerLikeNotify notify;

    /**
     * Connection method code: 1 DHCP, 2 PPPoE, 3 static IP, 4 wifi. It is read from and written to
     * the "whichType" preference.
     */
    public int connectionType;
    /**
     * Sent as "testtime". After startTest it holds the value readTestTime clamped to 1..30.
     */
    public int testTime;
    public int threadNumber;
    public RadioButton pppoeRadio;
    public RadioButton dhcpRadio;
    public RadioButton staticIpRadio;
    public RadioButton wifiRadio;
    /**
     * Only the values 358 and 375 change behaviour, in loadSettings and showStaticIpMode.
     */
    public int deviceType = 0;

    /**
     * Built by startTest from the checked radio button and cleared to null when reading the inputs
     * throws.
     */
    public SpeedTestOpenApi.Netconfigurate netConfig = null;

    /**
     * Every view must be looked up before showDialog runs, because loadSettings and the mode
     * methods write to them. Constructing the object therefore shows the dialog at once.
     */
    public NetworkSettingsDialog2(Context context, int deviceType, PopSetDialog.ResultCallback callback, IHandlerLikeNotify notify) {

        threadNumber = SpeedTestConfig.defaultThreadCount;
        connectionType = 1;
        netConfig = null;
        this.context = context;
        this.resultCallback = callback;
        this.notify = notify;
        this.deviceType = deviceType;

        inflater = LayoutInflater.from(this.context);
        contentView = inflater.inflate(R.layout.dialog_set_threadnumber, null);
        firstLabel = (TextView) contentView.findViewById(R.id.textView_account);
        secondLabel = (TextView) contentView.findViewById(R.id.textView_password);

        accountInput = (EditText) contentView.findViewById(R.id.editText_account);
        passwordInput = (EditText) contentView.findViewById(R.id.editText_password);
        testTimeInput = (EditText) contentView.findViewById(R.id.editText_testtime);

        threadInput = (EditText) contentView.findViewById(R.id.editText_testthread);
        maskInput = (EditText) contentView.findViewById(R.id.editText_mask);
        gatewayInput = (EditText) contentView.findViewById(R.id.editText_gateway);
        dnsInput = (EditText) contentView.findViewById(R.id.editText_DNS);

        gatewayLabel = (TextView) contentView.findViewById(R.id.textView_gateway);
        dnsLabel = (TextView) contentView.findViewById(R.id.textView_DNS);
        netMethodGroup = (RadioGroup) contentView.findViewById(R.id.netmethod);
        staticIpInput = (EditText) contentView.findViewById(R.id.editText_static_ip);

        dhcpRadio = (RadioButton) contentView.findViewById(R.id.radio_DHCP);
        staticIpRadio = (RadioButton) contentView.findViewById(R.id.radio_STAICIP);
        pppoeRadio = (RadioButton) contentView.findViewById(R.id.radio_PPPOE);
        wifiRadio = (RadioButton) contentView.findViewById(R.id.radio_wifi);

        showDialog();
    }

    /**
     * Does nothing if no dialog has been created yet.
     */
    @Override
    public void dismiss() {
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
    }

    /**
     * Rereads the thread count from preferences rather than using the field. Because startTest
     * calls saveSettings first, this picks up the value just clamped and stored.
     */
    public JSONObject buildTestParams() {

        threadNumber = Prefs.getPrefInt(this.context, "threadnumber", SpeedTestConfig.defaultThreadCount);

        JSONObject json = new JSONObject();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
        try {

            json.put("testtime", this.testTime);
            json.put("threadnumber", this.threadNumber);
            // Joins the id from NetTool.getMeid with the current time formatted as twelve digits
            // (year, month, day, hour, minute), so two runs in the same minute get the same index.
            json.put("index", NetTool.getMeid(this.context) + format.format(System.currentTimeMillis()));
            json.put("url", Endpoints.url("http://203.0.113.41:2011/download_pda.php"));
            json.put("resultUploadUrl", Endpoints.url("http://203.0.113.41:2011/speedtest_persist.php"));
            json.put("upUrl", "");

        } catch (JSONException localJSONException) {
            // On failure the partly filled object is still returned.
            localJSONException.printStackTrace();
        }

        return json;
    }

    /**
     * Used for both DHCP and wifi, since neither needs account or address input; it hides every
     * credential and address field and its label.
     */
    public void showDhcpMode() {

        Logger.logDebug(TAG, "本次选取的是DHCP");

        this.firstLabel.setVisibility(View.GONE);
        this.passwordInput.setVisibility(View.GONE);
        this.accountInput.setVisibility(View.GONE);
        this.secondLabel.setVisibility(View.GONE);

        this.maskInput.setVisibility(View.GONE);
        this.gatewayInput.setVisibility(View.GONE);
        this.dnsInput.setVisibility(View.GONE);
        this.gatewayLabel.setVisibility(View.GONE);
        this.dnsLabel.setVisibility(View.GONE);
        this.staticIpInput.setVisibility(View.GONE);
    }

    /**
     * Restores the saved method, test time and thread count, then lets deviceType and the device
     * speed type override the method before selecting a radio button.
     */
    public void loadSettings() {

        this.connectionType = (Prefs.getPrefInt(this.context, "whichType", 1));

        this.testTime = (Prefs.getPrefInt(this.context, "testtime", SpeedTestConfig.sampleCount));
        this.threadNumber = Prefs.getPrefInt(this.context, "threadnumber", SpeedTestConfig.defaultThreadCount);
        this.testTimeInput.setText("" + this.testTime);
        this.threadInput.setText("" + this.threadNumber);

        // For 358 only the DHCP button is shown and DHCP is forced, whatever was saved. For 375
        // only the PPPoE button is shown and PPPoE is forced. The wifi button's visibility is
        // decided separately below.
        if (deviceType == 358) {
            dhcpRadio.setVisibility(View.VISIBLE);
            pppoeRadio.setVisibility(View.GONE);
            staticIpRadio.setVisibility(View.GONE);
            this.connectionType = 1;
        } else if (deviceType == 375) {
            dhcpRadio.setVisibility(View.GONE);
            pppoeRadio.setVisibility(View.VISIBLE);
            staticIpRadio.setVisibility(View.GONE);
            this.connectionType = 2;
        }

        //过GEQ,不显示wifi选项
        if (SpeedTestConfig.deviceSpeedType != SpeedTestOpenApi.DeviceSpeedType.GEQ) {
            wifiRadio.setVisibility(View.VISIBLE);
        } else {
            // With GEQ the wifi button is hidden, so a saved wifi choice (4) falls back to DHCP
            // (1).
            wifiRadio.setVisibility(View.GONE);
            if (this.connectionType == 4) {
                this.connectionType = 1;
            }
        }

        // The listener is attached only after this method returns, so check() updates nothing else
        // and each case calls its mode method itself.
        switch (this.connectionType) {
            case 1:
                this.netMethodGroup.check(R.id.radio_DHCP);
                showDhcpMode();
                return;
            case 2:
                this.netMethodGroup.check(R.id.radio_PPPOE);
                showPppoeMode();
                return;
            case 4:
                this.netMethodGroup.check(R.id.radio_wifi);
                showDhcpMode();
                return;
        }
        // Reached for code 3 and for any unrecognised saved value, so those open in static IP
        // mode.
        this.netMethodGroup.check(R.id.radio_STAICIP);
        showStaticIpMode();
    }

    /**
     * An empty field falls back to RegionControl.RETRY_COUNT. Values outside 1..30 are clamped,
     * written back into the field and reported with a long toast. For example, "45" becomes 30 and
     * "0" becomes 1. Text that is not a number makes Integer.parseInt throw, and startTest catches
     * it.
     */
    public int readTestTime() {

        int readTestTime;
        String editSecond = this.testTimeInput.getText().toString().trim();

        if (editSecond.isEmpty()) {
            editSecond = "" + RegionControl.RETRY_COUNT;
        }
        readTestTime = Integer.parseInt(editSecond);
        if (readTestTime < 1) {

            readTestTime = 1;
            this.testTimeInput.setText("" + 1);
            Toast.makeText(this.context, R.string.key_test_time_more_than_1, 1).show();

        } else if (readTestTime > 30) {
            this.testTimeInput.setText("" + 30);
            Toast.makeText(this.context, R.string.key_test_time_less_than_30, 1).show();
            readTestTime = 30;
        }

        return readTestTime;
    }

    /**
     * Same rules as readTestTime, but an empty field falls back to
     * SpeedTestConfig.defaultThreadCount. For example, "-3" becomes 1 and the field shows 1.
     */
    public int readThreadNumber() {

        int readthreadNumber = 0;
        String editSecond = this.threadInput.getText().toString().trim();

        if (editSecond.isEmpty()) {
            editSecond = "" + SpeedTestConfig.defaultThreadCount;
        }
        readthreadNumber = Integer.parseInt(editSecond);
        if (readthreadNumber < 1) {
            readthreadNumber = 1;
            threadInput.setText("" + 1);
            Toast.makeText(this.context, R.string.key_thread_number_more_than_1, 1).show();
        } else if (readthreadNumber > 30) {
            threadInput.setText("" + 30);
            Toast.makeText(this.context, R.string.key_thread_number_less_than_30, 1).show();
            readthreadNumber = 30;
        }

        return readthreadNumber;
    }

    /**
     * Both numbers are read before the switch so that saveSettings stores the clamped thread
     * count. Each case sets connectionType before saving, so the stored method matches the checked
     * button.
     */
    public void startTest() {

        try {
            this.testTime = readTestTime();
            this.threadNumber = readThreadNumber();

            switch (netMethodGroup.getCheckedRadioButtonId()) {

                case R.id.radio_DHCP:
                    this.connectionType = 1;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToDHCP();

                    break;
                case R.id.radio_PPPOE:
                    this.connectionType = 2;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToPPPoe(accountInput.getText().toString().trim(),
                            passwordInput.getText().toString().trim());
                    break;
                case R.id.radio_STAICIP:
                    this.connectionType = 3;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToStaticIP(staticIpInput.getText().toString().trim(),
                            gatewayInput.getText().toString().trim(), maskInput.getText().toString().trim(),
                            this.dnsInput.getText().toString().trim());
                    break;
                case R.id.radio_wifi:
                    this.connectionType = 4;
                    // Wifi passes an empty configuration object rather than null to the applier.
                    netConfig = new SpeedTestOpenApi.Netconfigurate();
                    saveSettings();
                    break;
            }
        } catch (Exception e) {

            netConfig = null;
            e.printStackTrace();
            Logger.logInfo(TAG, "参数异常赋值");
            Toast.makeText(this.context, R.string.key_param_err_order_send_false, 1).show();
            return;
        }

        // Built after saveSettings so that its "threadnumber", taken from preferences, equals the
        // value just read.
        JSONObject testParams = buildTestParams();
        // A failure while applying the configuration is only printed; the wifi reset and the
        // callback still run.
        try {
            NetConfigApplier.applyNetConfig(netConfig, notify);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the wifi choice resets the Ethernet card, after the configuration has been applied.
        if (this.connectionType == 4) {
            NetCardManager.resetEthernet();
        }

        resultCallback.onResult(testParams);
    }

    public void showDialog() {

        // Runs before the listener is set, so restoring the saved radio button does not trigger
        // it.
        loadSettings();
        this.netMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup checkGroup, int checkId) {

                // Maps the checked button to a field layout: wifi reuses the DHCP layout and any
                // other id gets the static IP layout. Switching modes reloads that mode's saved
                // values, so edits that were not saved are replaced.
                switch (checkGroup.getCheckedRadioButtonId()) {

                    case R.id.radio_DHCP:
                        NetworkSettingsDialog2.this.showDhcpMode();
                        return;

                    case R.id.radio_PPPOE:
                        NetworkSettingsDialog2.this.showPppoeMode();
                        return;
                    case R.id.radio_wifi:
                        NetworkSettingsDialog2.this.showDhcpMode();
                        return;
                }
                NetworkSettingsDialog2.this.showStaticIpMode();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        // The same local is reused as false below, so the dialog does not close when the user
        // touches outside it.
        boolean isIsInverseBackgroundForced = true;
        builder.setInverseBackgroundForced(isIsInverseBackgroundForced);
        builder.setView(this.contentView);
        builder.setTitle(R.string.settings);
        // Only logs. The dialog closes on its own after a button click.
        builder.setNegativeButton(R.string.key_canncel_exit, new AlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.logInfo(TAG, "点击KEY" + which);
            }
        });

        builder.setPositiveButton(R.string.settings, new AlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.logInfo(TAG, "点击KEY" + which);
                // startTest runs only when NetTool.checkClickInterval returns true for this button
                // index.
                if (NetTool.checkClickInterval(which)) {
                    NetworkSettingsDialog2.this.startTest();
                }
            }
        });

        // Kept in the static field so that dismiss() can close it later.
        currentDialog = builder.create();
        isIsInverseBackgroundForced = false;
        currentDialog.setCanceledOnTouchOutside(isIsInverseBackgroundForced);
        currentDialog.show();
    }

    /**
     * Shows the account and password fields, hides all address fields, and fills the account and
     * password from the "Account" and "Password" preferences, each defaulting to "test".
     */
    public void showPppoeMode() {

        Logger.logDebug(TAG, "本次选取的是PPPoE");

        this.firstLabel.setVisibility(View.VISIBLE);
        this.passwordInput.setVisibility(View.VISIBLE);
        this.accountInput.setVisibility(View.VISIBLE);
        this.secondLabel.setVisibility(View.VISIBLE);

        this.maskInput.setVisibility(View.GONE);
        this.gatewayInput.setVisibility(View.GONE);
        this.dnsInput.setVisibility(View.GONE);
        this.gatewayLabel.setVisibility(View.GONE);
        this.dnsLabel.setVisibility(View.GONE);
        this.staticIpInput.setVisibility(View.GONE);

        this.accountInput.setText(Prefs.getPrefString(this.context, "Account", "test"));
        this.passwordInput.setText(Prefs.getPrefString(this.context, "Password", "test"));

        this.firstLabel.setText(R.string.key_pppoe_accounts);
        this.secondLabel.setText(R.string.key_pppoe_password);

    }

    /**
     * Credentials are stored only for PPPoE (2) and addresses only for static IP (3). The method
     * code and thread count are stored for every choice.
     */
    public void saveSettings() {

        if (this.connectionType == 2) {
            Prefs.putPrefString(this.context, "Account", this.accountInput.getText().toString().trim());
            Prefs.putPrefString(this.context, "Password", this.passwordInput.getText().toString().trim());
        } else if (this.connectionType == 3) {
            Prefs.putPrefString(this.context, "staticIP", this.staticIpInput.getText().toString().trim());
            Prefs.putPrefString(this.context, "Gateway", this.gatewayInput.getText().toString().trim());
            Prefs.putPrefString(this.context, "Mask", this.maskInput.getText().toString().trim());
            Prefs.putPrefString(this.context, "DNS", this.dnsInput.getText().toString().trim());
        }

        Prefs.putPrefInt(this.context, "whichType", this.connectionType);
        Prefs.putPrefInt(this.context, "threadnumber", this.threadNumber);
    }

    /**
     * Reuses firstLabel as the IP label and gives secondLabel the subnet mask text. It then fills
     * the four address fields from preferences, each with its own default.
     */
    public void showStaticIpMode() {

        Logger.logDebug(TAG, "本次选取的是静态IP");

        this.firstLabel.setVisibility(View.VISIBLE);
        this.secondLabel.setVisibility(View.VISIBLE);
        this.gatewayLabel.setVisibility(View.VISIBLE);
        this.dnsLabel.setVisibility(View.VISIBLE);

        this.passwordInput.setVisibility(View.GONE);
        this.accountInput.setVisibility(View.GONE);

        this.maskInput.setVisibility(View.VISIBLE);
        this.gatewayInput.setVisibility(View.VISIBLE);
        this.dnsInput.setVisibility(View.VISIBLE);

        this.staticIpInput.setVisibility(View.VISIBLE);

        this.firstLabel.setText("IP：");
        this.secondLabel.setText(R.string.key_subMask);
        this.staticIpInput.setText(Prefs.getPrefString(this.context, "staticIP", "192.168.200.5"));
        this.gatewayInput.setText(Prefs.getPrefString(this.context, "Gateway", "192.168.200.254"));
        this.maskInput.setText(Prefs.getPrefString(this.context, "Mask", "255.255.255.0"));
        this.dnsInput.setText(Prefs.getPrefString(this.context, "DNS", "114.114.114.114"));

        // For 358 the saved IP and gateway are replaced by fixed values each time this mode is
        // shown. For 375 the same preferences are read again, giving the same result as the
        // general path above.
        if (deviceType == 358) {
            this.staticIpInput.setText("192.168.2.221");
            this.gatewayInput.setText("192.168.2.1");
        } else if (deviceType == 375) {
            this.staticIpInput.setText(Prefs.getPrefString(this.context, "staticIP", "192.168.200.5"));
            this.gatewayInput.setText(Prefs.getPrefString(this.context, "Gateway", "192.168.200.254"));
            this.maskInput.setText(Prefs.getPrefString(this.context, "Mask", "255.255.255.0"));
            this.dnsInput.setText(Prefs.getPrefString(this.context, "DNS", "114.114.114.114"));
        }
    }
}
