/*
 * Shows a settings dialog where the user picks a network mode (DHCP, PPPoE or static IP) and
 * enters account, worksheet, URL index, work type and test direction values. The constructor finds
 * every view, then setupDialog fills them from Prefs through loadSettings and shows the dialog.
 * Pressing the positive button runs applyNetConfig, which records the chosen mode in connType and
 * calls saveSettings to write the fields to Prefs and copy them into the instance fields. It then
 * passes a network config to SpeedTestOpenApi and hands the callback a JSON object whose "hxparam"
 * entry buildParams assembles from those saved fields.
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
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.speedtest.util.SpeedTestConfig;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.json.JSONException;
import org.json.JSONObject;

public class PopSetDialog2 extends PopSetDialog {

    /**
     * Refers to the same view as speedUnitLabel, because both are looked up by
     * R.id.text_speedUnitSet.
     */
    public TextView unitLabel;

    public RadioGroup unitGroup;

    public RadioButton mbpsRadio;
    public RadioButton kbpsRadio;

    public Context context;

    /**
     * These hold no values until saveSettings copies them from the inputs, so buildParams must run
     * after it.
     */
    String userName;
    String userPwd;
    String userId;
    String worksheetNum;
    int workType;
    int urlIndex;
    /**
     * Holds the test direction: 1 is download, 2 upload, 3 both; it keeps 0 until saveSettings
     * sets it.
     */
    int method = 0;

    public EditText accountNameInput;
    public EditText userPwdInput;
    public EditText userIdInput;
    public EditText worksheetInput;
    public RadioGroup workTypeGroup;
    public RadioButton newWorkRadio;
    public RadioButton maintainWorkRadio;
    public RadioGroup methodGroup;
    public RadioButton upMethodRadio;
    public RadioButton downMethodRadio;
    public RadioButton downUpMethodRadio;
    public EditText urlIndexInput;
    /**
     * Set from the constructor argument; loadSettings and showStaticIpFields treat the values 375
     * and 358 specially.
     */
    public int deviceType = 0;


    /**
     * Static, so it always holds the dialog that setupDialog showed most recently, and dismiss
     * closes that one whichever instance is called.
     */
    public static AlertDialog sDialog;
    public static String TAG = "PopSetDialogFactory";

    @Override
    public void dismiss() {


        if (sDialog != null)
            sDialog.dismiss();

    }

    /**
     * Builds one shell-style command line and stores it under the key "hxparam". For example,
     * userName "abc" with the other text fields empty, workType 0, urlIndex 2 and method 3 gives
     * "./hxbox -n 'abc' -t 0 -i 2 -m 3".
     */
    public JSONObject buildParams() {

        JSONObject params = new JSONObject();

        // Empty text fields add no option, so their flags are left out of the command.
        String hxcmd = "./hxbox";
        if (!this.userName.equals("")) {
            String parameterValue = hxcmd + " -n " + shellQuote(this.userName);
            hxcmd = parameterValue;
        }
        if (!this.userPwd.equals("")) {
            String parameterValue = hxcmd + " -p " + shellQuote(this.userPwd);
            hxcmd = parameterValue;
        }
        if (!this.userId.equals("")) {
            String parameterValue = hxcmd + " -u " + shellQuote(this.userId);
            hxcmd = parameterValue;
        }
        if (!this.worksheetNum.equals("")) {
            String parameterValue = hxcmd + " -s " + shellQuote(this.worksheetNum);
            hxcmd = parameterValue;
        }
        // The -t, -i and -m options are added in every case, even when they hold their default
        // values.
        hxcmd += " -t " + this.workType;
        hxcmd += " -i " + this.urlIndex;
        hxcmd += " -m " + this.method;

        // If put throws, the stack trace is printed and the object is returned without the
        // "hxparam" key.
        try {
            params.put("hxparam", hxcmd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' (close the quote,
     * add an escaped quote, reopen it), so the shell reads the value as one literal word. For
     * example, it's becomes 'it'\''s'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Copies the saved preferences into the views. It runs before setupDialog attaches the
     * listeners, so these check() calls do not write the unit back to Prefs, and the field
     * visibility is set by direct calls instead of through the listener.
     */
    public void loadSettings() {
        // Any stored value other than "KB/s" selects Mbps.
        unit = Prefs.getPrefString(context, "whichUnit", "Mbps");
        if (unit.equals("KB/s")) {
            unitGroup.check(R.id.id_KBps);
        } else {
            unitGroup.check(R.id.id_Mbps);
        }
        // The unit choice is loaded and kept, but the user cannot change it here.
        unitGroup.setVisibility(View.GONE);
        unitLabel.setVisibility(View.GONE);
        // 获取参数
        threadNumber = Prefs.getPrefInt(this.context,
                "threadnumber", SpeedTestConfig.defaultThreadCount);
        testTime = Prefs.getPrefInt(this.context, "testtime", SpeedTestConfig.sampleCount);
        connType = Prefs.getPrefInt(this.context, "whichType", 1);
        //隐藏DHCP
        if (deviceType == 375) {
            connType = 2;
            dhcpRadio.setVisibility(View.GONE);
            staticIpRadio.setVisibility(View.GONE);
            pppoeRadio.setVisibility(View.VISIBLE);
        }
        if (deviceType == 358) {
            connType = 1;
            pppoeRadio.setVisibility(View.INVISIBLE);
        }

        // The stored mode is 1 for DHCP and 2 for PPPoE; any other value falls through to static
        // IP.
        if (connType == 1) {// dhcp
            netMethodGroup.check(R.id.radio_DHCP);
            hideStaticFields();
        } else if (connType == 2) {
            netMethodGroup.check(R.id.radio_PPPOE);
            showPppoeFields();
        } else {
            netMethodGroup.check(R.id.radio_STAICIP);
            showStaticIpFields();
        }

        accountNameInput.setText(Prefs.getPrefString(this.context, "username", ""));
        userPwdInput.setText(Prefs.getPrefString(this.context, "userpwd", ""));
        userIdInput.setText(Prefs.getPrefString(this.context, "userid", ""));
        worksheetInput.setText(Prefs.getPrefString(this.context, "worksheetnum", ""));
        // The integer is turned into text with "" +, so a stored 0 shows as "0".
        urlIndexInput.setText("" + Prefs.getPrefInt(this.context, "urlindex", 0));
        // Uses the same codes that saveSettings writes: 3 for both directions, which is also the
        // default, 2 for upload, and anything else for download.
        int md = Prefs.getPrefInt(this.context, "method", 3);
        if (md == 3) {
            methodGroup.check(R.id.id_downup);
        } else if (md == 2) {
            methodGroup.check(R.id.id_up);
        } else {
            methodGroup.check(R.id.id_down);
        }
        // This local variable only chooses the radio button; the workType field stays unset until
        // saveSettings runs.
        int workType = Prefs.getPrefInt(this.context, "worktype", 0);
        if (workType == 0) {
            workTypeGroup.check(R.id.id_new);
        } else {
            workTypeGroup.check(R.id.id_maintain);
        }
    }

    public TextView accountLabel, passwordLabel;
    public EditText accountInput, passwordInput;
    public TextView speedUnitLabel;
    public RadioGroup netMethodGroup;
    /************************细节参数区*********************** */

    public RadioButton dhcpRadio;
    public RadioButton staticIpRadio;
    public RadioButton pppoeRadio;
    public TextView gatewayLabel, dnsLabel;
    public EditText gatewayInput, dnsInput, staticIpInput, maskInput;
    /**
     * 1 is DHCP, 2 is PPPoE and 3 is static IP. applyNetConfig sets it from the checked radio
     * button before saveSettings reads it.
     */
    public int connType = 1;

    /*************************配置结果************************/
    public SpeedTestOpenApi.Netconfigurate netConfig = null;
    /**
     * Holds "Mbps" or "KB/s" after loadSettings, and is updated whenever the unit radio selection
     * changes.
     */
    public String unit = "";
    public int threadNumber = SpeedTestConfig.defaultThreadCount;
    public int testTime = SpeedTestConfig.sampleCount;

    /**
     * Receives the JSON object from buildParams, only after the network config has been built
     * without an exception.
     */
    public ResultCallback callback;

    public View dialogView;
    public LayoutInflater inflater;

    /**
     * Every view must be found before setupDialog, because loadSettings and the listeners use them
     * at once.
     */
    public PopSetDialog2(Context mthis, int devi, ResultCallback callback) {
        this.context = mthis;
        this.callback = callback;
        this.deviceType = devi;
        inflater = LayoutInflater.from(this.context);
        dialogView = inflater.inflate(R.layout.dialog_shanghai_set, null);
        accountLabel = (TextView) dialogView.findViewById(R.id.textView_account);
        passwordLabel = (TextView) dialogView.findViewById(R.id.textView_password);
        accountInput = (EditText) dialogView.findViewById(R.id.editText_account);
        passwordInput = (EditText) dialogView.findViewById(R.id.editText_password);
        speedUnitLabel = (TextView) dialogView.findViewById(R.id.text_speedUnitSet);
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

        // The unit views exist in the layout, but loadSettings hides them.
        unitLabel = (TextView) dialogView.findViewById(R.id.text_speedUnitSet);
        unitGroup = (RadioGroup) dialogView.findViewById(R.id.RadioGroup_uint_set);

        mbpsRadio = (RadioButton) dialogView.findViewById(R.id.id_Mbps);
        kbpsRadio = (RadioButton) dialogView.findViewById(R.id.id_KBps);

        accountNameInput = (EditText) dialogView.findViewById(R.id.editText_name);
        userPwdInput = (EditText) dialogView.findViewById(R.id.editText_userpwd);
        userIdInput = (EditText) dialogView.findViewById(R.id.editText_userId);
        worksheetInput = (EditText) dialogView.findViewById(R.id.editText_worksheetnum);
        workTypeGroup = (RadioGroup) dialogView.findViewById(R.id.RadioGroup_worktype);
        newWorkRadio = (RadioButton) dialogView.findViewById(R.id.id_new);
        maintainWorkRadio = (RadioButton) dialogView.findViewById(R.id.id_maintain);
        methodGroup = (RadioGroup) dialogView.findViewById(R.id.RadioGroup_method);
        upMethodRadio = (RadioButton) dialogView.findViewById(R.id.id_up);
        downMethodRadio = (RadioButton) dialogView.findViewById(R.id.id_down);
        downUpMethodRadio = (RadioButton) dialogView.findViewById(R.id.id_downup);
        urlIndexInput = (EditText) dialogView.findViewById(R.id.editText_urlindex);
        // Building the dialog here means each new instance is shown as soon as it is constructed.
        setupDialog();
    }

    public void setupDialog() {
        // Filled first, so the listeners added below react only to the user's own later changes.
        loadSettings();

        unitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String v = "Mbps";

                // Reads the group's current selection, so a cleared group (no id) returns early
                // and leaves the stored unit unchanged.
                int selectedId = group.getCheckedRadioButtonId();

                if (selectedId == R.id.id_Mbps) {
                    v = "Mbps";

                } else if (selectedId == R.id.id_KBps) {
                    v = "KB/s";

                } else {
                    return;
                }

                Prefs.putPrefString(context, "whichUnit", v);
                unit = v;
            }
        });
        // Switching modes only swaps which fields are visible; nothing is saved until the positive
        // button is pressed.
        netMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                int selectedId = group.getCheckedRadioButtonId();

                if (selectedId == R.id.radio_DHCP) {

                    hideStaticFields();
                } else if (selectedId == R.id.radio_PPPOE) {
                    // pppoe
                    showPppoeFields();
                } else {
                    // static ip
                    showStaticIpFields();
                }
            }
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(context)//
                .setInverseBackgroundForced(true)//
                .setView(dialogView)//
                .setTitle(R.string.settings)//
                .setNegativeButton(R.string.key_canncel_exit, new DialogInterface.OnClickListener() {
                    // An empty handler, so this button only closes the dialog and saves nothing.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })//
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // When NetTool.checkClickInterval returns false, the click is ignored and
                        // no settings are applied.
                        if (!NetTool.checkClickInterval(which))
                            return;

                        applyNetConfig();

                    }


                })
        ;


        sDialog = builder.create();
        // Touching outside does not close the dialog, so a half-filled form is not lost by
        // accident.
        sDialog.setCanceledOnTouchOutside(false);
        sDialog.show();
    }

    /**
     * 隐藏其他控件
     */
    public void hideStaticFields() {
        // Used for DHCP: it hides the PPPoE and static IP fields together, because neither mode's
        // inputs apply.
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
     * 显示静态ip界面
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
        // The account and password labels are shared with the PPPoE view, so in static IP mode
        // they are relabelled to mark the IP and subnet mask rows.
        accountLabel.setText("IP：");
        passwordLabel.setText(R.string.key_subMask);
        staticIpInput.setText(Prefs.getPrefString(this.context, "staticIP", "192.168.200.5"));
        gatewayInput.setText(Prefs.getPrefString(this.context, "Gateway", "192.168.200.254"));
        maskInput.setText(Prefs.getPrefString(this.context, "Mask", "255.255.255.0"));
        dnsInput.setText(Prefs.getPrefString(this.context, "DNS", "114.114.114.114"));
        // 特殊处理
        if (this.deviceType == 358) {
            // For device type 358 these fixed addresses replace the saved IP and gateway each time
            // the view is shown. The 375 branch re-reads the same keys and defaults, so it ends
            // with the same values as the general case.
            staticIpInput.setText("192.168.2.221");
            gatewayInput.setText("192.168.2.1");
        } else if (this.deviceType == 375) {
            staticIpInput.setText(Prefs.getPrefString(this.context, "staticIP", "192.168.200.5"));
            gatewayInput.setText(Prefs.getPrefString(this.context, "Gateway", "192.168.200.254"));
            maskInput.setText(Prefs.getPrefString(this.context, "Mask", "255.255.255.0"));
            dnsInput.setText(Prefs.getPrefString(this.context, "DNS", "114.114.114.114"));
        }

    }

    /**
     * 显示PPPoe界面
     */
    public void showPppoeFields() {
        // Shows only the account and password rows, filled from the "Account" and "Password"
        // prefs, with "test" when nothing is saved.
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
        accountInput.setText(Prefs
                .getPrefString(PopSetDialog2.this.context, "Account", "test"));
        passwordInput.setText(Prefs
                .getPrefString(PopSetDialog2.this.context, "Password", "test"));
        // The labels must be reset here, because showStaticIpFields may have relabelled them.
        accountLabel.setText(R.string.key_pppoe_accounts);
        passwordLabel.setText(R.string.key_pppoe_password);
    }

    /**
     * 保存设置
     */
    public void saveSettings() {
        // Only the fields of the current mode are stored, so switching modes keeps the other
        // mode's saved values. In DHCP mode (1) neither group is written.
        if (connType == 2) {
            Prefs.putPrefString(this.context, "Account", accountInput.getText()
                    .toString().trim());
            Prefs.putPrefString(this.context, "Password", passwordInput.getText()
                    .toString().trim());

        } else if (connType == 3) {
            Prefs.putPrefString(this.context, "staticIP", staticIpInput.getText()
                    .toString().trim());
            Prefs.putPrefString(this.context, "Gateway", gatewayInput.getText()
                    .toString().trim());
            Prefs.putPrefString(this.context, "Mask", maskInput.getText()
                    .toString().trim());
            Prefs.putPrefString(this.context, "DNS", dnsInput.getText()
                    .toString().trim());
        }
        Prefs.putPrefInt(this.context, "whichType", connType);

        // Values are trimmed before buildParams uses them, so input made only of spaces counts as
        // empty and its option is left out.
        userName = accountNameInput.getText().toString().trim();
        userId = userIdInput.getText().toString().trim();
        userPwd = userPwdInput.getText().toString().trim();
        worksheetNum = worksheetInput.getText().toString().trim();
        // Text that is empty or not a number, for example "abc", gives 0; "12" gives 12.
        String urlIndexStr = urlIndexInput.getText().toString().trim();
        if (urlIndexStr.equals("")) {
            urlIndex = 0;
        } else {
            try {
                urlIndex = Integer.parseInt(urlIndexStr);
            } catch (NumberFormatException e) {
                urlIndex = 0;
            }
        }
        Prefs.putPrefString(this.context, "username", userName);
        Prefs.putPrefString(this.context, "userpwd", userPwd);
        Prefs.putPrefString(this.context, "userid", userId);
        Prefs.putPrefString(this.context, "worksheetnum", worksheetNum);
        Prefs.putPrefInt(this.context, "urlindex", urlIndex);
        // Any selection other than download or upload, including none, counts as both directions
        // (3).
        method = 3;
        int mdId = methodGroup.getCheckedRadioButtonId();
        if (mdId == R.id.id_down) {
            method = 1;
            Prefs.putPrefInt(this.context, "method", 1);
        } else if (mdId == R.id.id_up) {
            method = 2;
            Prefs.putPrefInt(this.context, "method", 2);
        } else {
            method = 3;
            Prefs.putPrefInt(this.context, "method", 3);
        }
        // Anything other than the new-work button, including no selection, is stored as 1.
        workType = 0;
        int wtId = workTypeGroup.getCheckedRadioButtonId();
        if (wtId == R.id.id_new) {
            workType = 0;
            Prefs.putPrefInt(this.context, "worktype", 0);
        } else {
            workType = 1;
            Prefs.putPrefInt(this.context, "worktype", 1);
        }
    }

    /**
     * Order matters here: connType is set before saveSettings reads it, and saveSettings runs
     * before buildParams so that the text fields it copies are filled.
     */
    public void applyNetConfig() {

        try {
            // The PPPoE and static IP values are read again from the inputs after being saved, so
            // the config matches what was just stored.
            switch (netMethodGroup.getCheckedRadioButtonId()) {

                case R.id.radio_DHCP: {
                    this.connType = 1;
                    saveSettings();

                    netConfig = SpeedTestOpenApi.getParamToDHCP();
                    break;
                }

                case R.id.radio_PPPOE: {
                    this.connType = 2;

                    saveSettings();

                    netConfig = SpeedTestOpenApi.getParamToPPPoe(
                            accountInput.getText().toString().trim(),
                            passwordInput.getText().toString().trim());


                    break;
                }

                case R.id.radio_STAICIP: {
                    this.connType = 3;

                    saveSettings();

                    netConfig = SpeedTestOpenApi.getParamToStaticIP(staticIpInput
                                    .getText().toString().trim(),
                            gatewayInput.getText().toString().trim(), maskInput
                                    .getText().toString().trim(), dnsInput.getText()
                                    .toString().trim());

                    break;
                }
            }
        } catch (Exception e) {
            // A failure while building the config shows a toast and returns before setNetWork or
            // the callback runs, so no network change is sent.
            netConfig = null;
            e.printStackTrace();
            Toast.makeText(context, R.string.key_param_err_order_send_false,
                    Toast.LENGTH_LONG).show();
            return;
        }
        // A failure to apply the network config is only printed, and the callback still receives
        // the parameters.
        try {
            SpeedTestOpenApi.setNetWork(netConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject params = buildParams();
        callback.onResult(params);
    }
}
