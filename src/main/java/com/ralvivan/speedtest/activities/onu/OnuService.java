/*
 * Runs as a started, unbound Android service that passes screen on/off broadcasts to an ONU
 * service presenter and shows that presenter's prompts and spinners as system-alert windows, since
 * a service has no activity window of its own. The presenter is never stored from its constructor:
 * `OnuServicePresenter` must hand itself back through `setPresenter` before `onCreate` calls
 * `start`. `onDestroy` unregisters the screen receiver, stops the presenter if one was set, and
 * logs the exit.
 */
package com.ralvivan.speedtest.activities.onu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.ralvivan.speedtest.R;
import com.ralvivan.support.util.SenterLog;
import com.trello.rxlifecycle3.LifecycleTransformer;
import com.trello.rxlifecycle3.android.ActivityEvent;

public class OnuService extends Service implements OnuContract.ServiceView {
    private final String tag = OnuService.class.getSimpleName();
    private Dialog dialog;
    private ProgressDialog progressDialog;
    private OnuContract.ServicePresenter presenter;
    /**
     * Runs on the main thread for each matching broadcast. Screen on and off are forwarded to the
     * presenter, and user-present is matched but causes no action, so `presenter` must already be
     * set when a broadcast arrives.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                presenter.onScreenOn(true);
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                presenter.onScreenOff();
            } else if (action.equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) {

            }
        }
    };

    /**
     * Must pair with the unconditional `unregisterReceiver` in `onDestroy`, because unregistering
     * a receiver that was never registered throws `IllegalArgumentException`.
     */
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only `startService` is supported; returning null means no client can bind.
        return null;
    }

    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(@NonNull ActivityEvent request) {
        return null;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void finishService() {
        // `stopSelf` leads to `onDestroy`, which unregisters the receiver and stops the presenter.
        stopSelf();
    }

    @Override
    public void release() {
    }

    @Override
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.cancel();
    }

    @Override
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.cancel();
    }

    @Override
    public void showError(String message, boolean stopService, boolean showDialog) {
    }

    @Override
    public void showProgress(int message, boolean cancelable) {
        // The spinner is created once and reused; later calls only change its cancelability and
        // message text.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle(getString(R.string.idPrompt));
            progressDialog.setCanceledOnTouchOutside(false);
            // A service has no activity token, so the window is typed as a system alert, which
            // needs the overlay permission at runtime.
            progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(getString(message));
        progressDialog.show();
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        return null;
    }

    @Override
    public void showDialog(int message, DialogInterface.OnClickListener... listeners) {
        // Listeners are positional: index 0 goes on the negative button labelled `idOk`, index 1
        // on the positive button labelled `idCancel`, and any further ones are ignored. One
        // listener gives a single `idOk` button; null or none gives no buttons.
        DialogInterface.OnClickListener positiveListener = null;
        DialogInterface.OnClickListener negativeListener = null;
        // Closing the spinner and any earlier dialog first keeps at most one prompt on screen.
        dismissProgress();
        dismissDialog();
        if (listeners != null && listeners.length >= 1)
            for (int i = 0; i < listeners.length; i++) {
                switch (i) {
                    case 0:
                        negativeListener = listeners[i];
                        break;
                    case 1:
                        positiveListener = listeners[i];
                    default:
                        break;
                }
            }
        // Not cancelable, so a dialog built with no listeners can only be closed through
        // `dismissDialog`.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.idPrompt))
                .setMessage(getString(message))
                .setCancelable(false);
        if (negativeListener != null) {
            builder.setNegativeButton(getString(R.string.idOk), negativeListener);
        }
        if (positiveListener != null)
            builder.setPositiveButton(getString(R.string.idCancel), positiveListener);

        dialog = builder.create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the presenter is built, so even when construction fails the receiver
        // is in place for `onDestroy` to unregister.
        registerScreenReceiver();
        try {
            // The instance is dropped here; the constructor is expected to call `setPresenter`. If
            // it throws, the service stops itself and returns before `start`, leaving `presenter`
            // null, which `onDestroy` checks for.
            new OnuServicePresenter(this, this);
        } catch (Exception e) {
            stopSelf();return;
        }


        presenter.start();
        SenterLog.debug(tag, "ONU服务创建");
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        if (presenter != null)
            presenter.stop();
        release();
        SenterLog.debug(tag, "ONU服务退出");
        super.onDestroy();
    }

    @Override
    public void setPresenter(OnuContract.ServicePresenter presenter) {
        this.presenter = presenter;
    }

    // 服务启动后调用onCreate + onStartCommand
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SenterLog.debug(tag, "ONU服务启动");
        // START_NOT_STICKY：服务进程被kill后，系统不会自动重建服务
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }
}
