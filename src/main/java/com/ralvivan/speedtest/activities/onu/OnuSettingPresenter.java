package com.ralvivan.speedtest.activities.onu;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.banana.onu.base.BaseOnuController;
import com.ralvivan.speedtest.banana.onu.lite.OnuHelperLite;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.support.openapi.onu.IConfigure;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.util.JsonUtils;

/**
 * Presenter of the ONU form. It keeps the last form, and provisions the ONU with it on a worker
 * thread through OnuHelperLite, one step after the other, showing each in OnuService's dialogs.
 * When the ONU is ready, the result dialog opens the speed test.
 */
final class OnuSettingPresenter extends BaseOnuController implements OnuContract.SettingPresenter {
    private static final String KEY_CONFIG = "onuConfig";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final OnuContract.SettingView view;
    /** The running provisioning; a run that is no longer this one shows nothing. */
    private volatile Thread worker;

    OnuSettingPresenter(Context context, OnuContract.SettingView view) {
        super(context);
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void loadConfig() {
        String saved = Prefs.getPrefString(context, KEY_CONFIG, null);
        if (saved != null) {
            view.showConfig(JsonUtils.fromJson(saved, OnuConfig.class));
        }
    }

    @Override
    public void applyConfig(final OnuConfig config) {
        Prefs.putPrefString(context, KEY_CONFIG, JsonUtils.toJson(config));
        cancel();
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                int failure = provision(config);
                show(failure == 0 ? R.string.onu_ready : failure, true);
            }
        }, "onu-setting");
        worker.start();
    }

    /**
     * Powers and starts the ONU for the PON type, checks the optical link; with a LOID, sets it,
     * waits for its authentication, registers for zero-config and waits for the ITMS to finish and
     * for the TR-069 WAN; then creates or modifies the PPPoE WAN.
     *
     * @return 0 when the ONU is ready, else the message of the step that failed
     */
    private int provision(OnuConfig config) {
        show(R.string.onu_step_init, false);
        IConfigure configure = OnuHelperLite.initConfigure(context, onuHelper, config.ponType);
        if (configure == null) {
            return R.string.onu_fail_init;
        }
        show(R.string.onu_step_optical, false);
        if (!OnuHelperLite.isOpticalConnected(configure)) {
            return R.string.onu_fail_optical;
        }
        if (!TextUtils.isEmpty(config.loid)) {
            LoidAuthInfo loid = new LoidAuthInfo(config.loid, config.loidPassword);
            show(R.string.onu_step_loid, false);
            if (!OnuHelperLite.setLoidAuthInfo(configure, loid)
                    || OnuHelperLite.waitForLoidAuth(configure) != LoidAuthStatus.AuthStatus.SUCCESS) {
                return R.string.onu_fail_loid;
            }
            show(R.string.onu_step_register, false);
            AcsRegStatus.RegisterProcess register = OnuHelperLite.registerLoid(configure, loid)
                    ? OnuHelperLite.waitForRegisterResult(configure) : null;
            if (register == null || register.getRegisterProcess() != AcsRegStatus.REGISTER_PROCESS.SUCCESS) {
                return R.string.onu_fail_register;
            }
            show(R.string.onu_step_tr069, false);
            if (OnuHelperLite.waitForWanConnected(configure) != Wan.WanState.Connected) {
                return R.string.onu_fail_tr069;
            }
        }
        show(R.string.onu_step_wan, false);
        if (OnuHelperLite.configurePppoeWan(configure, config.pppoeUser, config.pppoePassword, config.vlan)
                != Wan.ErrorNO.SUCCESS) {
            return R.string.onu_fail_wan;
        }
        return 0;
    }

    /** Shows a step (progress) or the result (a dialog whose button, once ready, opens the speed test). */
    private void show(final int message, final boolean result) {
        final Thread run = Thread.currentThread();
        main.post(new Runnable() {
            @Override
            public void run() {
                OnuContract.ServiceView dialogs = OnuServicePresenter.dialogs;
                if (run != worker || dialogs == null) {
                    return;
                }
                if (!result) {
                    dialogs.showProgress(message, false);
                    return;
                }
                dialogs.showDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (message == R.string.onu_ready) {
                            view.openSpeedTest();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void cancel() {
        Thread run = worker;
        worker = null;
        if (run != null) {
            run.interrupt();
        }
    }

    /** Leaving the form: the ONU's session, its link and its power are released. */
    @Override
    public void release() {
        OnuHelperLite.shutdown(onuHelper);
    }

    @Override
    public void destroy() {
        main.removeCallbacksAndMessages(null);
    }
}
