/*
 * Builds and runs a modal Android settings dialog for a download speed test. The constructor
 * inflates the layout, binds every widget to a field and calls showDialog. showDialog loads saved
 * preferences into the widgets, makes the network-method radio group swap which fields are
 * visible, and shows the dialog. The positive button runs submit, which validates the inputs, maps
 * the checked radio button to netType and a SpeedTestOpenApi.Netconfigurate, saves preferences,
 * applies the config and passes a JSON of test parameters to the ResultCallback. The fields are
 * state shared across these steps; for example, the netType set by loadSettings or submit decides
 * which keys saveSettings writes.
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

public class SetDownDialogFactory extends PopSetDialog
{
    public static String TAG = "PopSetDialogFactory";

    public           TextView         testTimeLabel;
    public           TextView         threadNumLabel;
    public           View             view;
    public           LayoutInflater   inflater;
    public           Context          context;
    public           TextView         passwordLabel;
    public           EditText         accountInput;
    public           EditText         passwordInput;
    public           EditText         urlInput;
    public           EditText         threadNumInput;
    public           EditText         testTimeInput;
    public           EditText         maskInput;
    public           EditText         gatewayInput;
    public           EditText         dnsInput;
    public           EditText         staticIpInput;
    public           PopSetDialog.ResultCallback callback;
    /**
     * Static, so it is shared by every instance: it holds the dialog most recently shown, and
     * dismiss on any instance closes that one.
     */
    public static    AlertDialog      dialog;
    public           TextView         accountLabel;
    /**
     * Models 358 and 375 get fixed radio buttons in loadSettings and special static-IP values in
     * showStaticIpFields; any other value follows the saved network type.
     */
    public           int              deviceModel      = 0;
    public           RadioGroup       netMethodGroup;
    public           RadioButton      dhcpButton;
    public           RadioButton      staticIpButton;
    public           RadioButton      pppoeButton;
    public           RadioButton      wifiButton;
    public           TextView         urlLabel;
    public           TextView         gatewayLabel;
    public           TextView         dnsLabel;
    /**
     * Built by submit from the checked radio button and passed to NetConfigApplier. It is set back
     * to null whenever submit stops early after building it.
     */
    public           SpeedTestOpenApi.Netconfigurate netConfig        = null;
    /**
     * Read from the "whichUnit" preference in loadSettings and only copied into the JSON; this
     * class never writes it back.
     */
    public           String           unit             = "";
    public           int              threadNumber;
    public           int              testTime;
    /**
     * Coding used throughout: 1 DHCP, 2 PPPoE, 3 static IP, 4 wifi, as assigned in submit and read
     * by loadSettings and saveSettings.
     */
    public           int              netType          = 1;
    public           IHandlerLikeNotify notify;


    public SetDownDialogFactory(Context context, int model, PopSetDialog.ResultCallback callback, IHandlerLikeNotify notify)
    {
        this.notify = notify;
        this.context = context;
        this.callback = callback;
        deviceModel = model;
        this.threadNumber = SpeedTestConfig.defaultThreadCount;
        this.testTime = SpeedTestConfig.sampleCount;
        this.netType = 1;

        inflater = LayoutInflater.from(this.context);
        // Inflated without a parent because the view is handed whole to
        // AlertDialog.Builder.setView in showDialog.
        view = inflater.inflate(R.layout.dialog_set_down_factory, null);
        urlLabel = (TextView) view.findViewById(R.id.textView_url);
        accountLabel = (TextView) view.findViewById(R.id.textView_account);
        passwordLabel = (TextView) view.findViewById(R.id.textView_password);
        accountInput = (EditText) view.findViewById(R.id.editText_account);
        passwordInput = (EditText) view.findViewById(R.id.editText_password);
        urlInput = (EditText) view.findViewById(R.id.editText_URL);
        maskInput = (EditText) view.findViewById(R.id.editText_mask);
        gatewayInput = (EditText) view.findViewById(R.id.editText_gateway);
        dnsInput = (EditText) view.findViewById(R.id.editText_DNS);
        gatewayLabel = (TextView) view.findViewById(R.id.textView_gateway);
        dnsLabel = (TextView) view.findViewById(R.id.textView_DNS);
        netMethodGroup = (RadioGroup) view.findViewById(R.id.netmethod);
        staticIpInput = (EditText) view.findViewById(R.id.editText_static_ip);
        dhcpButton = (RadioButton) view.findViewById(R.id.radio_DHCP);
        staticIpButton = (RadioButton) view.findViewById(R.id.radio_STAICIP);
        pppoeButton = (RadioButton) view.findViewById(R.id.radio_PPPOE);
        wifiButton = (RadioButton) view.findViewById(R.id.radio_wifi);
        testTimeLabel = (TextView) view.findViewById(R.id.textview_testtime);
        threadNumLabel = (TextView) view.findViewById(R.id.textview_openThreadNum);
        threadNumInput = (EditText) view.findViewById(R.id.editText_threadnumber);
        testTimeInput = (EditText) view.findViewById(R.id.editText_testtime);

        // Must come after all findViewById calls, since loadSettings and the show*Fields methods
        // use every bound widget.
        showDialog();
    }


    @Override
    public void dismiss()
    {
        // The field is static, so it can hold a dialog created by another instance; it is null
        // only before any dialog has been built.
        if (dialog != null)
        {
            dialog.dismiss();
        }
    }

    public JSONObject buildParams()
    {
        // Re-reads the thread count from preferences instead of using the field. Every submit path
        // calls saveSettings before this, so the value is the clamped number the user entered.
        threadNumber = Prefs.getPrefInt(context, "threadnumber", SpeedTestConfig.defaultThreadCount);
        JSONObject jsonObject = new JSONObject();

        try
        {
            // These four keys make up the callback payload. testtime comes from the field that
            // readTestTime set in submit.
            jsonObject.put("unit", unit);
            jsonObject.put("threadnumber", threadNumber);
            jsonObject.put("testtime", testTime);
            jsonObject.put("url", urlInput.getText().toString().trim());
        }
        catch (JSONException e)
        {
            // A failure is only printed; the object is still returned with whatever keys were put
            // before it.
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * 设置参数项对应显示的方法
     */
    public void showDhcpFields()
    {
        // Hides every account, password and static-IP widget; wifi uses this same layout.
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
     * 加载配置信息
     */
    public void loadSettings()
    {
        // Each read supplies a default that is used when the key has never been saved.
        unit = Prefs.getPrefString(context, "whichUnit", "Mbps");
        threadNumber = Prefs.getPrefInt(context, "threadnumber", SpeedTestConfig.defaultThreadCount);
        testTime = Prefs.getPrefInt(context, "testtime", SpeedTestConfig.sampleCount);
        testTimeInput.setText(testTime + "");
        threadNumInput.setText(threadNumber + "");
        urlInput.setText(Prefs.getPrefString(context, "UrlKey", "http://192.168.15.200:8080/1.rar"));

        // whichType is the last key written by saveSettings.
        netType = Prefs.getPrefInt(context, "whichType", 1);
        // The wifi button is shown only when deviceSpeedType is not GEQ. Under GEQ, a saved wifi
        // type 4 falls back to DHCP, so the group never checks a hidden button.
        if (SpeedTestConfig.deviceSpeedType != SpeedTestOpenApi.DeviceSpeedType.GEQ)
        {
            wifiButton.setVisibility(View.VISIBLE);
        }
        else
        {
            wifiButton.setVisibility(View.GONE);
            if (netType == 4)
            {
                netType = 1;
            }
        }
        // The model overrides come after the GEQ check, so they win. For example, on model 375 a
        // saved whichType of 3 still ends with only PPPoE visible, netType 2 and the PPPoE fields
        // shown.
        if (deviceModel == 358)
        {
            dhcpButton.setVisibility(View.VISIBLE);
            pppoeButton.setVisibility(View.GONE);
            staticIpButton.setVisibility(View.GONE);
            wifiButton.setVisibility(View.GONE);
            netType = 1;
        }
        else if (deviceModel == 375)
        {
            dhcpButton.setVisibility(View.GONE);
            pppoeButton.setVisibility(View.VISIBLE);
            staticIpButton.setVisibility(View.GONE);
            wifiButton.setVisibility(View.GONE);
            netType = 2;
        }
        // The group is checked here before showDialog installs its change listener, so the
        // matching show*Fields call has to be made directly to set the field visibility.
        if (netType == 1)
        {
            netMethodGroup.check(R.id.radio_DHCP);
            showDhcpFields();
        }
        else
        {
            if (netType == 2)
            {
                netMethodGroup.check(R.id.radio_PPPOE);
                showPppoeFields();
            }
            else if (netType == 4)
            {
                netMethodGroup.check(R.id.radio_wifi);
                showDhcpFields();
            }
            else
            {
                // Any value other than 1, 2 or 4, including an unexpected saved number, is shown
                // as static IP.
                netMethodGroup.check(R.id.radio_STAICIP);
                showStaticIpFields();
            }
        }
    }


    /**
     * 读取测试时间配置项，並检查时间范围是否合法
     *
     * @return 测试时间
     */
    public int readTestTime()
    {
        int k_testTime;
        String testTimeStr = testTimeInput.getText().toString().trim();
        if (testTimeStr.isEmpty())
        {
            // An empty field falls back to RegionControl.RETRY_COUNT, not to the
            // SpeedTestConfig.sampleCount default that loadSettings uses.
            testTimeStr = "" + RegionControl.RETRY_COUNT;
        }
        // Non-numeric text throws NumberFormatException, which submit catches. Out-of-range
        // numbers are clamped: "0" becomes 1 and "45" becomes 30, each with a toast.
        k_testTime = Integer.parseInt(testTimeStr);
        if (k_testTime < 1)
        {
            // The field is rewritten so the dialog shows the clamped value that is actually used.
            testTimeInput.setText("1");
            k_testTime = 1;
            Toast.makeText(context, R.string.key_test_time_more_than_1, Toast.LENGTH_LONG).show();
        }
        else if (k_testTime > 30)
        {
            testTimeInput.setText("30");
            Toast.makeText(context, R.string.key_test_time_less_than_30, Toast.LENGTH_LONG).show();
            k_testTime = 30;
        }
        return k_testTime;
    }


    /**
     * 读取线程数配置项，並检查线程数是否合法
     *
     * @return 线程数
     */
    public int readThreadNumber()
    {
        int k_threadNumber;
        String threadNumberStr = threadNumInput.getText().toString().trim();
        if (threadNumberStr.isEmpty())
        {
            threadNumberStr = SpeedTestConfig.defaultThreadCount + "";
        }
        // Same rules as readTestTime. Empty input falls back to SpeedTestConfig.defaultThreadCount,
        // unparsable text throws, and the result is clamped to 1..30.
        k_threadNumber = Integer.parseInt(threadNumberStr);
        if (k_threadNumber < 1)
        {
            threadNumInput.setText("1");
            k_threadNumber = 1;
            Toast.makeText(context, R.string.key_thread_number_more_than_1, Toast.LENGTH_LONG).show();
        }
        else if (k_threadNumber > 30)
        {
            threadNumInput.setText("30");
            Toast.makeText(context, R.string.key_thread_number_less_than_30, Toast.LENGTH_LONG).show();
            k_threadNumber = 30;
        }
        return k_threadNumber;
    }


    /**
     * 读取并检查参数是否合法，准备好通过回调返回的参数
     */
    public void submit()
    {
        // A NumberFormatException from readThreadNumber or readTestTime is reported and
        // leaves submit before any setting is saved.
        try
        {
            threadNumber = readThreadNumber();
            testTime = readTestTime();
        }
        catch (NumberFormatException e)
        {
            Logger.logInfo(TAG, "参数异常赋值");
            Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
            return;
        }
        try
        {
            // netType is set before each saveSettings call because saveSettings uses it to choose
            // which extra keys to write. If no button is checked, no case matches and nothing is
            // saved here.
            switch (netMethodGroup.getCheckedRadioButtonId())
            {
                case R.id.radio_DHCP:
                    netType = 1;
                    // Settings are saved before the config is built, so the entered values stay
                    // saved even if the getParamTo call then throws.
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToDHCP();
                    break;
                case R.id.radio_PPPOE:
                    netType = 2;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToPPPoe(accountInput.getText().toString().trim(), passwordInput.getText().toString().trim());
                    break;
                case R.id.radio_STAICIP:
                    netType = 3;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToStaticIP(staticIpInput.getText().toString().trim(), gatewayInput.getText().toString().trim(), maskInput.getText().toString().trim(), dnsInput.getText().toString().trim());
                    break;
                case R.id.radio_wifi:
                    netType = 4;
                    // Wifi passes an empty Netconfigurate built with the default constructor.
                    netConfig = new SpeedTestOpenApi.Netconfigurate();
                    saveSettings();
                    break;
            }
        }
        catch (Exception e)
        {
            // Any exception while building the config clears netConfig and stops before anything
            // is applied or the callback runs. Preferences already saved are kept.
            netConfig = null;
            e.printStackTrace();
            Logger.logInfo(TAG, "参数异常赋值");
            Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
            return;
        }
        // This check runs after saveSettings, so an empty URL is still saved, but submit stops
        // without applying the config or calling the callback.
        if (urlInput.getText().toString().trim().isEmpty())
        {
            netConfig = null;
            Toast.makeText(context, R.string.key_UrlCanntEmety, Toast.LENGTH_LONG).show();
            Logger.logInfo(TAG, "参数异常赋值");
            return;
        }
        JSONObject jsonObject = buildParams();

        try
        {
            // A failure while applying the config is only printed, and the callback below still
            // receives the parameters.
            NetConfigApplier.applyNetConfig(netConfig,notify);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (netType == 4)
        {
            // Only wifi also resets the Ethernet card, after the config has been applied.
            NetCardManager.resetEthernet();
        }
        callback.onResult(jsonObject);
    }


    /**
     * 展示参数配置对话框
     */
    public void showDialog()
    {
        loadSettings();
        netMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Wifi shares the DHCP layout; any id other than DHCP, wifi or PPPoE falls through
                // to the static-IP fields.
                switch (group.getCheckedRadioButtonId())
                {
                    case R.id.radio_DHCP:
                    case R.id.radio_wifi:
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
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setInverseBackgroundForced(true);
        builder.setView(view);
        builder.setTitle(R.string.settings);

        // Only logs the click; a builder-set AlertDialog button closes the dialog on its own after
        // the click.
        builder.setNegativeButton(R.string.key_canncel_exit, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Logger.logInfo(TAG, "点击KEY" + which);
            }
        });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Logger.logInfo(TAG, "点击KEY" + which);

                // submit runs only when NetTool.checkClickInterval approves this click. The dialog
                // closes after the click either way, including when validation fails.
                if (NetTool.checkClickInterval(which))
                    submit();
            }
        });
        // Stored in the static field so that dismiss can reach it later.
        dialog = builder.create();
        // A touch outside the dialog no longer cancels it, so the user has to use the buttons or
        // the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * 设置PPPoE对应参数项显示的方法
     */
    public void showPppoeFields()
    {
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
        // The saved account and password are reloaded each time PPPoE is selected, so edits that
        // were not saved are replaced when switching back.
        accountInput.setText(Prefs.getPrefString(context, "Account", "test"));
        passwordInput.setText(Prefs.getPrefString(context, "Password", "test"));
        // The labels are reset here because showStaticIpFields reuses these same two TextViews for
        // the IP and mask captions.
        accountLabel.setText(R.string.key_pppoe_accounts);
        passwordLabel.setText(R.string.key_pppoe_password);
    }


    /**
     * 保存设置
     */
    public void saveSettings()
    {
        // The thread count, test time and URL are always written; the extra keys depend on
        // netType, so DHCP and wifi store only these common keys plus the type.
        Prefs.putPrefInt(context, "threadnumber", threadNumber);
        Prefs.putPrefInt(context, "testtime", testTime);
        Prefs.putPrefString(context, "UrlKey", urlInput.getText().toString().trim());
        if (netType == 2)
        {
            Prefs.putPrefString(context, "Account", accountInput.getText().toString().trim());
            Prefs.putPrefString(context, "Password", passwordInput.getText().toString().trim());
        }
        else if (netType == 3)
        {
            Prefs.putPrefString(context, "staticIP", staticIpInput.getText().toString().trim());
            Prefs.putPrefString(context, "Gateway", gatewayInput.getText().toString().trim());
            Prefs.putPrefString(context, "Mask", maskInput.getText().toString().trim());
            Prefs.putPrefString(context, "DNS", dnsInput.getText().toString().trim());
        }
        // Written last; loadSettings reads it to choose the initial radio button.
        Prefs.putPrefInt(context, "whichType", netType);
    }


    /**
     * 设置静态IP对应参数项内容显示的方法
     */
    public void showStaticIpFields()
    {
        Logger.logDebug(TAG, "本次选取的是静态IP");
        // Static IP reuses accountLabel as the IP caption and passwordLabel as the mask caption,
        // while the account and password inputs are hidden.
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
        // Saved values are reloaded on every switch to static IP, which replaces any edits that
        // were not saved.
        staticIpInput.setText(Prefs.getPrefString(context, "staticIP", "192.168.200.5"));
        gatewayInput.setText(Prefs.getPrefString(context, "Gateway", "192.168.200.254"));
        maskInput.setText(Prefs.getPrefString(context, "Mask", "255.255.255.0"));
        dnsInput.setText(Prefs.getPrefString(context, "DNS", "114.114.114.114"));
        // Model 358 replaces the IP and gateway with fixed values while keeping the saved mask and
        // DNS, and returns early so the 375 block is skipped.
        if (deviceModel == 358)
        {
            staticIpInput.setText("192.168.2.221");
            gatewayInput.setText("192.168.2.1");
            return;
        }
        if (deviceModel == 375)
        {
            // Model 375 repeats the same preference reads as above, so its fields end up the same
            // as on the general path.
            staticIpInput.setText(Prefs.getPrefString(context, "staticIP", "192.168.200.5"));
            gatewayInput.setText(Prefs.getPrefString(context, "Gateway", "192.168.200.254"));
            maskInput.setText(Prefs.getPrefString(context, "Mask", "255.255.255.0"));
            dnsInput.setText(Prefs.getPrefString(context, "DNS", "114.114.114.114"));
        }
    }
}
