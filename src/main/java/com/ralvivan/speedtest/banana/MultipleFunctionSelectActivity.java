/*
 * Main menu screen that opens a speed-test or settings screen, chosen from the stored region code
 * and the configured device speed type. onCreate binds the views, refreshes the region and runs
 * the app-version check, retitles alpha builds and asks for storage permissions. onResume clears
 * the launching flag and binds the views again, so the launching flag lets each button start at
 * most one child screen until the menu comes back. A Handler switches on message codes to show the
 * update dialog, drive the wait dialog or finish. The about dialog shows version, region and MAC
 * details, and tapping the MAC opens a QR code screen.
 */
package com.ralvivan.speedtest.banana;

import android.Manifest;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ralvivan.speedtest.SpeedTestApplication;
import com.ralvivan.speedtest.banana.SpeedTest.BlueBallSpeedTestActivity;
import com.ralvivan.speedtest.banana.SpeedTest.DialPlateActivity;
import com.ralvivan.speedtest.banana.SpeedTest.GigaUpdataActivity;
import com.ralvivan.speedtest.banana.SpeedTest.a.WaitDialog;
import com.ralvivan.speedtest.banana.SpeedTest.format.RegionControl;
import com.ralvivan.speedtest.activities.onu.SettingActivity;
import com.ralvivan.speedtest.ftp.ApkUpdateManager;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.speedtest.util.SpeedTestConfig;
import com.ralvivan.speedtest.pdaself.BlueBallPdaActivity;
import com.ralvivan.speedtest.pdaself.PdaDeviceTool;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MultipleFunctionSelectActivity extends AppRootActivity implements EasyPermissions.PermissionCallbacks {
    public static String TAG = "FunctionSelectActivity";
    /**
     * Request code for the child screens started by the two buttons and by the dial-plate
     * redirect; the update screen and the QR screen use 0 instead.
     */
    private static final int REQUEST_CODE_ACTIVITY = 3;
    public Button speedTestButton;
    public Button onuButton;
    public ImageView logoImage;
    public TextView versionTipText;
    public ApkUpdateManager updateDialog;
    public Context context;
    AlertDialog aboutDialog;

    /**
     * If the stored region code (default "000000") decodes to the one region name compared here,
     * goes straight to the dial-plate screen and finishes this one. Any other region leaves the
     * menu in place. Called at the end of initViews, so the check runs on every create and resume.
     */
    private void openDialPlateForMobile() {
        String regionName = "";
        String region = Prefs.getPrefString(context, "region", "000000");
        regionName = RegionControl.describeRegionCode(region);
        if ("四川移动".equals(regionName)) {
            Intent intent = new Intent();
            intent.setClass(context, DialPlateActivity.class);
            startActivityForResult(intent, REQUEST_CODE_ACTIVITY);
            finish();
        }

    }

    /**
     * Returns whether the second button should be shown. One region name relabels both buttons and
     * returns true. Two other region names return true only when the device speed type is GEQ.
     * Because the relabelling happens inside this check, calling it changes the button text.
     */
    private boolean isTelecomDevice() {
        boolean isTelecom = false;
        String regionName = "";
        String region = Prefs.getPrefString(context, "region", "000000");
        regionName = RegionControl.describeRegionCode(region);

        if ("四川电信".equals(regionName)) {
            isTelecom = true;
            onuButton.setText("专线测速");
            speedTestButton.setText("家宽测速");
        }
        if (("工厂版本".equals(regionName) || "吉林联通".equals(regionName)) && SpeedTestConfig.deviceSpeedType == SpeedTestOpenApi.DeviceSpeedType.GEQ) {
            isTelecom = true;
        }
        return isTelecom;
    }


    /**
     * Uses endsWith on the language code, so "zh" matches, and so does any longer code ending in
     * those letters.
     */
    private boolean isChineseLocale() {
        boolean isChinese = false;
        Locale locale;
        locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh")) {
            isChinese = true;
        }
        return isChinese;
    }

    public static final int PERMISSION_REQUEST_CODE = 100;
    /**
     * Set once the storage request has been issued again from onPermissionsGranted, so that repeat
     * happens at most one time.
     */
    private boolean storageRequestRepeated = false;

    /**
     * Asks only when the read and write storage permissions are not both held. Results come back
     * through onRequestPermissionsResult, which forwards them to EasyPermissions and from there to
     * the two callbacks below.
     */
    private void requestStoragePermissions() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions((Context) this, perms)) {
            EasyPermissions.requestPermissions(
                    this,
                    "应用申请必要权限",
                    PERMISSION_REQUEST_CODE,
                    perms);
        }
    }


    private static int sLaunchCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiplefunctionselect);

        context = this;
        activity = this;

        // initViews must run before refreshRegion, because the background task writes to
        // versionTipText and RegionTitleUpdater reads it.
        initViews();
        refreshRegion();
        setAlphaWarningTitle();
        requestStoragePermissions();

    }

    /**
     * For non-GEQ devices both preferences are read on the UI thread and the rest runs on the
     * application executor. If the region is still the default "999999" or the flag is "111111",
     * it shows a placeholder tip and fetches device info. It then posts RegionTitleUpdater, reads
     * the region again, stores it back and runs the version check. GEQ devices only run the
     * version check, synchronously, with "000000" as the default region.
     */
    public void refreshRegion() {
        final String region = Prefs.getPrefString(context, "region", "999999");
        final String deviceMatchFlag = Prefs.getPrefString(context, "deviceMatchFlag", "999999");

        if (SpeedTestConfig.deviceSpeedType != SpeedTestOpenApi.DeviceSpeedType.GEQ) {
            SpeedTestApplication.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Tests the values captured before the task started, not values stored while
                    // it runs.
                    if ("999999".equals(region) || "111111".equals(deviceMatchFlag)) {
                        // The task runs off the UI thread, so every view update is posted with
                        // runOnUiThread.
                        runOnUiThread(() -> versionTipText.setText("未定义PDA测速"));
                        try {
                            PdaDeviceTool.fetchDeviceInfo(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    runOnUiThread(new RegionTitleUpdater(MultipleFunctionSelectActivity.this));
                    //保存测速地区
                    String queyedRegion = Prefs.getPrefString(context, "region", "999999");
                    String regionName = RegionControl.describeRegionCode(queyedRegion);
                    Prefs.putPrefString(context, "region", queyedRegion);
                    RegionControl.checkAppVersion(context, regionName);
                }
            });
        } else {
            String queyedRegion = Prefs.getPrefString(context, "region", "000000");
            String regionName = RegionControl.describeRegionCode(queyedRegion);
            RegionControl.checkAppVersion(context, regionName);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Non-Chinese locales get the foreign menu; Chinese locales get the main menu for every
        // device type.
        if (!isChineseLocale()) {  //外文界面
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.foreignmain, menu);
        } else {  //中文界面
            if (SpeedTestConfig.deviceSpeedType == SpeedTestOpenApi.DeviceSpeedType.GEQ) {
                getMenuInflater().inflate(R.menu.main, menu);
            } else {
                getMenuInflater().inflate(R.menu.main, menu);
            }
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // About opens the dialog, and update starts the update screen with request code 0. The
        // item is still passed to the superclass afterwards.
        if (id == R.id.action_about) {
            showAboutDialog();
        } else if (id == R.id.action_update) {
            Intent intent = new Intent();
            intent.setClass(context, GigaUpdataActivity.class);
            startActivityForResult(intent, 0);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Non-GEQ devices hide the MAC, Linux and speed-test software rows and show the stored
     * standard region name. GEQ devices show the name decoded from the region code. The built
     * dialog is kept in aboutDialog so the MAC click handler can close it.
     */
    public void showAboutDialog() {


        LayoutInflater inflater = LayoutInflater.from(this);

        View view = inflater.inflate(R.layout.dialog_set_meu, null, false);

        TextView verTextView = (TextView) view.findViewById(R.id.textView_regionNo);
        TextView macPrefix = (TextView) view.findViewById(R.id.id_SpeedMoudleMacTip);
        String regionName = "";
        TextView speetSoftVer = (TextView) view.findViewById(R.id.textView_speettestVer);
        TextView macInfo = (TextView) view.findViewById(R.id.id_SpeedMoudleMac);
        TextView versionName = (TextView) view.findViewById(R.id.idversionname);
        TextView linuxVer = (TextView) view.findViewById(R.id.textView_LinuxVer);
        if (SpeedTestConfig.deviceSpeedType != SpeedTestOpenApi.DeviceSpeedType.GEQ) {  //非GEQ设备不显示mac、linux和测速软件版本
            macInfo.setVisibility(View.GONE);
            macPrefix.setVisibility(View.GONE);
            linuxVer.setVisibility(View.GONE);
            speetSoftVer.setVisibility(View.GONE);

            regionName = Prefs.getPrefString(context, "standardRegionName", "未识别设备所属区域");


        } else {
            String region = Prefs.getPrefString(context, "region", "000000");
            regionName = RegionControl.describeRegionCode(region);
        }

        verTextView.setText(regionName);

        PackageManager manager = this.context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionName.setText(info.versionName);
        String speetSoftVers = Prefs.getPrefString(context, "speetSoftVer", "");
        speetSoftVer.setText(speetSoftVers);
        // Shows "-" when no module MAC has been stored.
        String mac = Prefs.getPrefString(context, "speedmoduleMac", "-");
        macInfo.setText(mac);


        // 点击mac地址生成二维码
        macInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses with a toast if any character lies between U+4E00 and U+9EAE. Otherwise
                // the trimmed text is passed as the "mac" extra to the QR screen and the about
                // dialog is closed.
                String mac = macInfo.getText().toString().trim();
                for (int i = 0; i < mac.length(); i++) {
                    char ch = mac.charAt(i);
                    boolean isChineses = false;
                    if ('\u4E00' <= ch && ch < '\u9EAF') {
                        isChineses = true;
                    }
                    if (isChineses) {
                        Toast.makeText(context, "生成条形码的时刻不能是中文", Toast.LENGTH_SHORT).show();
                        return;  //中文字提示后立马返回
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("mac", mac);
                intent.setClass(context, TwoCodeActivity.class);
                startActivityForResult(intent, 0);
                aboutDialog.dismiss();
            }
        });

        // The OK handler is empty; an AlertDialog button dismisses the dialog by itself. Touching
        // outside does not close it.
        aboutDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.action_about)
                .setView(view)
                .setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })

                .create();
        aboutDialog.setCanceledOnTouchOutside(false);
        aboutDialog.show();
    }


    /**
     * Maps message codes to update and download steps. 78 reads updateInfo, downloadUrl and
     * fileSize from the bundle and shows the update dialog. 74 changes the wait text. 76 shows the
     * wait dialog with arg1 as the percentage. 79 closes it, 65 closes it and shows an error
     * toast, and 75 closes it and finishes the activity. Other codes are ignored.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 78:
                    Bundle b = msg.getData();
                    String updateInfo = b.getString("updateInfo");
                    String downloadUrl = b.getString("downloadUrl");
                    long fileSize = b.getLong("fileSize");

                    updateDialog.showUpdateDialog(updateInfo, downloadUrl, fileSize);

                    break;

                case 74:
                    WaitDialog.updateMessage(getString(R.string.key_willdownload));
                    break;
                case 76:
                    // With arg1 = 40 the text reads the downloading line, then the percent label
                    // followed by "40%", then the please-wait line, separated by CRLF breaks.
                    WaitDialog.showWaitDialog(context, getString(R.string.key_downloadnow)
                                    + "\r\n"
                                    + getString(R.string.key_downloadpersent)
                                    + msg.arg1 + "%\r\n"
                                    + getString(R.string.key_pleasewaiting), downloadCallback
                    );
                    break;
                case 79:
                    WaitDialog.dismissWaitDialog();
                    ;
                    break;
                case 65:
                    WaitDialog.dismissWaitDialog();
                    Toast.makeText(context, getString(R.string.key_downloaderr), Toast.LENGTH_LONG).show();
                    break;
                case 75:
                    WaitDialog.dismissWaitDialog();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Back-key callback for the download wait dialog; it takes no action of its own.
     */
    WaitDialog.BackKeyCallback downloadCallback = new WaitDialog.BackKeyCallback() {
        @Override
        public void onBack() {
        }
    };


    /**
     * Called from onCreate and again from every onResume, so each call finds the views again and
     * replaces both click listeners. The second button is visible only in a Chinese locale on a
     * device that isTelecomDevice accepts. Because && short-circuits, the relabelling inside
     * isTelecomDevice only happens in a Chinese locale.
     */
    public void initViews() {
        versionTipText = (TextView) findViewById(R.id.versionTipTextView);  //版本号。
        speedTestButton = (Button) findViewById(R.id.button_speettest);
        onuButton = (Button) findViewById(R.id.button_ONU);
        logoImage = (ImageView) findViewById(R.id.imageView_logo);
        if (isChineseLocale() && isTelecomDevice()) {
            onuButton.setVisibility(View.VISIBLE);
            ;
        } else {
            onuButton.setVisibility(View.INVISIBLE);
        }

        speedTestButton.setOnClickListener(new View.OnClickListener() { //光纤测速与上下架联网测速

            public void onClick(View v) {
                // For non-GEQ devices the stored match flag is checked first. The default "999999"
                // asks for a network connection, and "111111" shows a toast naming the standard
                // region. In both cases the launch below still goes ahead.
                if (SpeedTestConfig.deviceSpeedType != SpeedTestOpenApi.DeviceSpeedType.GEQ) {  //工厂版本才需要检查管辖区域
                    String deviceMatchFlag = Prefs.getPrefString(context, "deviceMatchFlag", "999999");
                    if ("999999".equals(deviceMatchFlag)) {
                        Toast.makeText(context,
                                "请连接网络获取设备所属区域", Toast.LENGTH_LONG).show();
                    } else if ("111111".equals(deviceMatchFlag)) {
                        String standardRegionName = Prefs.getPrefString(context, "standardRegionName", "未识别设备所属区域");
                        Toast.makeText(context,
                                standardRegionName + "PDA测速还未适配\n当前运行工厂版本", Toast.LENGTH_LONG).show();
                    }
                }

                // While launching is true further taps do nothing, until onResume clears the flag.
                if (!launching) {
                    launching = true;
                    Intent it = new Intent();
                    {

                        // who is 17 for the one region name checked and 0 otherwise, and goes to
                        // the next screen as the "who" extra.
                        int who = 0;
                        String region = Prefs.getPrefString(
                                context, "region", "000000");
                        String regionName = RegionControl
                                .describeRegionCode(region);
                        if ("四川电信".equals(regionName)) {
                            who = 17;
                        }
                        it.putExtra("who", who);

                        // GE and FE devices go to the PDA screen. Other types go to the dial-plate
                        // screen for one region name and to the blue-ball screen for the rest.
                        if (SpeedTestConfig.deviceSpeedType == SpeedTestOpenApi.DeviceSpeedType.GE || SpeedTestConfig.deviceSpeedType == SpeedTestOpenApi.DeviceSpeedType.FE) {
                            it.setClass(context, BlueBallPdaActivity.class);
                        } else {
                            String reg = Prefs.getPrefString(context, "region", "000000");
                            String description = RegionControl.describeRegionCode(reg);
                            if ("四川移动".equals(description)) {
                                it.setClass(context, DialPlateActivity.class);
                            } else {
                                it.setClass(context, BlueBallSpeedTestActivity.class);
                            }
                        }
                    }

                    startActivityForResult(it, REQUEST_CODE_ACTIVITY);
                }
                ;
            }
        });
        onuButton.setOnClickListener(new View.OnClickListener() {  //上下架测速或家宽设置

            public void onClick(View v) {
                if (!launching) {
                    launching = true;
                    Intent it = new Intent();

                    // Only the region name that isTelecomDevice relabels for starts a speed test,
                    // passing who = 16: GE devices get the PDA screen and other types the
                    // blue-ball screen. Any other region, including the GEQ regions that make this
                    // button visible, opens settings.
                    if ("四川电信".equals(RegionControl.describeRegionCode(Prefs.getPrefString(context,
                            "region", "000000")))

                            ) {  //只有四川电信才进入
                        {
                            it.putExtra("who", 16);
                            if (SpeedTestConfig.deviceSpeedType == SpeedTestOpenApi.DeviceSpeedType.GE) {
                                it.setClass(context, BlueBallPdaActivity.class);
                            } else {
                                it.setClass(context, BlueBallSpeedTestActivity.class);
                            }
                        }


                    } else {
                        {
                            it.setClass(context, SettingActivity.class);
                        }
                    }
                    startActivityForResult(it, REQUEST_CODE_ACTIVITY);
                }

                ;
            }
        });

        {
            openDialPlateForMobile();
        }

    }

    /**
     * Time of the last back press that showed the hint toast. It starts at zero, so the first back
     * press always shows the toast.
     */
    private long lastBackTime = 0;
    private Activity activity = null;
    public boolean launching = false;

    @Override
    protected void onResume() {
        // Cleared before initViews so that returning from a child screen lets the buttons launch
        // again.
        this.launching = false;
        initViews();

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Two back presses within 1500 ms open the exit confirmation. For example, presses at
        // 10000 and 11200 ms differ by 1200 and show the dialog, while a gap of 2000 shows the
        // toast again and restarts the window.
        if ((System.currentTimeMillis() - this.lastBackTime) > 1500) {
            Toast.makeText(getApplicationContext(), R.string.key_double_click_exit_test, Toast.LENGTH_SHORT).show();
            lastBackTime = System.currentTimeMillis();
        } else {
            showExitDialog();
        }
    }

    /**
     * setCancelable(false) stops back or an outside touch from closing it, so only Cancel or OK
     * does, and only OK finishes the activity.
     */
    protected void showExitDialog() {
        AlertDialog.Builder bb = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        bb.setMessage(R.string.key_areyousure_exit).setTitle(R.string.idPrompt);
        bb.setNegativeButton(R.string.idCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        bb.setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });
        bb.setCancelable(false);
        AlertDialog fd = bb.create();
        fd.show();
    }

    /**
     * Any version name containing "alpha" gets a fixed warning window title; other versions keep
     * the default title.
     */
    public void setAlphaWarningTitle() {
        PackageManager manager = this.context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (info.versionName.contains("alpha")) {
            setTitle("千兆速率测试apk......勿扩散");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a permanent denial sends the user to the app's system settings screen; an ordinary
        // denial does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        String[] perssions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Granting can report only one of the two, so the request is repeated once if both are not held.
        if (!storageRequestRepeated && !EasyPermissions.hasPermissions((Context) this, perssions)) {
            // Set before asking again, so a later grant callback cannot start another round.
            storageRequestRepeated = true;
            EasyPermissions.requestPermissions(
                    this,
                    "应用申请必要权限",
                    PERMISSION_REQUEST_CODE,
                    perssions);
            return;
        }

    }

    // 这个地方用来接收授权结果
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what calls onPermissionsGranted and onPermissionsDenied
        // on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, MultipleFunctionSelectActivity.this);
    }
}
