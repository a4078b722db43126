/*
 * Builds and shows the speed-test settings dialog from one inflated layout, fills it from stored
 * preferences, and on the positive button turns the chosen network method, thread counts, sample
 * count and URLs into a network configuration and a JSON result. The constructor finds every view
 * and then calls showDialog, which runs loadSettings before it attaches the radio listener and
 * shows the AlertDialog. submit checks the numbers, saves preferences through saveSettings, builds
 * netConfig for the checked method, applies it with notify, and passes toJson output to callback.
 * A type of 358 or 375 narrows the network choices, and the AlertDialog is kept in a static field
 * shared by all instances.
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
import com.ralvivan.speedtest.banana.SpeedTest.format.RegionControl;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.speedtest.util.SpeedTestConfig;
import com.ralvivan.support.openapi.IHandlerLikeNotify;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测速设置弹窗
 *
 */
public class PopSetDialogFactory extends PopSetDialog {
    public static String TAG = "PopSetDialogFactory";

    /**
     * Copied from the constructor's sign; 358 leaves only DHCP selectable and 375 only PPPoE, and
     * 358 also replaces the static-IP and gateway defaults.
     */
    public int type = 0;

    public Context context;
    /**
     * Static, so dismiss on any instance closes whichever dialog showDialog created last; each
     * showDialog call overwrites it.
     */
    public static AlertDialog dialog;
    public ResultCallback callback;
    //部分控件
    public EditText editAccount,editPassword,editMask,editGateway,editDns;
    public TextView textViewAccount,textViewPassword,textViewGateway,textViewDns
            ,textViewThreadNum,textViewThreadNumUp,textViewTestTime;
    //地址编辑
    public EditText editUrl, editStaticIp,editUpUrl;
    public TextView textViewUrl;
    public RadioButton radioDhcp,radioPppoe,radioStaticIp,radioWifi;
    public LayoutInflater inflater;
    public RadioGroup netMethodGroup;
    /**
     * Stays null until submit builds it, and submit sets it back to null when building fails or
     * both URLs are empty.
     */
    public SpeedTestOpenApi.Netconfigurate netConfig = null;
    public View view;
    /**
     * Passed unchanged to NetConfigApplier.applyNetConfig in submit.
     */
    public IHandlerLikeNotify notify;
    /**
     *  info 部分
     */
    //default thread number
    public int threadNumber = SpeedTestConfig.defaultThreadCount;
    public EditText editThreadNumber,editThreadNumberUp,editTestTime;
    public int threadNumberUp = SpeedTestConfig.defaultUploadThreadCount;
    /**
     * Filled from the "testtime" preference in loadSettings and replaced by the clamped field
     * value in submit.
     */
    public int testTime = SpeedTestConfig.sampleCount;
    //网络类型 1:DHCP 2:PPPoE 3:静态IP 4:wifi
    public int netType = 1;
    /**
     * Read from the "whichUnit" preference, defaulting to Mbps; this dialog never edits it and
     * only copies it into toJson output.
     */
    public String unit = "";

    /**
     * Every findViewById must run before showDialog, because loadSettings writes into these fields
     * and would hit null views otherwise.
     */
    public PopSetDialogFactory(Context activity,int sign, ResultCallback callback,IHandlerLikeNotify handler) {
        this.notify=handler;
        this.context = activity;
        this.callback = callback;
        type=sign;

        inflater = LayoutInflater.from(context);
        // Inflated with no parent; the view is handed to the AlertDialog builder in showDialog.
        view = inflater.inflate(R.layout.dialog_set_updown_factory, null);

        textViewUrl = (TextView) view.findViewById(R.id.textView_url);
        textViewAccount=(TextView) view.findViewById(R.id.textView_account);
        textViewPassword=(TextView) view.findViewById(R.id.textView_password);
        editAccount = (EditText) view.findViewById(R.id.editText_account);
        editPassword = (EditText) view.findViewById(R.id.editText_password);
        editUrl = (EditText) view.findViewById(R.id.editText_URL);
        editUpUrl = (EditText) view.findViewById(R.id.editText_up_URL);
        editMask = (EditText) view.findViewById(R.id.editText_mask);
        editGateway = (EditText) view.findViewById(R.id.editText_gateway);
        editDns = (EditText) view.findViewById(R.id.editText_DNS);
        textViewGateway=(TextView) view.findViewById(R.id.textView_gateway);
        textViewDns=(TextView) view.findViewById(R.id.textView_DNS);
        netMethodGroup = (RadioGroup) view.findViewById(R.id.netmethod);
        editStaticIp = (EditText) view.findViewById(R.id.editText_static_ip);
        radioDhcp = (RadioButton) view.findViewById(R.id.radio_DHCP);
        radioStaticIp = (RadioButton) view.findViewById(R.id.radio_STAICIP);
        radioPppoe = (RadioButton) view.findViewById(R.id.radio_PPPOE);
        radioWifi=(RadioButton) view.findViewById(R.id.radio_wifi);
        textViewTestTime=(TextView) view.findViewById(R.id.textview_testtime);
        textViewThreadNum=(TextView) view.findViewById(R.id.textview_openThreadNum);
        textViewThreadNumUp=(TextView) view.findViewById(R.id.textview_openThreadNumUp);
        editThreadNumber = (EditText) view.findViewById(R.id.editText_threadnumber);
        editThreadNumberUp = (EditText) view.findViewById(R.id.editText_threadnumber_up);
        editTestTime=(EditText) view.findViewById(R.id.editText_testtime);
        showDialog();
    }

    @Override
    public void dismiss() {
        // The static dialog is null until the first showDialog call, so dismissing before that
        // does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 隐藏所有输入框
     */
    public void hideAllInputs()
    {
        // Hides the PPPoE and static-IP rows, as used for DHCP and wifi; the URL, thread and
        // test-time fields keep their visibility.
        textViewAccount.setVisibility(View.GONE);
        editPassword.setVisibility(View.GONE);
        editAccount.setVisibility(View.GONE);
        textViewPassword.setVisibility(View.GONE);
        editMask.setVisibility(EditText.GONE);
        editGateway.setVisibility(EditText.GONE);
        editDns.setVisibility(EditText.GONE);
        textViewGateway.setVisibility(TextView.GONE);
        textViewDns.setVisibility(TextView.GONE);
        editStaticIp.setVisibility(EditText.GONE);
    }

    /**
     * 获取输入框的值
     */
    public JSONObject toJson()
    {
        // Both thread counts are re-read from preferences rather than taken from the fields, so
        // submit saves them first; testTime and the URLs come straight from this object and its
        // fields.
        threadNumber= Prefs.getPrefInt(context, "threadnumber", SpeedTestConfig.defaultThreadCount);
        threadNumberUp=Prefs.getPrefInt(context, "threadNumberUp", SpeedTestConfig.defaultUploadThreadCount);
        JSONObject info = new JSONObject();
        try {

            info.put("unit", unit);
            info.put("threadnumber", threadNumber);
            info.put("threadNumberUp", threadNumberUp);
            info.put("testtime", testTime);
            // Both URL fields are trimmed; the built-in download default joins two addresses with
            // '|', and that text is passed through unsplit.
            info.put("url",editUrl.getText().toString().trim());
            info.put("upUrl",editUpUrl.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 读取配置项
     */
    public void loadSettings(){
        // Falls back to Mbps when nothing is stored under "whichUnit".
        unit= Prefs.getPrefString(context, "whichUnit", "Mbps");

            // Stored counts replace the field defaults and are mirrored into the edit boxes as
            // text, so getThreadNumber later parses what is shown here.
            threadNumber= Prefs.getPrefInt(context, "threadnumber", SpeedTestConfig.defaultThreadCount);
        threadNumberUp=Prefs.getPrefInt(context, "threadNumberUp", SpeedTestConfig.defaultUploadThreadCount);
            testTime= Prefs.getPrefInt(context, "testtime", SpeedTestConfig.sampleCount);
            editTestTime.setText(""+testTime);

            editThreadNumber.setText(""+threadNumber);
            editThreadNumberUp.setText("" + threadNumberUp);
            // Each URL falls back to a built-in address when no value is stored under its key.
            editUrl.setText( Prefs.getPrefString(context,"UrlKey","http://203.0.113.1:13561/stDownload/speedtest.bin|http://203.0.113.2:13561/stDownload/speedtest.bin"));
            editUpUrl.setText( Prefs.getPrefString(context,"upUrlKey","http://203.0.113.3:9000/uri-for-speed-test-only"));

        // A missing "whichType" means DHCP (1).
        netType = Prefs.getPrefInt(context, "whichType", 1);
        /**
         * 处理两个速度型号对wifi网的测试使用
         */
        if(SpeedTestConfig.deviceSpeedType!= SpeedTestOpenApi.DeviceSpeedType.GEQ){//非双千兆显示wifi选项
            radioWifi.setVisibility(View.VISIBLE);
        }else{//双千兆隐藏wifi选项
            radioWifi.setVisibility(View.GONE);
            if(netType== 4){
                netType= 1;
            }
        }
        // These checks run after the wifi handling and override it: 358 forces DHCP and 375 forces
        // PPPoE whatever was stored.
        if(type== 358){
            radioDhcp.setVisibility(View.VISIBLE);
            radioPppoe.setVisibility(View.GONE);
            radioStaticIp.setVisibility(View.GONE);
            radioWifi.setVisibility(View.GONE);
            netType= 1;
        }else if(type==  375){
            radioDhcp.setVisibility(View.GONE);
            radioPppoe.setVisibility(View.VISIBLE);
            radioStaticIp.setVisibility(View.GONE);
            radioWifi.setVisibility(View.GONE);
            netType= 2;
        }
        // The radio listener is not attached yet, so check() triggers no field switching and the
        // matching show or hide method is called by hand; a stored 3, or any value other than 1, 2
        // or 4, lands on static IP.
        if (netType == 1){
            netMethodGroup.check(R.id.radio_DHCP);
            //切换
            hideAllInputs();
        }
        else if (netType == 2){
            netMethodGroup.check(R.id.radio_PPPOE);
            //切换
            showPppoeFields();
        }
        else if (netType != 4){
            netMethodGroup.check(R.id.radio_STAICIP);
            //切换
            showStaticIpFields();
        }else {
            netMethodGroup.check(R.id.radio_wifi);
            //切换
            hideAllInputs();
        }
    }


    /**
     * 获取至测试时间
     */
    public int getTestTime(){
        // An empty field falls back to RegionControl.RETRY_COUNT. The result is clamped to
        // 1..30, so "0" becomes 1 and "45" becomes 30, with a toast each time.
        int time=0;
        String value=editTestTime.getText().toString().trim();
        if(value.isEmpty()){
            value=""+RegionControl.RETRY_COUNT;
        }
        time=Integer.parseInt(value);
        if(time<1){
            // The clamped value is written back so the field shows what submit will save.
            editTestTime.setText("1");
            time=1;
            Toast.makeText(context,R.string.key_test_time_more_than_1,Toast.LENGTH_LONG).show();
        }
        else if(time>30){
            editTestTime.setText("30");
            time=30;
            Toast.makeText(context,R.string.key_test_time_less_than_30, Toast.LENGTH_LONG).show();
        }
        return time;
    }


    /**
     * 获取下载线程数
     */
    public int getThreadNumber(){
        // An empty field falls back to SpeedTestConfig.defaultThreadCount. The result is clamped to 1..30
        // in the same way as getTestTime.
        int number=0;
        String value=editThreadNumber.getText().toString().trim();
        if(value.isEmpty()){
            value=""+SpeedTestConfig.defaultThreadCount;
        }
        number=Integer.parseInt(value);
        if(number<1){
            // Writing 1 back keeps the field and the saved "threadnumber" value in step.
            editThreadNumber.setText("1");
            number=1;
            Toast.makeText(context, R.string.key_thread_number_more_than_1, Toast.LENGTH_LONG).show();
        }
        else if(number>30){
            editThreadNumber.setText("30");
            number=30;
            Toast.makeText(context,R.string.key_thread_number_less_than_30, Toast.LENGTH_LONG).show();
        }
        return number;
    }

    /**
     * 是指上传的线程数
     */
    public int getThreadNumberUp(){
        // An empty field falls back to SpeedTestConfig.defaultUploadThreadCount. The result is clamped to 1..30.
        int number=0;
        String value=editThreadNumberUp.getText().toString().trim();
        if(value.isEmpty()){
            value=""+SpeedTestConfig.defaultUploadThreadCount;
        }
        number=Integer.parseInt(value);
        if(number<1){
            // Same write-back as the download count, stored under "threadNumberUp" by
            // saveSettings.
            editThreadNumberUp.setText("1");
            number=1;
            Toast.makeText(context,R.string.key_thread_number_more_than_1,Toast.LENGTH_LONG).show();
        }
        else if(number>30){
            editThreadNumberUp.setText("30");
            number=30;
            Toast.makeText(context,R.string.key_thread_number_less_than_30, Toast.LENGTH_LONG).show();
        }
        return number;
    }

    /**
     * 提交配置
     */
    public void submit()
    {
        // These getters write clamped values back into their fields. Non-numeric or out-of-range
        // text makes Integer.parseInt throw, and the submit is then rejected with a toast.
        try {
            // These run before any saveSettings call, so only checked, clamped numbers reach the
            // preferences.
            threadNumber=getThreadNumber();
            threadNumberUp=getThreadNumberUp();
            testTime=getTestTime();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // Each case sets netType before saveSettings, because saveSettings picks which
            // credential keys to write from it; with no button checked no case runs, nothing is
            // saved and netConfig keeps its earlier value.
            switch (netMethodGroup.getCheckedRadioButtonId()) {
                //DHCP协议
                case R.id.radio_DHCP:
                    netType=1;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToDHCP();
                    break;
                //PPPoE
                case R.id.radio_PPPOE:
                    netType=2;
                    // Preferences are written before the config is built, so a later failure still
                    // leaves the new values stored.
                    saveSettings();
                    String account=editAccount.getText().toString().trim();
                    String password=editPassword.getText().toString().trim();
                    netConfig = SpeedTestOpenApi.getParamToPPPoe(account,password);
                    break;
                //静态IP
                case R.id.radio_STAICIP:
                    netType=3;
                    saveSettings();
                    String staticIp=editStaticIp.getText().toString().trim();
                    String gateway=editGateway.getText().toString().trim();
                    String mask=editMask.getText().toString().trim();
                    String dns=editDns.getText().toString().trim();
                    netConfig = SpeedTestOpenApi.getParamToStaticIP(staticIp,gateway,mask,dns);
                    break;
                //wifi
                case R.id.radio_wifi:
                    netType=4;
                    // Wifi uses an empty Netconfigurate instead of a helper from SpeedTestOpenApi.
                    netConfig=new SpeedTestOpenApi.Netconfigurate();
                    saveSettings();
                    break;
            }
        } catch (Exception e) {
            // Any exception from building the config rejects the submit and clears netConfig;
            // settings saved above remain.
            netConfig = null;
            e.printStackTrace();
            Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
            return;
        }
        // Rejected only when both URLs are empty; one empty URL is allowed, and the empty values
        // have already been saved.
        if(editUrl.getText().toString().trim().isEmpty()&&editUpUrl.getText().toString().trim().isEmpty()){
            netConfig = null;
            Toast.makeText(context, "参数异常，测速地址不可全为空", Toast.LENGTH_LONG).show();
            return;
        }
        // Called after saveSettings so the thread counts it reads from preferences match the ones
        // just checked.
        JSONObject info=toJson();
        try {

            // Failures while applying are only logged, so the callback below still runs.
            com.ralvivan.speedtest.pdaself.NetConfigApplier.applyNetConfig(netConfig, notify);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For wifi the ethernet card is also reset after the config is applied.
        if(netType== 4){
            NetCardManager.resetEthernet();
        }
        callback.onResult(info);
    }
    /**
     * 显示Dialog
     */
    public void showDialog() {
        loadSettings();
        netMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the checked id from the group, which matches checkedId here; the default
                // branch covers static IP.
                int id = group.getCheckedRadioButtonId();
                switch (id) {
                    case R.id.radio_DHCP:
                    case R.id.radio_wifi:
                        hideAllInputs();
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
        // The empty listener leaves closing to the AlertDialog's own button handling.
        builder.setNegativeButton(R.string.key_canncel_exit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // submit runs only when NetTool.checkClickInterval returns true for this button;
                // the AlertDialog closes after the click even when submit rejects the input.
                if (NetTool.checkClickInterval(which)) {
                    submit();
                }
            }
        });
        // 显示出来
        dialog = builder.create();
        // A touch outside does not close the dialog, so it closes only through its buttons or
        // cancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    /**
     * 显示PPPoE输入框
     */
    public void showPppoeFields()
    {
        // Only the account and password rows are shown; the static-IP rows are hidden.
        textViewAccount.setVisibility(View.VISIBLE);
        editPassword.setVisibility(View.VISIBLE);
        editAccount.setVisibility(View.VISIBLE);
        textViewPassword.setVisibility(View.VISIBLE);
        editMask.setVisibility(EditText.GONE);
        editGateway.setVisibility(EditText.GONE);
        editDns.setVisibility(EditText.GONE);
        textViewGateway.setVisibility(TextView.GONE);
        textViewDns.setVisibility(TextView.GONE);
        editStaticIp.setVisibility(EditText.GONE);
        // Refilled from preferences on every switch, so unsaved edits are lost when the user
        // leaves PPPoE and comes back; both default to "test".
        editAccount.setText(Prefs.getPrefString(context, "Account", "test"));
        editPassword.setText(Prefs.getPrefString(context, "Password", "test"));
        // The two labels are shared with the static-IP view, which relabels them as IP and mask,
        // so they are reset here.
        textViewAccount.setText(R.string.key_pppoe_accounts);
        textViewPassword.setText(R.string.key_pppoe_password);
    }

        /**
         * 保存网络配置
         */

    public void saveSettings()
    {
        // Thread counts, test time and both URLs are written on every submit, whatever the network
        // method.
        Prefs.putPrefInt(context, "threadnumber", threadNumber);
        Prefs.putPrefInt(context, "threadNumberUp", threadNumberUp);

        Prefs.putPrefInt(context,"testtime",testTime);
        Prefs.putPrefString(context, "UrlKey", editUrl.getText().toString().trim());
        Prefs.putPrefString(context, "upUrlKey", editUpUrl.getText().toString().trim());

        // Credentials are written only for the current method, so picking DHCP or wifi keeps the
        // stored PPPoE and static-IP values for later.
        if( netType== 2)
        {
            Prefs.putPrefString(context, "Account", editAccount.getText().toString().trim());
            Prefs.putPrefString(context, "Password", editPassword.getText().toString().trim());
        }
        else if( netType== 3)
        {
            Prefs.putPrefString(context, "staticIP", editStaticIp.getText().toString().trim());
            Prefs.putPrefString(context, "Gateway", editGateway.getText().toString().trim());
            Prefs.putPrefString(context, "Mask", editMask.getText().toString().trim());
            Prefs.putPrefString(context, "DNS", editDns.getText().toString().trim());
        }
        // Written last and read back by loadSettings to choose the checked radio next time.
        Prefs.putPrefInt(context, "whichType", netType);
    }

    /**
     * 显示静态IP输入框
     */
    public void showStaticIpFields()
    {
        // Reuses the account and password labels as IP and subnet-mask labels, shows the four
        // address fields and hides the PPPoE edit boxes.
        textViewAccount.setVisibility(View.VISIBLE);
        textViewPassword.setVisibility(View.VISIBLE);
        textViewGateway.setVisibility(View.VISIBLE);
        textViewDns.setVisibility(View.VISIBLE);
        editPassword.setVisibility(View.GONE);
        editAccount.setVisibility(View.GONE);
        editMask.setVisibility(EditText.VISIBLE);
        editGateway.setVisibility(EditText.VISIBLE);
        editDns.setVisibility(EditText.VISIBLE);
        editStaticIp.setVisibility(EditText.VISIBLE);
        textViewAccount.setText("IP：");
        textViewPassword.setText(R.string.key_subMask);


        // Each field takes its stored value or a fixed fallback address.
        editStaticIp.setText(Prefs.getPrefString(context,"staticIP", "192.168.200.5"));
        editGateway.setText(Prefs.getPrefString(context, "Gateway", "192.168.200.254"));
        editMask.setText(Prefs.getPrefString(context, "Mask", "255.255.255.0"));
        editDns.setText(Prefs.getPrefString(context,"DNS","114.114.114.114"));

         // Type 358 overrides IP and gateway with fixed addresses whatever is stored, keeping mask
         // and DNS from preferences.
         if(type== 358)
        {
            editStaticIp.setText("192.168.2.221");
            editGateway.setText("192.168.2.1");
        }
        else if(type== 375){
            // Type 375 re-reads the same keys and fallbacks as above, so its fields end up with
            // the same values.
            editStaticIp.setText(Prefs.getPrefString(context,"staticIP", "192.168.200.5"));
            editGateway.setText(Prefs.getPrefString(context,"Gateway","192.168.200.254"));
            editMask.setText(Prefs.getPrefString(context,"Mask","255.255.255.0"));
            editDns.setText(Prefs.getPrefString(context,"DNS","114.114.114.114"));
        }
     }
}
