package com.ralvivan.speedtest.banana.SpeedTest.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.speedtest.util.SpeedTestConfig;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import standin.Handheld;

/** The speed test's settings dialog: the saved region picks one of the region dialogs, which hands on its settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<JSONObject> results = new ArrayList<>();

    private AlertDialog open(String region) {
        Prefs.putPrefString(context, "region", region);
        PopSetDialog.showDialog(context, 0, new PopSetDialog.ResultCallback() {
            @Override
            public void onResult(JSONObject jsonObject) {
                results.add(jsonObject);
            }
        }, null);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private String confirm(AlertDialog dialog) {
        results.clear();
        SpeedTestConfig.startTimeMillis = 0; // the dialogs take no second click within 500 ms
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TreeSet<String> keys = new TreeSet<>();
        for (Iterator<String> it = results.get(0).keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return String.join(",", keys);
    }

    @Test
    public void eachRegionGetsItsDialogAndItsSettings() throws Exception {
        Handheld.boot("ST-P009");
        SpeedTestConfig.deviceSpeedType = SpeedTestOpenApi.DeviceSpeedType.GEQ;
        String[][] cases = {
                {"310000", "PopSetDialog2", "hxparam"},
                {"330000", "ZhejiangSettingsDialog", "zjparam"},
                {"320000", "NetSetDialog2", "testtime,threadNumberUp,threadnumber"},
                {"1200001", "SetTianjinDialog", "diatype,name,password"},
                {"1300001", "TimeSetDialog", "testtime"},
                {"510000", "SichuanSetDialog", "EmpGetInfoUrl,IMEI,TaskInfoID,serverip,specialLineSpeedTestFlag,testtime,threadnumber,unit"},
                {"3700001", "NetSettingDialog", "testtime,threadnumber"},
                {"1500001", "AccountThreadNumberDialog", "account,threadnumber"},
                {"3700002", "ThreadNumberDialog", "account,threadnumber"},
                {"5100002", "SichuanCmccSettingsDialog", "broadbandAccount,installationAccount,regionSelect,telephoneAccount,testtime,threadnumber,unit"},
                {"4300002", "NetSetDialog", "method,testtime,threadnumber,userAccount"},
                {"6100002", "NetworkSettingsDialog2", "index,resultUploadUrl,testtime,threadnumber,upUrl,url"},
                {"4400002", "AccountBandDialog", "account,areaCode,band,threadNumberUp,threadnumber"},
                {"3500002", "NetworkSettingsDialog", "testtime,threadNumberUp,threadnumber,upUrl,url"},
                {"999999", "SetDownDialogFactory", "testtime,threadnumber,unit,url"},
        };
        for (String[] c : cases) {
            AlertDialog dialog = open(c[0]);
            assertEquals(c[0], c[1], PopSetDialog.instance.getClass().getSimpleName());
            assertEquals(c[0], c[2], confirm(dialog));
        }
        SpeedTestConfig.deviceSpeedType = SpeedTestOpenApi.DeviceSpeedType.GE;
        assertEquals("testtime,threadNumberUp,threadnumber,unit,upUrl,url", confirm(open("999999")));
        assertEquals("PopSetDialogFactory", PopSetDialog.instance.getClass().getSimpleName());
    }

    @Test
    public void threadsAndTestTimeAreKeptWithinOneToThirty() throws Exception {
        Handheld.boot("ST-P009");
        SpeedTestConfig.deviceSpeedType = SpeedTestOpenApi.DeviceSpeedType.GEQ;
        AlertDialog dialog = open("999999");
        ((EditText) dialog.findViewById(R.id.editText_threadnumber)).setText("45");
        ((EditText) dialog.findViewById(R.id.editText_testtime)).setText("0");
        confirm(dialog);
        JSONObject settings = results.get(0);
        assertEquals(30, settings.getInt("threadnumber"));
        assertEquals(1, settings.getInt("testtime"));
        assertEquals("30", ((EditText) dialog.findViewById(R.id.editText_threadnumber)).getText().toString());
    }

    @Test
    public void aThreadCountTooLongForANumberIsRefusedWithAToast() throws Exception {
        Handheld.boot("ST-P009");
        SpeedTestConfig.deviceSpeedType = SpeedTestOpenApi.DeviceSpeedType.GEQ;
        AlertDialog dialog = open("999999");
        ((EditText) dialog.findViewById(R.id.editText_threadnumber)).setText("99999999999");
        results.clear();
        SpeedTestConfig.startTimeMillis = 0;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        assertEquals(context.getString(R.string.key_param_err_order_send_false), ShadowToast.getTextOfLatestToast());
    }
}
