package com.ralvivan.speedtest.banana.onu.base;

import android.content.DialogInterface;

import androidx.annotation.h0;

import app.lifecycle.core.LifecycleBinding;
import app.lifecycle.core.event.LifecycleEvent;

/**
 * The progress and dialog methods have the same signatures as BaseActivity's public helpers.
 */
public interface BaseView<P extends Startable> {

    <T> LifecycleBinding<T> bindLifecycle();

    <T> LifecycleBinding<T> bindUntilEvent(@h0 LifecycleEvent event);


    void showProgress(int messageId, boolean cancelable);

    void showProgressWithListener(int messageId, boolean cancelable, DialogInterface.OnCancelListener onCancelListener);

    void attachPresenter(P presenter);

    /**
     * BaseActivity gives the shutdown flag precedence over finishOnConfirm.
     */
    void showConfirmDialog(String message, boolean finishOnConfirm, boolean shutdownOnOnConfirm);

    public void dismissProgressDialog();
}
