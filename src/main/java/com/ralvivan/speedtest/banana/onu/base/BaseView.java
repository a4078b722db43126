/*
 * Contract a screen offers its presenter: binding Rx streams to the activity lifecycle, showing
 * and dismissing progress, confirm dialogs that may finish or shut down, and attaching a Startable
 * presenter; BaseActivity supplies matching dialog methods.
 */
package com.ralvivan.speedtest.banana.onu.base;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.trello.rxlifecycle3.LifecycleTransformer;
import com.trello.rxlifecycle3.android.ActivityEvent;

public interface BaseView<P extends Startable> {

    <T> LifecycleTransformer<T> bindLifecycle();

    <T> LifecycleTransformer<T> bindUntilEvent(@NonNull ActivityEvent event);


    void showProgress(int messageId, boolean cancelable);

    void showProgressWithListener(int messageId, boolean cancelable, DialogInterface.OnCancelListener onCancelListener);

    void attachPresenter(P presenter);

    void showConfirmDialog(String message, boolean finishOnConfirm, boolean shutdownOnOnConfirm);

    public void dismissProgressDialog();
}
