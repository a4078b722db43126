/*
 * Base for the app's screens. It keeps a static registry of live activities: each one is added in
 * onCreate and removed in onDestroy, so finishAll and finishAllActivities can close every open
 * screen. Each instance manages one reusable progress dialog and at most one confirm alert, and
 * both are cleared before destruction. The lifecycle hooks keep the screen on, hide the soft
 * keyboard on pause, and report pause and resume to StatAgent. Confirming a shutdown dialog
 * finishes all activities and then powers down the netcard and ONU functions.
 */
package com.ralvivan.speedtest.banana.onu.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import app.logger.Logger;
import base.stat.core.StatAgent;

import com.ralvivan.speedtest.banana.R;
import com.ralvivan.support.openapi.StPowerMnger;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends RxAppCompatActivity {


    /**
     * Shared by all subclasses; an activity is listed from onCreate until onDestroy.
     */
    private static List<Activity> activities = new ArrayList<>();


    /**
     * Set by showConfirmDialog and reset to null by dismissAlertDialog.
     */
    private AlertDialog alertDialog;
    private String tag = BaseActivity.class.getSimpleName();
    /**
     * Created lazily and then reused; later calls change only its message, cancelability and
     * cancel listener.
     */
    private ProgressDialog progressDialog = null;

    public static synchronized void finishAllActivities() {
        for (Activity a : activities) {
            a.finish();
        }
    }

    /**
     * 弹窗
     */
    private void showProgressDialog(String message, boolean cancelable, final DialogInterface.OnCancelListener onCancelListener) {

        // The spinner style, title and outside-touch rule are set once, when the dialog is first
        // built.
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(BaseActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle(getString(com.ralvivan.speedtest.banana.R.string.idPrompt));//设置对话框标题
            progressDialog.setCanceledOnTouchOutside(false);//点击Dialog外部不消失
        }

        // A new listener is installed on every call, so a previous caller's callback is not fired;
        // it logs the cancel and then forwards it to the given listener if one was passed.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Logger.logObject(tag, "Process dialog is been canceled.");
                if (onCancelListener != null) {
                    onCancelListener.onCancel(dialog);
                }
            }
        });
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public final void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the focused view, so nothing is hidden when no view has
        // focus.
        if (imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    /**
     * Same loop as finishAllActivities, but it locks this instance rather than the class, so the
     * two methods do not exclude each other.
     */
    public synchronized void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
    }



    public void showProgress(final int msgStrId, final boolean cancelable) {
        showProgressDialog(getString(msgStrId), cancelable, null);
    }

    public void showProgressWithListener(final int msgStrId, final boolean cancelable, final DialogInterface.OnCancelListener onbackListener) {
        showProgressDialog(getString(msgStrId), cancelable, onbackListener);
    }


    /**
     * Any open progress or alert dialog is closed first, so only this one shows. The dialog cannot
     * be cancelled, so OK is the only way out. shutdownOnConfirm wins over finishOnConfirm: (true,
     * any) finishes every activity and powers down, (false, true) finishes only this activity, and
     * (false, false) just closes the dialog.
     */
    public synchronized void showConfirmDialog(final String messange,
                                               final boolean finishOnConfirm, final boolean shutdownOnConfirm) {
        dismissProgressDialog();
        dismissAlertDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.idPrompt))
                .setMessage(messange)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.idOk), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (shutdownOnConfirm) {
                            finishAll();


                            // The power-down calls run after finish has been requested for every
                            // registered activity.
                            StPowerMnger.netcardFuncPowerShutdown();
                            StPowerMnger.onuFuncPowerShutdown();
                        } else if (finishOnConfirm) {
                            finish();
                        }
                    }
                })
                .create();
        alertDialog = builder.show();
    }


    /**
     * The dialog object is kept after dismissal so the next showProgressDialog reuses it.
     */
    public void dismissProgressDialog() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activities.add(this);
    }

    @Override
    protected void onDestroy() {
        // Dialogs are closed before the window goes away, and removal from the registry keeps
        // finishAll from reaching a destroyed activity.
        dismissProgressDialog();
        dismissAlertDialog();
        activities.remove(this);
        super.onDestroy();
    }



    @Override
    protected void onPause() {
        hideSoftInput();
        // Pairs with the StatAgent.onResume call in onResume.
        StatAgent.onPause(getBaseContext());
        super.onPause();
    }

    @Override
    protected void onResume() {
        StatAgent.onResume(getBaseContext());
        super.onResume();
    }


    /**
     * 关闭弹窗
     */
    public void dismissAlertDialog() {
        // Setting the field to null makes repeated calls harmless, so callers can invoke this
        // without checking first.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog=null;
        }
    }
}
