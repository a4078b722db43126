/*
 * Shows a centered dialog with an animated image and a text message, and reports a back-key press
 * to its owner through a Handler. show builds the dialog from the custom style and layout and
 * keeps it in a static field. setMessage and the focus callback find their views through that
 * static instance, so show must be called before either of them. The animation starts on each
 * window focus change, through start on the image view's background.
 */
package com.ralvivan.speedtest.banana;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

public class LoadingDialog extends Dialog {
    private Context context = null;
    private static LoadingDialog sInstance;
    private Handler handler;
    /**
     * Value the owner's Handler receives as msg.what when the back key is pressed in this dialog.
     */
    public static final int MSG_CANCEL = 17663;

    public LoadingDialog(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
    }

    public LoadingDialog(Context context, int theme, Handler handler) {
        super(context, theme);
        this.handler = handler;
    }

    /**
     * Each call replaces the static instance, so setMessage called on any dialog afterwards writes
     * into the newest one. Touches outside the window do not cancel it.
     */
    public static LoadingDialog show(Context context, Handler handler) {
        sInstance = new LoadingDialog(context,
                R.style.CustomProgressDialog, handler);
        sInstance.setContentView(R.layout.customprogressdialog);
        sInstance.getWindow().getAttributes().gravity = Gravity.CENTER;
        sInstance.setCanceledOnTouchOutside(false);
        return sInstance;
    }

    public LoadingDialog setMessage(String strMessage) {
        TextView tvMsg = (TextView) sInstance.findViewById(R.id.id_tv_loadingmsg);
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }
        return sInstance;
    }

    public LoadingDialog updateMessage(String strMessage) {
        return sInstance;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (sInstance == null)
            return;

        ImageView imageView = (ImageView) sInstance
                .findViewById(R.id.loadingImageView);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView
                .getBackground();
        animationDrawable.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is reported, and it goes to the Handler given at construction.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handler.sendEmptyMessage(MSG_CANCEL);
        }
        return false;
    }
}
