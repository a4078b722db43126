package com.ralvivan.speedtest.banana.SpeedTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The speed-test screen's menu dialogs: the thread counts and the Sichuan Telecom server choice.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestMenuDialogsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static AlertDialog shown() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void set(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void threadCountsAreKeptInTheirRanges() {
        new ThreadNumberDialog(context).showDialog(true);
        AlertDialog dialog = shown();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.linearLayoutUp).getVisibility());
        set(dialog, R.id.editText_testthread_main, "55");
        set(dialog, R.id.editText_testthread_up_main, "0");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, Prefs.getPrefInt(context, "threadnumber", 0));
        assertEquals(1, Prefs.getPrefInt(context, "threadNumberUp", 0));
        assertEquals("40", ((EditText) dialog.findViewById(R.id.editText_testthread_main)).getText().toString());
    }

    @Test
    public void theChosenServerIsKept() {
        ServerSetDialog.showDialog(context);
        AlertDialog dialog = shown();
        assertEquals("speed.sc.189.cn", ((EditText) dialog.findViewById(R.id.editText_service0)).getText().toString());
        set(dialog, R.id.editText_service2, "127.0.0.1");
        dialog.findViewById(R.id.radioButton3).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("127.0.0.1", ServerSetDialog.serverAddress);
        assertEquals("127.0.0.1", Prefs.getPrefString(context, "serverip", ""));
        assertEquals(2, Prefs.getPrefInt(context, "KEY_Radio", 0));
        assertEquals("speed.sc.189.cn", Prefs.getPrefString(context, "KEY_ServerIP", ""));
    }
}
