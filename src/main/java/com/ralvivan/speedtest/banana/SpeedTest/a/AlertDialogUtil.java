/*
 * Static helper that keeps at most one alert dialog open. showDialog dismisses the previous
 * dialog, then builds a new one that cannot be cancelled and has negative, positive and neutral
 * buttons, each forwarding to the matching AlertCallback method. All three buttons share one
 * lastClickTime, so a click less than minClickInterval after the last accepted click runs no
 * callback. The latest context and type are held in static fields.
 */
package com.ralvivan.speedtest.banana.SpeedTest.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 封装alert对话框工具类
 */
public class AlertDialogUtil {

    /**
     * Set by each successful showDialog call and kept after dismissal.
     */
    public static Context context;
    public static AlertDialog dialog;
    public static int type;
    public static String TAG = "AlertdialogUtil";

    /**
     * 按钮之间的最短点击间隔
     */
    public static long minClickInterval = 1000;
    /**
     * Starts at 0, so the first click always passes the interval check.
     */
    public static long lastClickTime;

    /**
     * The methods have empty bodies rather than being abstract, so callers override only the
     * buttons they use.
     */
    public static class AlertCallback {
        //负按钮回调
        public void onNegativeClick() {
        }

        //正按钮回调
        public void onPositiveClick() {
        }

        //中立按钮回调
        public void onNeutralClick() {
        }
    }

    /**
     * 释放弹出对话框
     */
    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 显示警告框
     *
     * @param context 活动上下文
     * @param message 提示消息
     * @param title   对话框标题
     * @param nText   负按钮文字
     * @param pText   正按钮文字
     * @param oText   中立按钮文字
     * @param c       点击回调
     * @param tp      区分不同的弹窗
     */

    public static void showDialog(Context context, String message, String title, String nText, String pText, String oText, final AlertCallback c, int tp) {
        // The old dialog is closed even when the new context is null and nothing else is shown.
        dismissDialog();

        if (context == null) {
            return;
        }
        AlertDialogUtil.context = context;
        type = tp;
        AlertDialog.Builder builder = new AlertDialog.Builder(AlertDialogUtil.context, 3);
        builder.setMessage(message);
        builder.setTitle(title);

        builder.setNegativeButton(nText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For example, if a click at 5000 ms is accepted, one at 5600 ms is ignored (600 <
                // 1000) and one at 6100 ms runs. Rejected clicks do not move lastClickTime.
                if (System.currentTimeMillis() - lastClickTime < minClickInterval) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                c.onNegativeClick();
            }
        });
        builder.setPositiveButton(pText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (System.currentTimeMillis() - lastClickTime < minClickInterval) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                c.onPositiveClick();
            }
        });
        builder.setNeutralButton(oText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (System.currentTimeMillis() - lastClickTime < minClickInterval) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                c.onNeutralClick();
            }
        });
        // The back key cannot close it, so it ends through a button or dismissDialog.
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();
    }

}
