/*
 * Main function screen. On create it binds two buttons that open BlueBallSpeedTestActivity and
 * SettingActivity, hides the ONU button for non-Chinese locales or one region, and applies the
 * stored region. The options menu opens either an about dialog showing the app version, region,
 * module version and MAC, or GigaUpdataActivity; tapping the MAC opens TwoCodeActivity. A Handler
 * turns update and download messages into ProgressHelper prompts, toasts or finishing the screen.
 * A launching flag, cleared in onResume, stops a second screen from starting, and back must be
 * pressed twice within 1.5 seconds to reach the exit confirmation.
 */
package com.ralvivan.speedtest.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.ProgressHelper;
import com.ralvivan.SpeedResultHelper;
import com.ralvivan.UpdateChecker;
import com.ralvivan.PreferenceUtil;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.activities.BlueTooth.BaseBlueToothControlActivity;
import com.ralvivan.speedtest.activities.SpeedTest.BlueBallSpeedTestActivity;
import com.ralvivan.speedtest.activities.SpeedTest.GigaUpdataActivity;
import com.ralvivan.speedtest.activities.onu.SettingActivity;

public class MultipleFunctionSelectActivity extends AppRootActivity {

    public static String TAG = "FunctionSelectActivity";// 界面标签
    /**
     * Request code for both screens started by the function buttons; onActivityResult acts only on
     * results with this code.
     */
    private static final int REQUEST_CODE = 3;

    /**
     * Time in milliseconds of the last back press that showed the hint; starting at 0 means the
     * first press always shows it.
     */
    private long lastBackPressTime = 0;// 记录上一次点击返回键的时间
    private Activity activity = null;
    public UpdateChecker updater;
    public Context context;
    public Button speedTestButton;
    public Button onuButton;

    AlertDialog aboutDialog;

    /**
     * Created while the activity is constructed on the main thread, so messages are handled there
     * and may touch dialogs and the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 78: {// 已经检测出有新版本可以更新了
                    // 取得检测信息
                    Log.d(TAG, "软件需要更新");
                    Bundle bundle = msg.getData();
                    String message = bundle.getString("updateInfo");// 生成的针对新版本的描述信息
                    String downloadUrl = bundle.getString("downloadUrl");// 对应的下载地址
                    long fileSize = bundle.getLong("fileSize");// 对应文件的大小
                    updater.showUpdate(message, downloadUrl, fileSize);
                    break;
                }
                case 79: {
                    ProgressHelper.dismiss();
                    break;
                }
                case 74: {// 将要下载
                    ProgressHelper
                            .show(getString(R.string.key_willdownload));
                    break;
                }
                // Closes the prompt and then ends this screen.
                case 75: {
                    ProgressHelper.dismiss();
                    finish();
                    break;
                }
                case 65: {// 下载失败
                    ProgressHelper.dismiss();
                    Toast.makeText(context,
                            getString(R.string.key_downloaderr), 1)
                            .show();
                    break;
                }
                // The percentage comes from msg.arg1: with arg1 = 42 the middle line reads the
                // download-percent label followed by 42%, and each such message shows the prompt
                // again with the new figure.
                case 76: {// 下载中
                    ProgressHelper
                            .show(
                                    context,
                                    getString(R.string.key_downloadnow)
                                            + "\r\n"
                                            + getString(R.string.key_downloadpersent)
                                            + msg.arg1
                                            + "%\r\n"
                                            + getString(R.string.key_pleasewaiting),
                                    downloadListener);
                    break;
                }
            }
        }
    };

    /**
     * 下载进度框的回调
     */
    ProgressHelper.ProgressCallback downloadListener = new ProgressHelper.ProgressCallback() {
        @Override
        public void onCancel() {
        }
    };

    /**
     * Set when a function button starts a screen and cleared in onResume, so taps made before this
     * screen returns start nothing.
     */
    public boolean launching = false;

    public boolean busy = false;

    @Override
    protected void onResume() {
        launching = false;
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Locales whose language does not end in "zh" get the foreignmain menu; the others get
        // main.
        if (!isChineseLocale())
            getMenuInflater().inflate(R.menu.foreignmain, menu);
        else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent myIntent;
        switch (item.getItemId()) {
            // The about item builds and shows the about dialog; the update item starts
            // GigaUpdataActivity with request code 0, which onActivityResult does not act on.
            case R.id.action_about:
                createProgressDialog();
                break;

            // 检查更新子系统
            case R.id.action_update:

                myIntent = new Intent();
                myIntent.setClass(context, GigaUpdataActivity.class);
                startActivityForResult(myIntent, 0);
                break;
            default:
                break;
        }

        // The superclass result is returned for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 显示关于对话框
     */
    public void createProgressDialog() {
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Inflates dialog_set_meu and fills it with the app version, region name, module version
        // and MAC from preferences.
        View ll_view = mInflater.inflate(R.layout.dialog_set_meu, null, false);
        TextView textView_regionNo = (TextView) ll_view
                .findViewById(R.id.textView_regionNo);
        TextView textView_speettestVer = (TextView) ll_view
                .findViewById(R.id.textView_speettestVer);
        final TextView macText = (TextView) ll_view
                .findViewById(R.id.id_SpeedMoudleMac);
        final TextView versionNameText = (TextView) ll_view
                .findViewById(R.id.idversionname);
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Version name of this app's own package, looked up through the PackageManager.
        versionNameText.setText(packageInfo.versionName);
        // The stored region code, "000000" when none is saved, is turned into a display name by
        // SpeedResultHelper.
        textView_regionNo.setText(SpeedResultHelper.getRegionName(
                context,
                PreferenceUtil.getString(context, "region",
                        "000000")));
        textView_speettestVer.setText(PreferenceUtil.getString(
                context, "speetSoftVer", ""));
        // Shows "-" when no module MAC has been stored.
        macText.setText(PreferenceUtil.getString(context,
                "speedmoduleMac", "-"));
        macText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The trimmed text is checked one char at a time; any char from U+4E00 up to but
                // not including U+9EAF shows a toast and stops. For example the default "-" passes
                // and is sent as the extra.
                String tempMac = macText.getText().toString().trim();
                int num = tempMac.length();
                char tempChar;
                for (int i = 0; i < num; i++) {
                    tempChar = tempMac.charAt(i);
                    if (tempChar >= '\u4e00' && tempChar < '\u9eaf') {
                        Toast.makeText(context, "生成条形码的时刻不能是中文", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // TwoCodeActivity reads this "mac" extra; the about dialog is dismissed after the
                // screen is started.
                Intent myIntent = new Intent();
                myIntent.putExtra("mac", tempMac);
                myIntent.setClass(context, TwoCodeActivity.class);
                startActivityForResult(myIntent, 0);
                aboutDialog.dismiss();

            }
        });
        // The empty listener still closes the dialog, since AlertDialog buttons dismiss it by
        // default; outside touches are turned off below.
        aboutDialog = new AlertDialog.Builder(this).setTitle(R.string.action_about).setView(ll_view).setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();
        aboutDialog.setCanceledOnTouchOutside(false);
        aboutDialog.show();
    }

    /**
     * 初始化功能按钮
     */
    public void dismissProgressDialog() {
        // Looks the buttons up in the content view, so this must run after setContentView.
        speedTestButton = (Button) findViewById(R.id.button_speettest);
        onuButton = (Button) findViewById(R.id.button_ONU);
        // INVISIBLE keeps the button's space in the layout; it is hidden when the locale is not
        // Chinese or the region name equals the one checked in isNotJiangsuCarrier.
        if (!isChineseLocale() || !isNotJiangsuCarrier()) {
            onuButton.setVisibility(View.INVISIBLE);
        }
        speedTestButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag blocks a second launch from quick repeated taps until onResume clears
                // it.
                if (!launching) {
                    launching = true;
                    Intent intent = new Intent();
                    intent.setClass(context, BlueBallSpeedTestActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        });
        onuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!launching) {
                    launching = true;
                    Intent intent = new Intent();
                    intent.setClass(context, SettingActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        });
    }

    /**
     * 重写返回键的监听,and判断时间
     *
     * @see Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // With a first press at time T the hint shows and T is stored; a press at T+900 ms is
        // within 1500 and opens the exit dialog, while one at T+2000 ms shows the hint again and
        // stores that time.
        if (System.currentTimeMillis() - this.lastBackPressTime > 1500) {
            Toast.makeText(getApplicationContext(),
                    R.string.key_double_click_exit_test, Toast.LENGTH_SHORT)
                    .show();
            this.lastBackPressTime = System.currentTimeMillis();
        } else {
            this.showExitDialog();
        }
    }

    /**
     * 退出时显示的对话框
     */
    protected void showExitDialog() {

        // Not cancelable, so only Cancel or OK closes it, and OK also finishes the activity.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this,
                AlertDialog.THEME_HOLO_LIGHT);
        mBuilder.setMessage(R.string.key_areyousure_exit);
        mBuilder.setTitle(R.string.idPrompt);
        mBuilder.setNegativeButton(R.string.idCancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        mBuilder.setPositiveButton(R.string.idOk,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        mBuilder.setCancelable(false);
        mBuilder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiplefunctionselect);
        // context must be set before dismissProgressDialog, whose isNotJiangsuCarrier reads
        // preferences through it.
        context = this;
        this.activity = this;
        dismissProgressDialog();
        Log.e(TAG, "进入功能选择界面");
        String region = PreferenceUtil.getString(context,
                "region", "000000");

        // The region code is replaced by its display name, and that name is what applyRegion
        // receives.
        region = SpeedResultHelper.getRegionName(context, region);
        SpeedResultHelper.applyRegion(context, region);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // For REQUEST_CODE, result code 0 while BaseBlueToothControlActivity.channelReady is false
        // posts message 226 to the handler; other results do nothing.
        if (requestCode == REQUEST_CODE) {
            switch (resultCode) {
                case 0: {
                    if (!BaseBlueToothControlActivity.channelReady)
                        handler.sendEmptyMessage(226);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 是否不是江苏联通
     */
    private boolean isNotJiangsuCarrier() {
        // Same lookup as the about dialog: stored code, default "000000", mapped to a name; true
        // unless the name equals the fixed string below.
        String carrier = PreferenceUtil.getString(context, "region", "000000");
        carrier = SpeedResultHelper.getRegionName(context, carrier);
        return !"江苏联通".equals(carrier);
    }

    /**
     * 是否中文
     */
    private boolean isChineseLocale() {
        String language = getResources().getConfiguration()
                .locale.getLanguage();
        // Compares with endsWith, so a language code such as "zh" counts as Chinese and "en" does
        // not.
        if (!language.endsWith("zh")) {
            return false;
        }
        return true;
    }
}
