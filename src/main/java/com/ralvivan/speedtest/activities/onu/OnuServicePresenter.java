package com.ralvivan.speedtest.activities.onu;

import android.content.Context;

import com.ralvivan.speedtest.banana.onu.base.BaseActivity;
import com.ralvivan.speedtest.banana.onu.base.BaseOnuController;

/**
 * Presenter of OnuService. While the service runs, its dialogs show the steps of the ONU form's
 * presenter. Built on the handheld's ONU: where it cannot be had, ONUHelper throws here and the
 * service stops.
 */
final class OnuServicePresenter extends BaseOnuController implements OnuContract.ServicePresenter {
    /** The dialogs of the running service, where OnuSettingPresenter reports; null when none runs. */
    static volatile OnuContract.ServiceView dialogs;
    private final OnuContract.ServiceView view;

    OnuServicePresenter(Context context, OnuContract.ServiceView view) {
        super(context);
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        dialogs = view;
    }

    @Override
    public void stop() {
        dialogs = null;
        view.dismissProgress();
        view.dismissDialog();
    }

    @Override
    public void onScreenOn(boolean on) {
    }

    /**
     * As on the speed screens, the screen going off ends the ONU form: it releases the ONU and
     * stops this service.
     */
    @Override
    public void onScreenOff() {
        BaseActivity.finishAllActivities();
    }
}
