package com.ralvivan.speedtest.activities.onu;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.ralvivan.speedtest.banana.onu.base.Startable;
import com.trello.rxlifecycle3.LifecycleTransformer;
import com.trello.rxlifecycle3.android.ActivityEvent;

/**
 * The ONU form (SettingActivity) and the service that hosts its dialogs (OnuService), with their
 * presenters.
 */
interface OnuContract {

    interface SettingView {
        void setPresenter(SettingPresenter presenter);

        void showConfig(OnuConfig config);

        void openSpeedTest();
    }

    interface SettingPresenter {
        void loadConfig();

        void applyConfig(OnuConfig config);

        void cancel();

        void release();

        void destroy();
    }

    interface ServiceView {
        <T> LifecycleTransformer<T> bindUntilEvent(@NonNull ActivityEvent event);

        <T> LifecycleTransformer<T> bindToLifecycle();

        void onPause();

        void finishService();

        void release();

        void dismissDialog();

        void dismissProgress();

        void showError(String message, boolean stopService, boolean showDialog);

        void showProgress(int message, boolean cancelable);

        void showDialog(int message, DialogInterface.OnClickListener... listeners);

        void setPresenter(ServicePresenter presenter);
    }

    interface ServicePresenter extends Startable {
        void stop();

        void onScreenOn(boolean on);

        void onScreenOff();
    }
}
