/*
 * Lets the user set the download thread count and, optionally, the upload thread count, prefilled
 * from the "threadnumber" and "threadNumberUp" preferences with SpeedTestConfig defaults. The
 * constructor inflates the view once, and showDialog binds the edit fields, so showDialog must run
 * before either getter. On confirm, the getters clamp each value: download to 1..40 and upload to
 * 1..30. Each getter rewrites an out-of-range box and shows a toast. The clamped results go to the
 * static fields and back to preferences.
 */
package com.ralvivan.speedtest.banana.SpeedTest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.speedtest.util.SpeedTestConfig;

import java.util.Locale;

// 设定线程数量
public class ThreadNumberDialog {

    private Context context;
    private View dialogView;
    private EditText threadEdit;
    private EditText threadUpEdit;
    /**
     * Static, so these are shared by every instance and overwritten by each showDialog and
     * confirm.
     */
    private static int threadNumber = 5;
    private static int threadNumberUp = 5;

    public ThreadNumberDialog(Context c) {
        context = c;
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_set_only_threadnumber, null);
    }

    /**
     * An empty box counts as the download default. Text that is not an integer makes
     * Integer.parseInt throw NumberFormatException. For example, "0" becomes 1 and "55" becomes
     * 40, and in both cases the box is rewritten and a toast is shown.
     */
    public int getThreadNumber() {
        String content = threadEdit.getText().toString().trim();
        if (content.isEmpty()) {
            content = SpeedTestConfig.defaultThreadCount + "";
        }
        int num = Integer.parseInt(content);
        if (num < 1) {
            threadEdit.setText("1");
            num = 1;
            Toast.makeText(context, R.string.key_thread_number_more_than_1,
                    Toast.LENGTH_LONG).show();
        } else if (num > 40) {
            threadEdit.setText("40");
            num = 40;
            Toast.makeText(context, R.string.key_thread_number_less_than_30,
                    Toast.LENGTH_LONG).show();
        }
        return num;
    }

    /**
     * Same as getThreadNumber but with the upload default and an upper bound of 30, so "45"
     * becomes 30.
     */
    public int getThreadNumberUp() {
        String content = threadUpEdit.getText().toString().trim();
        if (content.isEmpty()) {
            content = SpeedTestConfig.defaultUploadThreadCount + "";
        }
        int num = Integer.parseInt(content);
        if (num < 1) {
            threadUpEdit.setText("1");
            num = 1;
            Toast.makeText(context, R.string.key_thread_number_more_than_1,
                    Toast.LENGTH_LONG).show();
        } else if (num > 30) {
            threadUpEdit.setText("30");
            num = 30;
            Toast.makeText(context, R.string.key_thread_number_less_than_30,
                    Toast.LENGTH_LONG).show();
        }
        return num;
    }

    public void showDialog(boolean direction) {
        // Only ever shows the upload row. A later showDialog(false) on the same instance leaves it
        // visible.
        if (direction) {
            LinearLayout linearLayoutUp = (LinearLayout) dialogView.findViewById(R.id.linearLayoutUp);
            linearLayoutUp.setVisibility(View.VISIBLE);
        }
        threadEdit = (EditText) dialogView.findViewById(R.id.editText_testthread_main);
        threadUpEdit = (EditText) dialogView.findViewById(R.id.editText_testthread_up_main);
        threadNumber = Prefs.getPrefInt(context, "threadnumber", SpeedTestConfig.defaultThreadCount);
        threadNumberUp = Prefs.getPrefInt(context, "threadNumberUp", SpeedTestConfig.defaultUploadThreadCount);
        threadEdit.setText(String.format(Locale.ENGLISH, "%d", threadNumber));
        threadUpEdit.setText(String.format(Locale.ENGLISH, "%d", threadNumberUp));

        // The same dialogView is reused by every call on this instance. Android throws
        // IllegalStateException when a view that already has a parent is added again, so it is
        // detached from the previous dialog first.
        if (dialogView.getParent() != null) {
            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("参数设置")
                .setView(dialogView)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The upload value is read, clamped and saved even when its row is
                                // hidden.
                                threadNumber = getThreadNumber();
                                threadNumberUp = getThreadNumberUp();
                                Prefs.putPrefInt(context, "threadnumber",
                                        threadNumber);
                                Prefs.putPrefInt(context, "threadNumberUp",
                                        threadNumberUp);
                                NetTool.setDialogShowing(dialog, true);
                            }
                        }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                NetTool.setDialogShowing(dialog, true);
                            }
                        }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
