/*
 * Keeps one shared progress dialog. The first showWaitDialog creates it with the given message and
 * back callback; later calls only change the message and show it again. dismissWaitDialog closes
 * and forgets it, so the next show builds a fresh dialog. Back presses in the dialog reach the
 * stored callback only when NetTool.checkClickInterval allows them.
 */
package com.ralvivan.speedtest.banana.SpeedTest.a;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;

import com.ralvivan.speedtest.util.NetTool;

/**
 * 阻塞对话框工具类（重用进度对话框）
 */
public class WaitDialog extends ProgressDialog {

    private static WaitDialog instance
            ;
    /**
     * Set only when a new instance is created; calls made while one exists ignore their callback
     * argument.
     */
    private static BackKeyCallback callback;
    private Context context = null;

    /**
     * 消息码
     */
    public final static int MESSAGE_CODE = 0x000045ff;

    /**
     * 阻塞对话框按钮点击事件回调
     */
    public abstract static class BackKeyCallback {

        // 返回按钮回调
        public abstract void onBack();

    }

    public WaitDialog(Context context) {
        super(context);
        this.context = context;
    }


    // 释放阻塞对话框
    public static void dismissWaitDialog() {
        if (instance != null) {
            instance.dismiss();
            instance = null;
        }
    }


    // 显示阻塞对话框
    public static void showWaitDialog(Context context, String msg,
                                      BackKeyCallback call) {
        // While an instance exists, the context of later calls is also ignored.
        if (instance == null) {
            callback = call;
            instance = new WaitDialog(context);
            instance.getWindow().getAttributes().gravity = Gravity.CENTER;
            instance.setCanceledOnTouchOutside(false);
            instance.setCancelable(true);
            instance.setMessage(msg);
        } else {
            updateMessage(msg);
        }
        instance.show();
    }


    // 改变内容
    public static void updateMessage(String msg) {
        if (instance != null) {
            instance.setMessage(msg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Both branches return false, reporting the key as not handled whether or not the callback
        // ran.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (NetTool.checkClickInterval(KeyEvent.KEYCODE_BACK)) {
                callback.onBack();
            }

            return false;
        }

        return false;

    }

}
